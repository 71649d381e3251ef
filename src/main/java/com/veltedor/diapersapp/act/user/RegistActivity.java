/*
 * Registration screen whose behaviour all comes from BaseRegistActivity; onCreate adds nothing.
 */
package com.veltedor.diapersapp.act.user;

import android.os.Bundle;

import cn.galridor.common.user.ui.BaseRegistActivity;

public class RegistActivity extends BaseRegistActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

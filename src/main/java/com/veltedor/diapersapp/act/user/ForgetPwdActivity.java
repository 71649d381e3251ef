/*
 * Password-recovery screen whose behaviour all comes from BaseForgetPwdActivity; onCreate only
 * calls up to it.
 */
package com.veltedor.diapersapp.act.user;

import android.os.Bundle;

import cn.galridor.common.user.ui.BaseForgetPwdActivity;

public class ForgetPwdActivity extends BaseForgetPwdActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

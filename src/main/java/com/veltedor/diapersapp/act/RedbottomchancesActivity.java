/*
 * Shows a static screen: it inflates the red_bottom_chances layout and sets its title, with no
 * behaviour beyond BleBaseActivity.
 */
package com.veltedor.diapersapp.act;

import android.os.Bundle;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

public class RedbottomchancesActivity extends BleBaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.red_bottom_chances);
		setTitle(R.string.baobaohongsbutt);
		
	}
}

/*
 * Shows the message screen: it inflates the message layout and sets its title, and has no other
 * behaviour of its own.
 */
package com.veltedor.diapersapp.act.setting;

import android.os.Bundle;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

public class MessageActivity extends BleBaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_message);
		
		setTitle(R.string.message);
	}
}

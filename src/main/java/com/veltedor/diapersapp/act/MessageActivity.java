/*
 * Shows the message layout under the message title, with no further behaviour.
 */
package com.veltedor.diapersapp.act;

import android.os.Bundle;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.base.BleBaseActivity;

public class MessageActivity extends BleBaseActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_message);
		setTitle(R.string.message);
	}
}

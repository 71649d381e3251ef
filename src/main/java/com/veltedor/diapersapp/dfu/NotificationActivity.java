package com.veltedor.diapersapp.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veltedor.diapersapp.act.MainActivity;

/**
 * Has no layout of its own. It only serves as a notification target and closes as soon as it
 * opens.
 */
public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// As the root of its task the app is not running: the main screen opens first
		if (isTaskRoot()) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}

		/*
		 * Now finish, which will drop the user in to the activity that was at the top of the task stack
		 */
		finish();
	}
}

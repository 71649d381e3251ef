package com.veltedor.diapersapp.dfu;

import android.app.Activity;
import android.os.Bundle;

/**
 * Has no layout of its own. It only serves as a notification target and closes as soon as it
 * opens.
 */
public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isTaskRoot();

		/*
		 * Now finish, which will drop the user in to the activity that was at the top of the task stack
		 */
		finish();
	}
}

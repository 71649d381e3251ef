/*
 * Launch screen that waits two seconds and then sends the user to login, profile setup or the main
 * screen, depending on the application's current user. The user is read once in onCreate, and
 * goNext picks the target when the delayed task runs. The splash then finishes itself so it does
 * not stay on the back stack. The back key is swallowed while it shows.
 */
package com.veltedor.diapersapp.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.config.ModelChecker;
import cn.galridor.model.User;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.act.user.LoginActivity;
import com.veltedor.diapersapp.act.user.UserInfoActivity;

import java.util.Locale;

public class SplashActivity extends Activity {

	User currentUser;
	SharedPreferences sPrefReader;
	RelativeLayout rootlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xuxu_splash);

		rootlayout = (RelativeLayout) findViewById(R.id.bg);

		if (ModelChecker.matches("galridor", "littleone")) {
			rootlayout.removeAllViews();
			rootlayout.setBackgroundResource(R.drawable.launch_bg);
		}

		sPrefReader = getSharedPreferences("xuxukou_config.pref",
				Context.MODE_PRIVATE);

		currentUser = ((BaseApplication) getApplication()).getCurrentUser();

		// The Handler is created on the main thread, so run() executes there after 2000 ms. If
		// routing throws, the exception is printed and finish() is skipped, so the splash stays
		// open.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					if (Locale.getDefault().getLanguage().equals("zh")) {

					}
					goNext();
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}, 2000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == event.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	private void goNext() {
		Intent it;
		// No user, or no id, means not logged in. A user whose year is empty goes to
		// UserInfoActivity first. Only a user with a year starts the cloud service before
		// MainActivity.
		if (currentUser == null || currentUser.getId() == null) {
			it = new Intent(this, LoginActivity.class);
		}else{
			 if (currentUser != null && currentUser.getYear().equals("")) {
				   it = new Intent(this, UserInfoActivity.class);
			   } else {
				   AppUtils.startCloudService(this);
				   it = new Intent(this, MainActivity.class);
			   }
		}
		
		startActivity(it);
	}
}

/*
 * Runs login for BaseLoginActivity's form: login passes the credentials to UserManager, and on
 * success stores the user locally, makes it the application's current user, saves the login type
 * and the typed credentials in SecurePrefs, and moves on. goToNextPage sends a user with no birth
 * year to UserInfoActivity and any other user, after starting the cloud service, to MainActivity,
 * and closes this screen either way. On failure a tip separates an empty result from other codes,
 * and the loading dialog is dismissed in both cases.
 */
package com.veltedor.diapersapp.act.user;

import android.content.Intent;
import android.os.Bundle;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.CommonUtil;
import cn.galridor.common.db.UserDao;
import cn.galridor.common.user.UserManager;
import cn.galridor.common.user.ui.BaseLoginActivity;
import cn.galridor.common.util.SecurePrefs;
import cn.galridor.model.User;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.act.MainActivity;

public class LoginActivity extends BaseLoginActivity {
	User currentUser;

	private void goToNextPage() {
		Intent intent;
		// Null, empty, or the literal text "null" in any letter case all count as no year.
		if (currentUser.getYear() == null || currentUser.getYear().equals("")
				|| currentUser.getYear().toLowerCase().equals("null")) {
			// no birth year stored yet: ask for the user info
			intent = new Intent(LoginActivity.this, UserInfoActivity.class);
		} else {
			AppUtils.startCloudService(this);
			intent = new Intent(LoginActivity.this, MainActivity.class);
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void login(final String loginType, String account, String password) {
		UserManager.getInstance().login(loginType, account, password,
				new UserManager.Callback() {

					@Override
					public void onResult(String result, Object data) {
						// The result "1" means success; any other value is a failure.
						if (result.equals("1")) {
							currentUser = (User) data;
							UserDao.getInstance(LoginActivity.this).save(currentUser);
							CommonUtil.saveUserId(LoginActivity.this,
									currentUser.getId());
							// After saving, the user is read back from UserDao, and the
							// application is given that stored record.
							User current = UserDao.getInstance(LoginActivity.this)
									.getUser(currentUser.getId());
							BaseApplication.getInstance().setCurrentUser(current);
							
							SecurePrefs.getInstance(LoginActivity.this).putEncrypted("LOGIN_TYPE", loginType);
							// The stored name and password come from the form fields, trimmed, not
							// from the method's arguments.
							SecurePrefs.getInstance(LoginActivity.this).putEncrypted("USER_NAME", accountEdit.getText().toString().trim());
							SecurePrefs.getInstance(LoginActivity.this).putEncrypted("USER_PWD", passwordEdit.getText().toString().trim());
							goToNextPage();
						} else {
							// An empty result shows the generic login failure; any other value
							// shows an account error.
							if (result.equals("")) {
								message = getResources().getString(
										R.string.login_fail);
							} else {
								message = getResources().getString(
										R.string.account_error);
							}
							CommonUtil.showTip(LoginActivity.this,
									R.drawable.fail, message);
						}
						loadingDialog.dismiss();
					}
				});
	}

	@Override
	public void openRegister() {
		Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
		startActivity(intent);
	}

	@Override
	public void openForgetPassword() {
		Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
		startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout.setBackgroundResource(R.drawable.xuxukou_login_bg);
	}
}

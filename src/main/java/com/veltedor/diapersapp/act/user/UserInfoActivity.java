/*
 * Once the base class has saved the user's info, starts the cloud service, opens MainActivity and
 * closes this screen so Back does not return to it.
 */
package com.veltedor.diapersapp.act.user;

import android.content.Intent;

import cn.galridor.common.user.ui.BaseUserInfoActivity;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.act.MainActivity;

public class UserInfoActivity extends BaseUserInfoActivity {

	@Override
	public void onInfoSaved() {
		// The base call runs first, so the info is saved before the app moves on.
		super.onInfoSaved();
		AppUtils.startCloudService(UserInfoActivity.this);
		Intent intent = new Intent(UserInfoActivity.this,
				MainActivity.class);
		startActivity(intent);
		UserInfoActivity.this.finish();
	}

}

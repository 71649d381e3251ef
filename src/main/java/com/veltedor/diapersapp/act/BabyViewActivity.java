/*
 * Profile menu screen that registers itself with MainBroadcastReceiver and turns each menu click,
 * after the base class handles it, into opening baby info or account info, or logging out and
 * going to LoginActivity.
 */
package com.veltedor.diapersapp.act;

import android.content.Intent;
import android.os.Bundle;

import cn.galridor.common.user.ui.BaseBabyViewActivity;

import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.act.user.LoginActivity;

public class BabyViewActivity extends BaseBabyViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainBroadcastReceiver.getInstance().setActivity(this);
    }

    @Override
    public void onBabyInfoClick() {
        super.onBabyInfoClick();
        Intent intent = new Intent(this, BabyInfoActivity.class);
        startActivity(intent);
    }

    @Override
    public void onAccountInfoClick() {
        super.onAccountInfoClick();
        Intent intent = new Intent(this, AccountInfoActivity.class);
        startActivity(intent);
    }

    @Override
    public void onLogoutClick() {
        super.onLogoutClick();
        // AppUtils.logout gets the session while it is still open; session.close runs only after
        // LoginActivity has been started.
        AppUtils.logout(this, session);
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        session.close();
    }

}

/*
 * Shows the shared account-info screen and makes itself the activity that MainBroadcastReceiver
 * shows its dialogs and popups on.
 */
package com.veltedor.diapersapp.act;

import android.os.Bundle;

import cn.galridor.common.user.ui.BaseAccountInfoActivity;

public class AccountInfoActivity extends BaseAccountInfoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainBroadcastReceiver.getInstance().setActivity(this);
    }
}

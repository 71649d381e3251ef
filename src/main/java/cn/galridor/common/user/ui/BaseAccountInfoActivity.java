/*
 * Shows the current user's login id on a titled screen.
 */
package cn.galridor.common.user.ui;

import android.os.Bundle;
import android.widget.TextView;

import cn.galridor.common.base.BaseActivity;

import com.veltedor.diapersapp.R;

/**
 * Shows the account the user logged in with.
 */
public class BaseAccountInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate must run first, because it sets the base layout whose content area
        // receives this layout.
        setContentView(R.layout.comm_account_info);
        setTitle(R.string.account_info);
        ((TextView) findViewById(R.id.account_tv)).setText(activityManager.getCurrentUser().getLoginId());
    }
}

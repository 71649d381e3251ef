package cn.galridor.common.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.base.BaseActivity;
import cn.galridor.model.User;

import com.veltedor.diapersapp.R;

/**
 * The user centre: the baby's nickname and birthday, with rows to the baby info and the account,
 * and a logout button. The row and button hooks are for subclasses, which go on from there.
 */
public class BaseBabyViewActivity extends BaseActivity {
    /** The application that holds the logged-in user. */
    protected BaseApplication session;
    private TextView nicknameView;
    private TextView birthdayView;

    public void onBabyInfoClick() {
    }

    public void onAccountInfoClick() {
    }

    public void onLogoutClick() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_baby_view);
        setTitle(R.string.my_baby);
        session = activityManager;
        nicknameView = (TextView) findViewById(R.id.nickname_tv);
        birthdayView = (TextView) findViewById(R.id.birthday_tv);
        findViewById(R.id.baby_info_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBabyInfoClick();
            }
        });
        findViewById(R.id.account_info_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAccountInfoClick();
            }
        });
        findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogoutClick();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        User user = session.getCurrentUser();
        nicknameView.setText(user.getNickName());
        birthdayView.setText(user.getYear().equals("") ? ""
                : user.getYear() + "-" + user.getMonth() + "-" + user.getDay());
    }
}

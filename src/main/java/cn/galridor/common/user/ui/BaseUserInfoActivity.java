package cn.galridor.common.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import cn.galridor.common.CommonUtil;
import cn.galridor.common.base.BaseActivity;
import cn.galridor.common.user.UserManager;
import cn.galridor.common.view.LoadingDialog;
import cn.galridor.common.view.ProgressDialogView;

import com.veltedor.diapersapp.R;

/**
 * The first-run baby profile: nickname and birthday, saved to the server and locally, then
 * onInfoSaved.
 */
public class BaseUserInfoActivity extends BaseActivity {
    private EditText nicknameEdit;
    private DatePicker birthdayPicker;
    private LoadingDialog loadingDialog = new ProgressDialogView();

    /**
     * Called once the profile is saved; subclasses go on from here.
     */
    public void onInfoSaved() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_user_info);
        setTitle(R.string.baby_profile);
        nicknameEdit = (EditText) findViewById(R.id.nickname_et);
        birthdayPicker = (DatePicker) findViewById(R.id.birthday_dp);
        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String nickname = nicknameEdit.getText().toString().trim();
        if (nickname.equals("")) {
            CommonUtil.showTip(this, R.drawable.fail, getString(R.string.input_nickname));
            return;
        }
        loadingDialog.show(this, getString(R.string.watting));
        UserManager.getInstance().saveProfile(nickname, "" + birthdayPicker.getYear(),
                "" + (birthdayPicker.getMonth() + 1), "" + birthdayPicker.getDayOfMonth(),
                new UserManager.Callback() {
                    @Override
                    public void onResult(String result, Object data) {
                        loadingDialog.dismiss();
                        if (result.equals("1")) {
                            onInfoSaved();
                        } else {
                            CommonUtil.showTip(BaseUserInfoActivity.this, R.drawable.fail,
                                    getString(result.equals("") ? R.string.net_error : R.string.save_fail));
                        }
                    }
                });
    }
}

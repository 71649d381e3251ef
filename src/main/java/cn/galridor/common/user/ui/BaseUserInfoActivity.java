/*
 * Collects a baby's nickname and birthday and saves them through UserManager.saveProfile. save
 * trims the four fields and runs them through isProfile, which shows the tip for the first problem
 * it finds. Only then does save show the loading dialog and call the server. The callback closes
 * the dialog and calls onInfoSaved on "1"; otherwise it shows a network error for an empty result,
 * or a save failure.
 */
package cn.galridor.common.user.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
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
    private EditText yearEdit;
    private EditText monthEdit;
    private EditText dayEdit;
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
        yearEdit = (EditText) findViewById(R.id.year_et);
        monthEdit = (EditText) findViewById(R.id.month_et);
        dayEdit = (EditText) findViewById(R.id.day_et);
        findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * A nickname and a birthday of year, month and day in digits; else a tip says what is missing.
     */
    static boolean isProfile(Activity activity, String nickname, String year, String month, String day) {
        // The nickname is checked first, so an empty nickname hides any birthday problem; the
        // activity is passed in only so that the tip can be shown.
        if (nickname.equals("")) {
            CommonUtil.showTip(activity, R.drawable.fail, activity.getString(R.string.input_nickname));
            return false;
        }
        // The patterns check digit counts only: year "2019", month "3" and day "07" pass, while
        // year "19" or month "123" fail. All three birthday fields share one tip.
        if (!year.matches("\\d{4}") || !month.matches("\\d{1,2}") || !day.matches("\\d{1,2}")) {
            CommonUtil.showTip(activity, R.drawable.fail, activity.getString(R.string.input_birthday));
            return false;
        }
        return true;
    }

    private void save() {
        String nickname = nicknameEdit.getText().toString().trim();
        String year = yearEdit.getText().toString().trim();
        String month = monthEdit.getText().toString().trim();
        String day = dayEdit.getText().toString().trim();
        // isProfile has already shown the tip when it returns false, so save just stops.
        if (!isProfile(this, nickname, year, month, day)) {
            return;
        }
        loadingDialog.show(this, getString(R.string.watting));
        UserManager.getInstance().saveProfile(nickname, year, month, day,
                new UserManager.Callback() {
                    @Override
                    public void onResult(String result, Object data) {
                        loadingDialog.dismiss();
                        if (result.equals("1")) {
                            // onInfoSaved is empty in this class, so the screen stays open unless
                            // a subclass moves on.
                            onInfoSaved();
                        } else {
                            CommonUtil.showTip(BaseUserInfoActivity.this, R.drawable.fail,
                                    getString(result.equals("") ? R.string.net_error : R.string.save_fail));
                        }
                    }
                });
    }
}

/*
 * Creates an account: regist checks the account, the password and that both password fields match,
 * then sends the account and password to UserManager.register while the loading dialog shows. The
 * callback closes the dialog and then either shows a success toast and finishes, or shows a tip.
 * The tip is a network error for an empty result and "account exists" for any other result that is
 * not "1".
 */
package cn.galridor.common.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.galridor.common.CommonUtil;
import cn.galridor.common.base.BaseActivity;
import cn.galridor.common.user.UserManager;
import cn.galridor.common.view.LoadingDialog;
import cn.galridor.common.view.ProgressDialogView;

import com.veltedor.diapersapp.R;

/**
 * Registers a new account with a password typed twice, then goes back to the login screen.
 */
public class BaseRegistActivity extends BaseActivity {
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText password2Edit;
    private LoadingDialog loadingDialog = new ProgressDialogView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_regist);
        setTitle(R.string.regist);
        accountEdit = (EditText) findViewById(R.id.account_et);
        passwordEdit = (EditText) findViewById(R.id.password_et);
        password2Edit = (EditText) findViewById(R.id.password2_et);
        findViewById(R.id.regist_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regist();
            }
        });
    }

    private void regist() {
        // Both password fields are trimmed, so "abc " and "abc" count as the same password.
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        if (account.equals("")) {
            CommonUtil.showTip(this, R.drawable.fail, getString(R.string.input_account));
        } else if (password.equals("")) {
            CommonUtil.showTip(this, R.drawable.fail, getString(R.string.input_password));
        } else if (!password.equals(password2Edit.getText().toString().trim())) {
            CommonUtil.showTip(this, R.drawable.fail, getString(R.string.password_mismatch));
        } else {
            loadingDialog.show(this, getString(R.string.watting));
            // Only the first password is sent; the repeat field is used only for the match check
            // above.
            UserManager.getInstance().register(account, password, new UserManager.Callback() {
                @Override
                public void onResult(String result, Object data) {
                    loadingDialog.dismiss();
                    if (result.equals("1")) {
                        Toast.makeText(BaseRegistActivity.this, R.string.regist_success, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        CommonUtil.showTip(BaseRegistActivity.this, R.drawable.fail,
                                getString(result.equals("") ? R.string.net_error : R.string.account_exists));
                    }
                }
            });
        }
    }
}

/*
 * Resets a forgotten password in two server round trips: sendCode asks for a code for the typed
 * account, then resetPassword sends the account, code and new password together. Each request
 * first checks its fields, shows the shared loading dialog, and closes it in the UserManager
 * callback before reading the result string. A result of "1" means success, an empty string is
 * shown as a network error, and any other value gets a tip specific to that request.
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
 * Resets a forgotten password: the server sends a verification code for the account, and the code
 * with a new password sets it.
 */
public class BaseForgetPwdActivity extends BaseActivity {
    private EditText accountEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    /**
     * One dialog serves both requests, and each callback dismisses it first, so it is closed
     * whatever the result.
     */
    private LoadingDialog loadingDialog = new ProgressDialogView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_forget_pwd);
        setTitle(R.string.reset_pwd);
        accountEdit = (EditText) findViewById(R.id.account_et);
        codeEdit = (EditText) findViewById(R.id.code_et);
        passwordEdit = (EditText) findViewById(R.id.password_et);
        findViewById(R.id.send_code_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    /**
     * Only the account is needed to ask for a code; because of the trim, an account of only spaces
     * counts as empty and nothing is sent.
     */
    private void sendCode() {
        String account = accountEdit.getText().toString().trim();
        if (account.equals("")) {
            CommonUtil.showTip(this, R.drawable.fail, getString(R.string.input_account));
            return;
        }
        loadingDialog.show(this, getString(R.string.watting));
        UserManager.getInstance().sendVerifyCode(account, new UserManager.Callback() {
            @Override
            public void onResult(String result, Object data) {
                loadingDialog.dismiss();
                // A "1" only confirms that the code was sent; the user still has to fill in the
                // code and the new password and press OK.
                if (result.equals("1")) {
                    Toast.makeText(BaseForgetPwdActivity.this, R.string.code_sent, Toast.LENGTH_SHORT).show();
                } else {
                    // An empty result is shown as a network error, and any other failure as an
                    // unknown account.
                    CommonUtil.showTip(BaseForgetPwdActivity.this, R.drawable.fail,
                            getString(result.equals("") ? R.string.net_error : R.string.no_account));
                }
            }
        });
    }

    private void resetPassword() {
        String account = accountEdit.getText().toString().trim();
        String code = codeEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // The fields are checked in screen order, and only the first empty one gets a tip; for
        // example, with both the code and the password empty, only the code tip is shown.
        if (account.equals("")) {
            CommonUtil.showTip(this, R.drawable.fail, getString(R.string.input_account));
        } else if (code.equals("")) {
            CommonUtil.showTip(this, R.drawable.fail, getString(R.string.input_code));
        } else if (password.equals("")) {
            CommonUtil.showTip(this, R.drawable.fail, getString(R.string.input_password));
        } else {
            loadingDialog.show(this, getString(R.string.watting));
            UserManager.getInstance().resetPassword(account, code, password, new UserManager.Callback() {
                @Override
                public void onResult(String result, Object data) {
                    loadingDialog.dismiss();
                    if (result.equals("1")) {
                        Toast.makeText(BaseForgetPwdActivity.this, R.string.reset_success, Toast.LENGTH_SHORT).show();
                        // After a successful reset, finish closes this screen and the user goes
                        // back to the previous one.
                        finish();
                    } else {
                        // Every failure other than an empty result is reported as a wrong code.
                        CommonUtil.showTip(BaseForgetPwdActivity.this, R.drawable.fail,
                                getString(result.equals("") ? R.string.net_error : R.string.code_error));
                    }
                }
            });
        }
    }
}

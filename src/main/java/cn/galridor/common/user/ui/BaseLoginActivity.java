/*
 * Fills the login form from encrypted preferences, checks the fields when the login button is
 * pressed, and passes them to the subclass's login with the fixed "account" type. The register and
 * forgot-password links go straight to the subclass hooks. This class only checks the input and
 * shows the tip or the dialog; the subclass supplies the login itself and both navigation steps.
 */
package cn.galridor.common.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.galridor.common.CommonUtil;
import cn.galridor.common.base.BaseActivity;
import cn.galridor.common.util.SecurePrefs;
import cn.galridor.common.view.LoadingDialog;
import cn.galridor.common.view.ProgressDialogView;

import com.veltedor.diapersapp.R;

/**
 * The login screen: account and password, with links to register and to reset a forgotten
 * password. The fields of the last login are filled in. The login button checks the fields,
 * shows loadingDialog and hands over to login, which closes it.
 */
public abstract class BaseLoginActivity extends BaseActivity {
    /** Accounts are plain login names. */
    private static final String LOGIN_TYPE_ACCOUNT = "account";

    protected View rootLayout;
    protected EditText accountEdit;
    protected EditText passwordEdit;
    /**
     * Holds the tip for the last failed check; onLoginClick sets it just before showing it.
     */
    protected String message;
    protected LoadingDialog loadingDialog = new ProgressDialogView();

    public abstract void login(String loginType, String account, String password);

    public abstract void openRegister();

    public abstract void openForgetPassword();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comm_login);
        setTitle(R.string.login);
        rootLayout = findViewById(R.id.login_root);
        accountEdit = (EditText) findViewById(R.id.account_et);
        passwordEdit = (EditText) findViewById(R.id.password_et);
        // The saved name and password are read back decrypted; when nothing is stored, both fields
        // start empty.
        SecurePrefs prefs = SecurePrefs.getInstance(this);
        accountEdit.setText(prefs.getDecrypted("USER_NAME", ""));
        passwordEdit.setText(prefs.getDecrypted("USER_PWD", ""));
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClick();
            }
        });
        findViewById(R.id.regist_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRegister();
            }
        });
        findViewById(R.id.forget_pwd_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openForgetPassword();
            }
        });
    }

    private void onLoginClick() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // The account is checked before the password, so with both empty only the account tip
        // shows; input of only spaces counts as empty after the trim.
        if (account.equals("")) {
            message = getString(R.string.input_account);
        } else if (password.equals("")) {
            message = getString(R.string.input_password);
        } else {
            loadingDialog.show(this, getString(R.string.logining));
            login(LOGIN_TYPE_ACCOUNT, account, password);
            // This return skips the failure tip below, so only the two empty-field branches reach
            // it.
            return;
        }
        CommonUtil.showTip(this, R.drawable.fail, message);
    }
}

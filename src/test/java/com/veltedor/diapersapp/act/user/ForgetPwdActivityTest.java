package com.veltedor.diapersapp.act.user;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void resetPasswordWorksAtNextLogin() throws Exception {
        app.launch();
        app.register("ann@example.com", "secret1");
        app.host.tap("forget_pwd_tv", 0);
        app.host.type("account_et", "ann@example.com");
        app.host.tap("send_code_tv", 0);
        app.host.waitFor(1);
        app.host.type("password_et", "newpass");
        app.host.type("code_et", "x" + CloudServer.account("ann@example.com").code);
        app.host.tap("ok_btn", 0);
        app.host.waitFor(1);
        assertEquals(app.host.app.getString(R.string.code_error),
                ((TextView) app.host.find("dialog_text", 0)).getText().toString());
        app.host.tap("dialog_right", 0);
        app.host.type("code_et", CloudServer.account("ann@example.com").code);
        app.host.tap("ok_btn", 0);
        app.host.waitFor(1);
        assertEquals(LoginActivity.class, app.host.current().getClass());
        app.login("ann@example.com", "newpass");
        assertEquals(UserInfoActivity.class, app.host.current().getClass());
    }
}

/*
 * Checks the password reset. The user asks for a code and gets a toast. A wrong code is refused
 * with a dialog, and the right code from the CloudServer account leads back to login. The new
 * password then works.
 */
package com.veltedor.diapersapp.act.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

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
        // Waits with a limit of 5 until the latest toast is the code-sent text.
        assertTrue(app.host.await(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.host.app.getString(R.string.code_sent).equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        app.host.type("password_et", "newpass");
        // The x prefix makes a code that cannot match.
        app.host.type("code_et", "x" + CloudServer.account("ann@example.com").code);
        app.host.tap("ok_btn", 0);
        assertTrue(app.shows(R.string.code_error));
        // Closes the error dialog; the form keeps its other fields.
        app.host.tap("dialog_right", 0);
        // The code the test server issued for this account.
        app.host.type("code_et", CloudServer.account("ann@example.com").code);
        app.host.tap("ok_btn", 0);
        app.awaitScreen("LoginActivity");
        assertEquals(LoginActivity.class, app.host.current().getClass());
        // No profile has been entered yet, so login lands on the profile screen.
        app.login("ann@example.com", "newpass");
        assertEquals(UserInfoActivity.class, app.host.current().getClass());
    }
}

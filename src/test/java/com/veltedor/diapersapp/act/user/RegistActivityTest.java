/*
 * Checks registration. A new account is created on the server with its password. A password
 * mismatch creates nothing, and a taken account is refused with the first password left in place.
 */
package com.veltedor.diapersapp.act.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void newAccountIsRegisteredBackOnLogin() throws Exception {
        app.launch();
        app.register("ann@example.com", "secret1");
        assertEquals(LoginActivity.class, app.host.current().getClass());
        // The test server keeps the password exactly as typed.
        assertEquals("secret1", CloudServer.account("ann@example.com").password);
    }

    @Test
    public void mismatchAndTakenAccountAreRefused() throws Exception {
        app.launch();
        app.host.tap("regist_tv", 0);
        app.host.type("account_et", "ann@example.com");
        app.host.type("password_et", "secret1");
        // The two passwords differ.
        app.host.type("password2_et", "secret2");
        app.host.tap("regist_btn", 0);
        assertEquals(app.host.app.getString(R.string.password_mismatch), tip());
        // Nothing reached the server.
        assertNull(CloudServer.account("ann@example.com"));
        app.host.tap("dialog_right", 0);
        // Back to login, where the register helper starts.
        app.host.back();
        app.register("ann@example.com", "secret1");
        // The same account a second time: refused, and the screen stays open.
        app.register("ann@example.com", "other1");
        assertEquals(RegistActivity.class, app.host.current().getClass());
        assertEquals(app.host.app.getString(R.string.account_exists), tip());
        assertEquals("secret1", CloudServer.account("ann@example.com").password);
    }

    /**
     * Text of the dialog that is open.
     */
    private String tip() {
        return ((TextView) app.host.find("dialog_text", 0)).getText().toString();
    }
}

/*
 * Checks login. A user who has a profile goes to Home with the profile loaded. An empty account, a
 * wrong password and a lost network each show their own message and leave the user on the login
 * screen.
 */
package com.veltedor.diapersapp.act.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.act.MainActivity;

import cn.galridor.common.BaseApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void userWithProfileLogsInToMainScreen() throws Exception {
        // Creates the account with a full profile.
        app.newUser("ann@example.com");
        // Logs out and closes the app object so the login starts from nothing.
        AppUtils.logout(app.host.app, BaseApplication.getInstance());
        BaseApplication.getInstance().close();
        app.host.open(LoginActivity.class.getName());
        app.login("ann@example.com", "secret1");
        assertEquals(MainActivity.class, app.host.current().getClass());
        // The year comes from the profile saved when the user was created.
        assertEquals("2025", BaseApplication.getInstance().getCurrentUser().getYear());
    }

    @Test
    public void refusedLoginsShowWhy() throws Exception {
        app.launch();
        app.register("ann@example.com", "secret1");
        app.login("", "secret1");
        assertTrue(app.shows(R.string.input_account));
        // Closes each error dialog before the next try.
        app.host.tap("dialog_right", 0);
        app.login("ann@example.com", "wrong");
        assertTrue(app.shows(R.string.account_error));
        app.host.tap("dialog_right", 0);
        // Right account and password, but no network.
        app.host.perform("network off");
        app.login("ann@example.com", "secret1");
        assertTrue(app.shows(R.string.login_fail));
        assertEquals(LoginActivity.class, app.host.current().getClass());
    }
}

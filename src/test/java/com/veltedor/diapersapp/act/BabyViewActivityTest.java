/*
 * Robolectric test that takes a new user from Home through the Settings tab into the user centre,
 * checks the baby's nickname and birthday fields, then logs out. It then checks that the login
 * screen is all that is left, and that it comes back on a relaunch.
 */
package com.veltedor.diapersapp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.act.user.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class BabyViewActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void userCentreShowsTheBabyAndLogsOut() throws Exception {
        Host host = app.newUser("centre@example.com");
        // Dismisses Home's connect-the-sensor tip first, so the taps that follow reach the tab
        // bar.
        host.tap("dialog_left", 0);
        host.tap("Settings", 0);
        host.tap("user_rl", 0);
        assertEquals("Mia", ((TextView) host.find("nickname_tv", 0)).getText().toString());
        assertEquals("2025-6-1", ((TextView) host.find("birthday_tv", 0)).getText().toString());

        host.tap("logout_btn", 0);
        assertEquals(LoginActivity.class, host.current().getClass());
        // the main screen was closed with the session
        host.back();
        // Null here means no activity is left, so the main screen did not stay open under the
        // login screen after logout.
        assertNull(host.current());
        // Relaunching must land on login again, so the logged-out state holds across a new launch.
        app.launch();
        assertEquals(LoginActivity.class, host.current().getClass());
    }
}

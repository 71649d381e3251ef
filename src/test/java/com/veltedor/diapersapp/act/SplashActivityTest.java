/*
 * Checks the splash screen's routing: with no earlier login it moves to the login screen after a
 * short wait, and a new user set up by the runner ends on the main screen.
 */
package com.veltedor.diapersapp.act;

import static org.junit.Assert.assertEquals;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.act.user.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void userWhoNeverLoggedInGoesToLogin() throws Exception {
        app.host.launch();
        assertEquals(SplashActivity.class, app.host.current().getClass());
        // The splash screen hands over only after a delay, so two seconds pass before the login
        // screen is expected.
        app.host.waitFor(2);
        assertEquals(LoginActivity.class, app.host.current().getClass());
    }

    @Test
    public void newUserReachesMainScreen() throws Exception {
        app.newUser("mia@example.com");
        assertEquals(MainActivity.class, app.host.current().getClass());
    }
}

/*
 * Tests what the app restores on a fresh start from saved data: which screen opens and which
 * current user BaseApplication holds. restart finishes every open activity, clears the in-memory
 * user, runs the Application's onCreate again and launches, so any user seen afterwards was read
 * back from storage.
 */
package cn.galridor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.act.MainActivity;
import com.veltedor.diapersapp.act.user.LoginActivity;
import com.veltedor.diapersapp.act.user.UserInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void returningUserGoesStraightToMainScreen() throws Exception {
        // Sign-up fills the profile with nickname Mia, so after restart the saved user has a full
        // profile and the main screen opens.
        app.newUser("ann@example.com");
        restart();
        assertEquals(MainActivity.class, app.host.current().getClass());
        assertEquals("Mia", BaseApplication.getInstance().getCurrentUser().getNickName());
    }

    @Test
    public void restoreKeepsMissingProfileAndHonoursLogout() throws Exception {
        app.launch();
        app.register("ann@example.com", "secret1");
        app.login("ann@example.com", "secret1");
        restart();
        // This account logged in but never filled in its profile, so the restored user has an
        // empty year and the profile form opens.
        assertEquals(UserInfoActivity.class, app.host.current().getClass());
        assertEquals("", BaseApplication.getInstance().getCurrentUser().getYear());
        AppUtils.logout(app.host.app, BaseApplication.getInstance());
        restart();
        assertEquals(LoginActivity.class, app.host.current().getClass());
        assertNull(BaseApplication.getInstance().getCurrentUser());
    }

    /** The app's process ends and starts again from the launcher, with what it saved. */
    private void restart() throws Exception {
        // settle after each finish brings the next activity to the top, so the loop ends only when
        // the back stack is empty.
        while (app.host.current() != null) {
            app.host.current().finish();
            app.host.settle();
        }
        BaseApplication.getInstance().setCurrentUser(null);
        app.host.app.onCreate();
        app.launch();
    }
}

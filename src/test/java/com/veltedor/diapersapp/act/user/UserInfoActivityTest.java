/*
 * Checks the profile form. A saved profile is the same on the server, in the local user table and
 * in the current user. A two-digit year, or a lost network, keeps the form open and saves nothing.
 */
package com.veltedor.diapersapp.act.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.R;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.db.UserDao;
import cn.galridor.model.User;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CloudServer;
import stubs.server.ServerStore;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void profileIsSavedOnServerAndLocally() throws Exception {
        app.newUser("ann@example.com");
        ServerStore.Account account = CloudServer.account("ann@example.com");
        // The local row is found by the server's account id.
        User saved = UserDao.getInstance(app.host.app).getUser(account.id);
        // Joined into one string so that each field is checked in a single compare.
        assertEquals("Mia 2025-6-1", account.nickName + " " + account.year + "-" + account.month + "-" + account.day);
        assertEquals("Mia 2025-6-1", saved.getNickName() + " " + saved.getYear() + "-" + saved.getMonth() + "-" + saved.getDay());
        assertEquals("Mia", BaseApplication.getInstance().getCurrentUser().getNickName());
    }

    @Test
    public void badBirthdayOrNoNetworkKeepsTheForm() throws Exception {
        app.launch();
        app.register("ann@example.com", "secret1");
        app.login("ann@example.com", "secret1");
        app.host.type("nickname_et", "Mia");
        // A two-digit year is refused as a birthday.
        app.host.type("year_et", "25");
        app.host.type("month_et", "6");
        app.host.type("day_et", "1");
        app.host.tap("save_btn", 0);
        assertEquals(app.host.app.getString(R.string.input_birthday), tip());
        app.host.tap("dialog_right", 0);
        app.host.type("year_et", "2025");
        // The year is now valid, so only the lost network stops the save.
        app.host.perform("network off");
        app.host.tap("save_btn", 0);
        assertTrue(app.shows(R.string.net_error));
        assertEquals(UserInfoActivity.class, app.host.current().getClass());
        // Empty on both sides: the save did not reach either the server or the current user.
        assertEquals("", BaseApplication.getInstance().getCurrentUser().getYear());
        assertEquals("", CloudServer.account("ann@example.com").year);
    }

    /**
     * Text of the dialog that is open.
     */
    private String tip() {
        return ((TextView) app.host.find("dialog_text", 0)).getText().toString();
    }
}

/*
 * Tests that the account info screen, reached from the Settings tab through the user row, shows
 * the login the user signed up with.
 */
package com.veltedor.diapersapp.act;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.veltedor.diapersapp.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void accountRowShowsTheLogin() throws Exception {
        Host host = app.newUser("account@example.com");
        // dialog_left closes the dialog Home shows after sign-up, so the tabs can be tapped.
        host.tap("dialog_left", 0);
        host.tap("Settings", 0);
        host.tap("user_rl", 0);
        host.tap("account_info_tv", 0);
        assertEquals(AccountInfoActivity.class, host.current().getClass());
        assertEquals("account@example.com", ((TextView) host.find("account_tv", 0)).getText().toString());
    }
}

/*
 * Checks the More tab's two rows: testing_rl opens TestingActivity and antilost_rl opens
 * LostActivity, with back returning to MainActivity in between.
 */
package com.veltedor.diapersapp.fragment;

import static org.junit.Assert.assertEquals;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.act.MainActivity;
import com.veltedor.diapersapp.act.expand.LostActivity;
import com.veltedor.diapersapp.act.expand.TestingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class ExpandFragmentTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void bothRowsOpenTheirScreens() throws Exception {
        Host host = app.newUser("more@example.com");
        host.back(); // the connect-the-sensor tip
        host.tap("More", 0);
        host.tap("testing_rl", 0);
        assertEquals(TestingActivity.class, host.current().getClass());
        host.back();
        assertEquals(MainActivity.class, host.current().getClass());
        // More is tapped again after coming back, so that antilost_rl is looked for on that tab.
        host.tap("More", 0);
        host.tap("antilost_rl", 0);
        assertEquals(LostActivity.class, host.current().getClass());
    }
}

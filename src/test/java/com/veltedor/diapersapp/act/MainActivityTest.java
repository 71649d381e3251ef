/*
 * Checks Home's layout and tab bar for a new user, including the brand-coloured bars and which tab
 * shows its selected icon. Icons are compared by the resource id Robolectric records for each
 * drawable, so a selected tab is detected by its icon switching between the plain and the "_f"
 * drawable. A second test checks that Back on Home asks before the app exits.
 */
package com.veltedor.diapersapp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    /**
     * Returns the resource id that the image view's drawable was created from, for the tab at the
     * given index among the ivImg views.
     */
    private int icon(Host host, int tab) {
        return shadowOf(((ImageView) host.find("ivImg", tab)).getDrawable()).getCreatedFromResId();
    }

    private String text(Host host, String id) {
        return ((TextView) host.find(id, 0)).getText().toString();
    }

    @Test
    public void homeAndTabsShowWithBrandColourAndSwitch() throws Exception {
        Host host = app.newUser("tabs@example.com");
        // Back closes Home's connect-the-sensor tip, which leaves the main screen on top.
        host.back(); // the connect-the-sensor tip
        assertEquals(MainActivity.class, host.current().getClass());
        assertEquals("Xuxukou", text(host, "title"));
        assertEquals("0", text(host, "time"));
        assertTrue(app.shows("Alarms today: 0"));
        assertEquals("Keep baby dry and happy", text(host, "tv_love"));
        host.find("cicleView", 0);
        host.find("xuxu_btn", 0);
        String[] titles = {"Home", "More", "Data", "Settings"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) host.find("tvTab", i)).getText().toString());
        }
        // The bars' backgrounds are plain colour drawables, so their colour is compared with the
        // brand colour resource.
        int brand = ContextCompat.getColor(host.app, R.color.mainColor);
        assertEquals(brand, ((ColorDrawable) host.find("tabhost", 0).getBackground()).getColor());
        assertEquals(brand, ((ColorDrawable) host.find("topLayout", 0).getBackground()).getColor());
        // Home starts out selected, so its icon is the _f drawable while Data shows the plain one.
        assertEquals(R.drawable.home_f, icon(host, 0));
        assertEquals(R.drawable.data, icon(host, 2));

        host.tap("Data", 0);
        assertEquals("Data", text(host, "title"));
        // After switching to Data, the selected drawables swap between Home and Data.
        assertEquals(R.drawable.home, icon(host, 0));
        assertEquals(R.drawable.data_f, icon(host, 2));

        host.tap("More", 0);
        assertEquals("More", text(host, "title"));
        host.tap("Settings", 0);
        assertEquals("Settings", text(host, "title"));
        assertEquals(R.drawable.setting_f, icon(host, 3));
    }

    @Test
    public void backAsksBeforeExit() throws Exception {
        Host host = app.newUser("exit@example.com");
        host.back(); // the connect-the-sensor tip
        // The first Back closed the tip; this second one, on Home, should raise the exit dialog.
        host.back();
        assertEquals("Exit the app?", text(host, "dialog_text"));
        // The left button cancels, so Home stays on top and is not finishing.
        host.tap("dialog_left", 0);
        assertEquals(MainActivity.class, host.current().getClass());
        assertFalse(host.current().isFinishing());

        MainActivity main = (MainActivity) host.current();
        host.back();
        // The right button confirms; either finishing or destroyed counts as leaving, because
        // teardown may already have run by the time of the check.
        host.tap("dialog_right", 0);
        assertTrue(main.isFinishing() || main.isDestroyed());
    }
}

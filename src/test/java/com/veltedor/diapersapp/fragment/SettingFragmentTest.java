/*
 * Opens the Settings tab for a new user and checks three things. The header shows the nickname and
 * an age worked out from the current user's birth year and month. Each of nine rows opens its
 * screen, and back returns to MainActivity. The help switch keeps its state when the user leaves
 * the tab and comes back.
 */
package com.veltedor.diapersapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.act.BabyViewActivity;
import com.veltedor.diapersapp.act.MainActivity;
import com.veltedor.diapersapp.act.setting.AboutActivity;
import com.veltedor.diapersapp.act.setting.AlarmCorrectionActivity;
import com.veltedor.diapersapp.act.setting.BrandActivity;
import com.veltedor.diapersapp.act.setting.ConnectActivity;
import com.veltedor.diapersapp.act.setting.Directionsforuse2Activity;
import com.veltedor.diapersapp.act.setting.FeedbackActivity;
import com.veltedor.diapersapp.act.setting.MessageActivity;
import com.veltedor.diapersapp.act.setting.NoticeSettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import cn.galridor.common.BaseApplication;
import cn.galridor.model.User;
import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    @Rule
    public AppRunner app = new AppRunner();

    /**
     * Every test starts here: a new user, the connect tip dismissed with back, then the Settings
     * tab.
     */
    private Host settings() throws Exception {
        Host host = app.newUser("set@example.com");
        host.back(); // the connect-the-sensor tip
        host.tap("Settings", 0);
        return host;
    }

    /** The header after the baby's birth month is set the given months back. */
    private String age(Host host, int monthsBack) {
        // The birth date is today minus monthsBack months, and the month is stored 1-based because
        // Calendar.MONTH counts from 0; with 26, for example, the year and month of two years and
        // two months ago are set.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.MONTH, -monthsBack);
        User user = BaseApplication.getInstance().getCurrentUser();
        user.setYear("" + birth.get(Calendar.YEAR));
        user.setMonth("" + (birth.get(Calendar.MONTH) + 1));
        // Switching to Home and back makes the tab show the edited user; Home shows its connect
        // tip again, so back closes it first.
        host.tap("Home", 0);
        host.back(); // Home's connect-the-sensor tip again
        host.tap("Settings", 0);
        return ((TextView) host.find("birthday", 0)).getText().toString();
    }

    @Test
    public void headerShowsNicknameAndAgeFromProfile() throws Exception {
        Host host = settings();
        assertEquals("Mia", ((TextView) host.find("cup_name_txt", 0)).getText().toString());
        // An age of whole years keeps a trailing space ("2 years "), 26 months adds the remainder
        // ("2 years 2 months"), and under a year only months show.
        assertEquals("2 years ", age(host, 24));
        assertEquals("2 years 2 months", age(host, 26));
        assertEquals("5 months", age(host, 5));
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        Host host = settings();
        // rows and screens are parallel arrays: the row at index i must open screens[i], and the
        // row name is the assertion message when it does not.
        String[] rows = {"user_rl", "connecting_equipment_rl", "alarm_setting_rl", "alarm_correction_rl",
                "use_instructions_rl", "question_feedback_rl", "message_rl", "brand_rl", "about_rl"};
        Class<?>[] screens = {BabyViewActivity.class, ConnectActivity.class, NoticeSettingActivity.class,
                AlarmCorrectionActivity.class, Directionsforuse2Activity.class, FeedbackActivity.class,
                MessageActivity.class, BrandActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            host.tap(rows[i], 0);
            assertEquals(rows[i], screens[i], host.current().getClass());
            host.back();
            assertEquals(MainActivity.class, host.current().getClass());
            // After each back, Settings is tapped again so the next row is on screen.
            host.tap("Settings", 0);
        }
    }

    @Test
    public void helpSwitchIsKept() throws Exception {
        Host host = settings();
        CompoundButton help = (CompoundButton) host.find("item_switch", 0);
        // The switch starts on; a single tap turns it off, and it must still be off after leaving
        // for Home and coming back.
        assertTrue(help.isChecked());
        host.tap("item_switch", 0);
        host.tap("Home", 0);
        host.tap("Settings", 0);
        assertEquals(false, ((CompoundButton) host.find("item_switch", 0)).isChecked());
    }
}

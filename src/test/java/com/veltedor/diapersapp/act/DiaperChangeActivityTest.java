/*
 * Checks the diaper-change month chart: online it draws the changes the server holds for the
 * account, and offline it counts changes stored in the phone's database once the month is
 * reloaded. The chart's counts are read by reflection from its data field, one slot per day of the
 * month.
 */
package com.veltedor.diapersapp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galridor.xuxucorelib.database.DatabaseHelper;
import com.galridor.xuxucorelib.model.DiaperChangeInfo;
import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.ui.view.HorizontalColumnView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.concurrent.Callable;

import cn.galridor.common.user.UserSession;
import stubs.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class DiaperChangeActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void monthComesFromTheServerOnlineAndFromThePhoneOffline() throws Exception {
        app.newUser("ann@example.com");
        long now = System.currentTimeMillis();
        // Day 1 maps to index 0 of the chart's counts, hence the today - 1 lookups below.
        final int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // One server-side change stamped now, so today's slot should read 1 once the online load
        // completes.
        CloudServer.account("ann@example.com").diaperChanges
                .add(new JSONObject().put("replace_diaper_time", AppUtils.formatDateTime(now)));

        app.host.open(DiaperChangeActivity.class.getName());
        final HorizontalColumnView chart = (HorizontalColumnView) app.host.find("chartview", 0);
        // The server's answer arrives asynchronously, so this polls for up to five seconds until
        // the chart holds the single change in today's slot.
        assertTrue(app.host.await(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int[] counts = ReflectionHelpers.getField(chart, "data");
                return counts != null && counts[today - 1] == 1;
            }
        }));
        assertEquals(AppUtils.formatTime(AppUtils.yearMonthFormat, now),
                ((TextView) app.host.find("time_title", 0)).getText().toString());

        // With the network off, only the two database rows inserted next are counted; the server's
        // change is not added, so today's slot reads 2 rather than 3.
        app.host.perform("network off");
        for (int i = 0; i < 2; i++) {
            DiaperChangeInfo change = new DiaperChangeInfo();
            change.setUser_id(UserSession.currentUser.getId());
            change.setTime(now);
            DatabaseHelper.getInstance(app.host.app).insertDiaperChange(change);
        }
        // Going to the previous month and back makes the current month load again, this time from
        // the local database.
        app.host.tap("prev_btn", 0);
        app.host.tap("next_btn", 0);
        int[] counts = ReflectionHelpers.getField(chart, "data");
        assertEquals(2, counts[today - 1]);
    }
}

/*
 * Tests DiaperAlarmMonitor's rules for a wet alarm and for a diaper change, once end to end
 * through the app and then by feeding readings to a monitor directly. Readings are temperature and
 * humidity in tenths, so 372 is 37.2 degrees and 730 is 73.0 %. An alarm needs six wet readings in
 * a row, and it is stored and counted for the user. A change needs the wet timer to have run past
 * 2 s and both values to fall far enough under the peak. It is then stored with the wet time, and
 * sufferTime goes back to 0.
 */
package com.galridor.xuxucorelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.TextView;

import cn.galridor.common.BaseApplication;
import cn.galridor.common.user.UserSession;
import cn.galridor.model.User;

import com.galridor.xuxucorelib.database.DatabaseHelper;
import com.galridor.xuxucorelib.model.AlarmInfo;
import com.galridor.xuxucorelib.model.DataInfo;
import com.galridor.xuxucorelib.model.DiaperChangeInfo;
import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.ble.BLEService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.Host;
import stubs.sensor.Sensor;
import stubs.speaker.Speaker;

@RunWith(RobolectricTestRunner.class)
public class DiaperAlarmMonitorTest {
    @Rule
    public AppRunner app = new AppRunner();

    /**
     * JUnit makes a new test object for each test, so these lists start empty every time; the
     * listener set in monitor fills them.
     */
    private final List<AlarmInfo> alarms = new ArrayList<>();
    private final List<DiaperChangeInfo> changes = new ArrayList<>();

    private String text(Host host, String id) {
        return ((TextView) host.find(id, 0)).getText().toString();
    }

    private DiaperAlarmMonitor monitor(String userId) {
        DiaperAlarmMonitor monitor = new DiaperAlarmMonitor(RuntimeEnvironment.getApplication(), userId);
        monitor.setListener(new EventListener() {
            @Override
            public void onAlarm(AlarmInfo info) {
                alarms.add(info);
            }

            @Override
            public void onDiaperChange(DiaperChangeInfo info) {
                changes.add(info);
            }
        });
        return monitor;
    }

    /**
     * Counts the user's stored alarms from time 0 up to now.
     */
    private static int count(String userId) {
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .countAlarms(0, System.currentTimeMillis(), -2, userId);
    }

    @Test
    public void wetSeriesRaisesAnAlarmAndADropIsADiaperChange() throws Exception {
        Host host = app.newUser("wet@example.com");
        host.back(); // the connect tip: the service links to the one sensor by itself
        assertTrue(app.linkTipShows());
        host.tap("dialog_left", 0); // Home's first-link tip: no usage tips
        Thread.sleep(10500); // the service hands readings to the monitor from 10 s (real time) after the link
        // One dry reading sets the base, then six wet ones in a row raise the alarm, as
        // alarmNeedsSixWetReadingsInARow checks step by step.
        Sensor.current().reading(365, 520);
        for (int i = 0; i < 6; i++) {
            Sensor.current().reading(372, 730);
        }
        // Five seconds of phone time give the app's threads time to act on the alarm before the
        // checks below.
        host.waitFor(5);

        String userId = UserSession.currentUser.getId();
        assertEquals(1, count(userId));
        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1314151));
        assertTrue(Speaker.played.contains("baobaokule"));
        Vibrator vibrator = (Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{500, 1500, 500, 1500}, shadowOf(vibrator).getPattern());
        assertEquals("Wet alarm 1: baby has peed, please check the diaper", text(host, "dialog_text"));
        // Closing the alarm dialog returns to the home screen, whose count and time fields show
        // the one alarm.
        host.tap("dialog_right", 0);
        assertTrue(app.shows("Alarms today: 1"));
        assertEquals("1", text(host, "xuxunum_num"));
        assertEquals("1", text(host, "time"));

        // This is 1.2 degrees and 28.0 points under the peak, and the wet timer has run well past
        // 2 s, so it counts as a change.
        Sensor.current().reading(360, 450);
        host.waitFor(1);
        assertEquals(1, DatabaseHelper.getInstance(host.app).queryDiaperChanges(0, System.currentTimeMillis(), userId).size());
        assertEquals("Diaper change detected", text(host, "dialog_text"));
        host.tap("dialog_right", 0);
        // Once the change is recorded, the time field goes back to 0.
        assertEquals("0", text(host, "time"));
    }

    @Test
    public void alarmNeedsSixWetReadingsInARow() {
        DiaperAlarmMonitor monitor = monitor("rule-alarm");
        monitor.onReading(365, 520);
        for (int i = 0; i < 5; i++) {
            monitor.onReading(372, 730); // 0.7 degrees and 21 % over the lowest reading
        }
        monitor.onReading(371, 699); // humidity 17.9 % over: the series starts again
        for (int i = 0; i < 5; i++) {
            monitor.onReading(372, 730);
        }
        assertEquals(0, alarms.size());
        // This is the sixth wet reading in a row counted from after the broken series, so it
        // raises the single alarm.
        monitor.onReading(372, 730);
        assertEquals(1, alarms.size());
        assertEquals(1, count("rule-alarm"));
        assertEquals(1, XuxuConfigStore.readIntPref(RuntimeEnvironment.getApplication(), XuxuConfigStore.KEY_PEE_INDEX));
    }

    @Test
    public void changeNeedsBothDropsWhileTheWetTimerRuns() {
        DiaperAlarmMonitor monitor = monitor("rule-change");
        monitor.onReading(365, 520);
        for (int i = 0; i < 6; i++) {
            monitor.onReading(372, 730);
        }
        assertEquals(1, alarms.size());
        monitor.onReading(360, 450); // the wet timer has not counted 2 s yet
        // Three seconds on the main looper let the wet timer count past 2 s; these 3 s come back
        // below as the suffering time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        monitor.onReading(371, 450); // temperature only 0.1 degrees under the peak
        monitor.onReading(370, 601); // humidity only 12.9 % under the peak
        assertEquals(0, changes.size());

        // This is 0.2 degrees and 13.0 points under the peak, so both drops are now big enough and
        // the change fires.
        monitor.onReading(370, 600);
        assertEquals(1, changes.size());
        assertEquals(3, changes.get(0).getSuffering_time());
        assertEquals(1, DatabaseHelper.getInstance(RuntimeEnvironment.getApplication())
                .queryDiaperChanges(0, System.currentTimeMillis(), "rule-change").size());
        // A recorded change sets the shared wet time back to 0.
        assertEquals(0, DiaperAlarmMonitor.sufferTime);
    }

    @Test
    public void aDestroyedServiceStopsItsMonitorsTimer() {
        Context context = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setId("rule-release");
        ((BaseApplication) context).setCurrentUser(user);
        DataInfo reading = new DataInfo();
        reading.setTemperature(372);
        reading.setHumidity(730);
        reading.setTime(System.currentTimeMillis());
        reading.setUser_id("rule-release");
        DatabaseHelper.getInstance(context).insertData(reading);
        XuxuConfigStore.saveSufferTime(context, 5); // wet for 5 s when the service starts

        // create starts the service; with the saved 5 s and a wet last reading, its monitor's
        // timer carries on from 5.
        ServiceController<BLEService> service = Robolectric.buildService(BLEService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Over two seconds the timer adds one per second: 5 + 2 = 7.
        assertEquals(7, DiaperAlarmMonitor.sufferTime);
        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After destroy the count stays at 7, so the timer stopped with the service.
        assertEquals(7, DiaperAlarmMonitor.sufferTime);
    }
}

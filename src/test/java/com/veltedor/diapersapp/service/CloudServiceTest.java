/*
 * Checks CloudService's uploads against the cloud server stub. Rows are written straight into the
 * app's DatabaseHelper: readings, one alarm and one diaper change. The service is then asked with
 * "op" start commands, and the test watches the logged-in user's account fill. Alarm and change
 * rows must drop out of their database queries once sent, and sent readings must be deleted.
 * Uploads must wait while the network is off and run again when it returns, and none run before a
 * login. Repeated asks must keep one queued tempHumJob, and fewer than fifty old readings must be
 * held back.
 */
package com.veltedor.diapersapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.galridor.xuxucorelib.database.DatabaseHelper;
import com.galridor.xuxucorelib.model.AlarmInfo;
import com.galridor.xuxucorelib.model.DataInfo;
import com.galridor.xuxucorelib.model.DiaperChangeInfo;
import com.veltedor.diapersapp.AppRunner;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import cn.galridor.common.user.UserSession;
import stubs.Host;
import stubs.server.CloudServer;
import stubs.server.ServerStore;

@RunWith(RobolectricTestRunner.class)
public class CloudServiceTest {
    private static final long MINUTE = 60 * 1000;

    @Rule
    public AppRunner app = new AppRunner();

    private DatabaseHelper db() {
        return DatabaseHelper.getInstance(app.host.app);
    }

    /** What the sensor and alarm monitor store for the user: old readings, one fresh, an alarm and a change. */
    private void storeRows(int oldReadings, long now) {
        String user = UserSession.currentUser.getId();
        // Inserts oldReadings + 1 readings. The old ones start an hour before now, 5 seconds
        // apart, and the last is at now. Temperature cycles through 360 to 364, so reading 0 has
        // 360. With 50, the old ones span from now minus 60 minutes to now minus 55 minutes 55
        // seconds.
        for (int i = 0; i <= oldReadings; i++) {
            DataInfo reading = new DataInfo();
            reading.setUser_id(user);
            reading.setTemperature(360 + i % 5);
            reading.setHumidity(450);
            reading.setTime(i < oldReadings ? now - 60 * MINUTE + i * 5000 : now);
            db().insertData(reading);
        }
        AlarmInfo alarm = new AlarmInfo();
        alarm.setUser_id(user);
        alarm.setTime(now - 10 * MINUTE);
        // Stored with type -1 and humidity 990; the first test expects the upload to carry type
        // "0" and humidity "990".
        alarm.setType(-1);
        alarm.setTemperature(365);
        alarm.setHumidity(990);
        db().insertAlarm(alarm);
        DiaperChangeInfo change = new DiaperChangeInfo();
        change.setUser_id(user);
        change.setTime(now - 5 * MINUTE);
        change.setSuffering_time(120);
        db().insertDiaperChange(change);
    }

    /** Asks for the uploads as BLEService does after a reading, an alarm and a diaper change. */
    private void askUploads() {
        // Each op goes out as its own start command, and settle then runs those commands and
        // whatever they queue on the main thread.
        for (String op : new String[]{"add_temp_hum", "add_pee_alarm", "add_replace_diaper"}) {
            app.host.app.startService(new Intent(app.host.app, CloudService.class).putExtra("op", op));
        }
        app.host.settle();
    }

    /**
     * True only when the account holds exactly the given number of readings, one alarm and one
     * change, and both queries below are empty for the current user; it polls for up to ten real
     * seconds.
     */
    private boolean awaitUploaded(final ServerStore.Account account, final int readings) throws Exception {
        return app.host.await(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return account.readings.size() == readings && account.alarms.size() == 1 && account.diaperChanges.size() == 1
                        && db().queryAlarms(0, Long.MAX_VALUE, -1, 0, UserSession.currentUser.getId()).isEmpty()
                        && db().queryDiaperChangesByStatus(0, Long.MAX_VALUE, 0, UserSession.currentUser.getId()).isEmpty();
            }
        });
    }

    @Test
    public void readingsAlarmsAndChangesGoToTheUsersAccount() throws Exception {
        app.newUser("sync@example.com");
        long now = System.currentTimeMillis();
        storeRows(50, now);
        askUploads();

        ServerStore.Account account = CloudServer.account("sync@example.com");
        // 50 readings means only the old ones: the reading stored at now is not sent yet.
        assertTrue(awaitUploaded(account, 50));
        JSONObject reading = account.readings.get(0);
        assertEquals("360", reading.getString("temperature"));
        assertEquals("450", reading.getString("humidity"));
        JSONObject alarm = account.alarms.get(0);
        assertEquals("0", alarm.getString("type"));
        assertEquals("990", alarm.getString("humidity"));
        // The alarm time arrives as a 19-character string, not as the 13-digit millisecond count
        // it was stored as.
        assertEquals(19, alarm.getString("time").length());
        // The change's suffering_time of 120 is sent under the key "torment_time".
        assertEquals("120", account.diaperChanges.get(0).getString("torment_time"));
        // the uploaded readings are deleted as their reply comes back; the fresh one waits its 20 minutes
        assertTrue(app.host.await(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return db().queryDataBefore(Long.MAX_VALUE, UserSession.currentUser.getId()).size() == 1;
            }
        }));
    }

    @Test
    public void uploadsRunAgainWhenTheNetworkComesBack() throws Exception {
        Host host = app.newUser("offline@example.com");
        host.perform("network off");
        storeRows(50, System.currentTimeMillis());
        askUploads();
        // After three seconds offline the account must have no alarm, and the alarm row must still
        // wait in the database.
        host.waitFor(3);
        ServerStore.Account account = CloudServer.account("offline@example.com");
        assertEquals(0, account.alarms.size());
        assertEquals(1, db().queryAlarms(0, Long.MAX_VALUE, -1, 0, UserSession.currentUser.getId()).size());

        // Only the network coming back drives this retry; askUploads is not called again.
        host.perform("network on");
        host.waitFor(3);
        assertTrue(awaitUploaded(account, 50));
    }

    @Test
    public void noUploadRunsBeforeTheLoginAndTheUsersRunAfterIt() throws Exception {
        Host host = app.launch();
        host.open("com.veltedor.diapersapp.act.setting.AboutActivity"); // binds the service before any login
        host.back();
        // The network is toggled while no one is logged in; the test expects the stored rows to
        // reach the account only after the login and the second toggle.
        host.perform("network off");
        host.perform("network on");
        host.waitFor(3);

        app.register("late@example.com", "secret1");
        app.login("late@example.com", "secret1");
        storeRows(50, System.currentTimeMillis());
        host.perform("network off");
        host.perform("network on");
        host.waitFor(3);
        assertTrue(awaitUploaded(CloudServer.account("late@example.com"), 50));
    }

    @Test
    public void askedUploadKeepsOnePollingChain() throws Exception {
        Host host = app.newUser("chain@example.com");
        storeRows(49, System.currentTimeMillis());
        askUploads();
        int queued = 0;
        // Walks the main looper's MessageQueue through its private mMessages and next fields and
        // counts the messages whose callback is the service's tempHumJob. Exactly one means the
        // three asks did not post extra copies of the polling job.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) {
            queued += m.getCallback() == host.getService(CloudService.class).tempHumJob ? 1 : 0;
        }
        assertEquals(1, queued);
    }

    @Test
    public void fewerThanFiftyOldReadingsWait() throws Exception {
        app.newUser("few@example.com");
        // 49 old readings plus the fresh one: awaitUploaded with 0 still needs the alarm and the
        // change sent, while all 50 readings stay in the database.
        storeRows(49, System.currentTimeMillis());
        askUploads();
        ServerStore.Account account = CloudServer.account("few@example.com");
        assertTrue(awaitUploaded(account, 0));
        assertEquals(50, db().queryDataBefore(Long.MAX_VALUE, UserSession.currentUser.getId()).size());
    }
}

/*
 * Checks that choosing a new alarm frequency from the notice list updates the settings row's label
 * on return and reaches the account's server settings as AlarmFrequency. The upload is
 * asynchronous, so the server side is polled for up to five seconds.
 */
package com.veltedor.diapersapp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.server.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeItemSettingActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void changedFrequencyGoesToTheServer() throws Exception {
        app.newUser("ann@example.com");
        app.host.open(NoticeSettingActivity.class.getName());
        app.host.tap("notice_mode_rl", 0);
        assertEquals(NoticeItemSettingActivity.class, app.host.current().getClass());
        // Taps the second entry, index 1, which must match alarmLabels[1] on the settings row and
        // the value "1" on the server.
        app.host.tap("notice_listView", 1);
        app.host.tap("backImageView", 0);

        assertEquals(NoticeSettingActivity.class, app.host.current().getClass());
        // The settings row shows the chosen frequency in its second title view.
        TextView mode = (TextView) app.host.find("notice_mode_rl", 0).findViewById(R.id.item_title2);
        assertEquals(app.host.app.getString(AppUtils.alarmLabels[1]), mode.getText().toString());
        assertTrue(app.host.await(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(CloudServer.account("ann@example.com").settings.get("AlarmFrequency"));
            }
        }));
    }
}

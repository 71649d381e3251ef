/*
 * Tests that BLEService stays linked to the sensor at Sensor.ADDRESS when the phone loses its
 * network. Before creating the service, the test sets a current user and switches Bluetooth on. It
 * then connects by address and lets phone time pass until isConnectedTo reports the link.
 */
package com.galridor.xuxucorelib.ble;

import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import cn.galridor.common.BaseApplication;
import cn.galridor.model.User;

import com.veltedor.diapersapp.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.Callable;

import stubs.sensor.Sensor;

@RunWith(RobolectricTestRunner.class)
public class BLEServiceTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void theSensorStaysLinkedWithoutNetwork() throws Exception {
        User user = new User();
        user.setId("offline");
        ((BaseApplication) app.host.app).setCurrentUser(user);
        BluetoothAdapter.getDefaultAdapter().enable(); // the user has switched Bluetooth on
        ServiceController<BLEService> controller = Robolectric.buildService(BLEService.class).create();
        final BLEService service = controller.get();
        // The true from connect comes before the link is up, so passUntil waits for the link for
        // up to a minute.
        assertTrue(service.connect(Sensor.ADDRESS, false));
        assertTrue(app.passUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return service.isConnectedTo(Sensor.ADDRESS);
            }
        }));
        app.host.setNetwork(false); // the Bluetooth link needs no network
        assertTrue(service.isConnectedTo(Sensor.ADDRESS));
        // Destroying the service ends it within this test.
        controller.destroy();
    }
}

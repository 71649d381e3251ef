package stubs;

import android.net.Uri;

import com.veltedor.diapersapp.R;

import stubs.server.CloudServer;

/**
 * Starts the stand-ins for what the app talks to outside the phone (see README) and adds their
 * steps to the start command.
 */
public class StandIns {
    public static void install(final Host host) throws Exception {
        final int port = Uri.parse(host.app.getString(R.string.api_base_url)).getPort();
        CloudServer.start(port);
        stubs.sensor.Sensor.install(host);
        stubs.speaker.Speaker.install(host);
        stubs.camera.PhoneCamera.install(host);
        // brand <json file>: puts the file's brands (see CloudServer.addBrand) into the server's store
        host.steps.put("brand", new Host.Step() {
            @Override
            public void run(Host host, String[] args) throws Exception {
                CloudServer.loadBrands(args[0]);
            }
        });
        // network off|on: the phone loses or gets back its network, so the server is out of reach
        host.steps.put("network", new Host.Step() {
            @Override
            public void run(Host host, String[] args) throws Exception {
                boolean on = args[0].equals("on");
                if (on) {
                    CloudServer.start(port);
                } else {
                    CloudServer.close();
                }
                host.setNetwork(on);
            }
        });
    }

    public static void stop() {
        CloudServer.stop();
    }
}

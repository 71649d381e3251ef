package stubs;

import android.net.Uri;

import com.veltedor.diapersapp.R;

import stubs.server.CloudServer;

/**
 * Starts the stand-ins for what the app talks to outside the phone (see README) and adds their
 * steps to the start command.
 */
public class StandIns {
    public static void install(Host host) throws Exception {
        CloudServer.start(Uri.parse(host.app.getString(R.string.api_base_url)).getPort());
    }

    public static void stop() {
        CloudServer.stop();
    }
}

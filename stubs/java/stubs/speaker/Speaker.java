package stubs.speaker;

import android.net.Uri;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import stubs.Host;

/**
 * Stand-in for the phone's media player and speaker, on Robolectric's MediaPlayer shadow: every
 * sound the app hands it (a raw resource or a file) is taken as a 1 s sound, and what plays is
 * noted here and printed, e.g. "(sound: mario)".
 */
public class Speaker {
    /** The sounds played since the start: a raw resource's name or a file's path. */
    public static final List<String> played = new ArrayList<>();

    public static void install(final Host host) {
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                String name = ReflectionHelpers.getField(source, "dataSource");
                if (name.startsWith("android.resource://")) {
                    name = host.app.getResources().getResourceEntryName(Integer.parseInt(Uri.parse(name).getLastPathSegment()));
                }
                played.add(name);
                System.out.println("(sound: " + name + ")");
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
    }
}

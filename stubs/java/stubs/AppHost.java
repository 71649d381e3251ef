package stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

/**
 * The start command's run, inside Robolectric: starts the stand-ins, launches the app from its
 * launcher and plays the steps read from the file named by -Dstubs.steps ("-" for standard
 * input), printing the screen after each one. Run through stubs.Start, not as a test.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    @Test
    public void run() throws Exception {
        String source = System.getProperty("stubs.steps");
        if (source == null) {
            return;
        }
        Host host = new Host();
        StandIns.install(host);
        System.out.println("> start");
        host.launch();
        System.out.print(host.screen());
        BufferedReader in = new BufferedReader(source.equals("-")
                ? new InputStreamReader(System.in) : new FileReader(source));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                if (!host.perform(line)) {
                    System.out.println("(unknown step; steps: tap, type, back, wait, screen, open, "
                            + String.join(", ", host.steps.keySet()) + ")");
                }
            } catch (Exception e) {
                System.out.println("(step failed: " + e + ")");
            }
            System.out.print(host.screen());
        }
        StandIns.stop();
    }
}

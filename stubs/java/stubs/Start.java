package stubs;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command: java stubs.Start <steps file | -> runs the app under Robolectric, the
 * stand-in for an Android phone here, and plays the steps (see README).
 */
public class Start {
    public static void main(String[] args) {
        System.setProperty("stubs.steps", args.length > 0 ? args[0] : "-");
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

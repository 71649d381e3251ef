/*
 * Runs the app on Robolectric as a phone would, for the tests and the start command. Activities go
 * on its own stack of ActivityControllers, and started or bound services are built when first
 * needed. settle loops up to fifty rounds of idling the main looper, serving services, opening
 * requested activities, closing finished ones, answering permission requests and drawing due
 * frames. It stops at the first round that changes nothing. Unlike a real phone, it draws frames
 * only when a layout or queued work waits for one, allows every permission, and has other apps'
 * screens answer at once.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Stand-in for the phone that hosts the app, on Robolectric: it starts the launcher, keeps the
 * activity stack and the services that the app starts or binds, runs the main thread's queue as
 * time goes on, answers system screens, and plays the user (tap, type, back). It adds nothing to
 * the app; tests and the start command (stubs.Start) drive the app through it.
 */
public class Host {
    /** A step that a stand-in adds to the start command, e.g. "sensor 365 420". */
    public interface Step {
        void run(Host host, String[] args) throws Exception;
    }

    /** The host of this run; HostContextImpl hands it the binds. */
    static Host current;

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent.FilterComparison> pendingBinds = new ArrayList<>();
    public final Map<String, Step> steps = new LinkedHashMap<>();
    private final List<Entry> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private Toast lastToast;
    private int startId;
    /** The picture the camera app and the gallery hand back (step photo); null: they go back. */
    private File photo;

    private static class Entry {
        ActivityController<? extends Activity> controller;
        Entry caller;
        int requestCode = -1;

        Activity activity() {
            return controller.get();
        }
    }

    public Host() {
        current = this;
        // the phone has Bluetooth LE and a camera
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // screen frames come as time passes, so an endless animation doesn't run the clock away
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
    }

    /** Starts the app from its launcher activity. */
    public Host launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launcher == null) {
            launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            launcher.setComponent(app.getPackageManager().resolveActivity(launcher, 0).getComponentInfo().getComponentName());
        }
        start(launcher, null, -1);
        settle();
        return this;
    }

    /** Starts an activity the way the launcher or another app would. */
    public void open(String className) {
        start(new Intent().setClassName(app, className), null, -1);
        settle();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, Entry caller, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName()) && !isOurs(component)) {
            systemScreen(intent, caller, requestCode);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
        Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && !top.activity().isFinishing()) {
            top.controller.pause();
        }
        Entry entry = new Entry();
        entry.caller = caller;
        entry.requestCode = requestCode;
        entry.controller = Robolectric.buildActivity(cls, intent);
        stack.add(entry);
        entry.controller.setup();
        if (top != null && !top.activity().isFinishing()) {
            top.controller.stop();
        }
        serveServices();
    }

    private boolean isOurs(ComponentName component) {
        try {
            app.getPackageManager().getActivityInfo(component, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Screens of the system or of other apps: Bluetooth is switched on when asked; once a photo is
     * given, the camera app hands it back as its "data" bitmap and the gallery as a content Uri
     * that opens its file; others go back at once.
     */
    private void systemScreen(Intent intent, Entry caller, int requestCode) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // answered in answerPermissions
        }
        // Any other screen, and the camera or gallery while no photo is set, returns
        // RESULT_CANCELED at once. A real phone would show the screen and wait for the user, and
        // the user could refuse the Bluetooth prompt, which here always turns Bluetooth on.
        int result = Activity.RESULT_CANCELED;
        Intent data = null;
        if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(intent.getAction())) {
            BluetoothAdapter.getDefaultAdapter().enable();
            result = Activity.RESULT_OK;
        } else if (photo != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            data = new Intent().putExtra("data", BitmapFactory.decodeFile(photo.getPath()));
            result = Activity.RESULT_OK;
        } else if (photo != null && Intent.ACTION_PICK.equals(intent.getAction())) {
            final File picked = photo;
            data = new Intent().setData(Uri.parse("content://media/external/images/media/" + picked.getName()));
            shadowOf(app.getContentResolver()).registerInputStreamSupplier(data.getData(), new Supplier<InputStream>() {
                @Override
                public InputStream get() {
                    try {
                        return new FileInputStream(picked);
                    } catch (FileNotFoundException e) {
                        throw new RuntimeException(e);
                    }
                }
            });
            result = Activity.RESULT_OK;
        }
        System.out.println("(system screen " + intent.getAction() + (result == Activity.RESULT_OK ? ": done)" : ": back)"));
        if (caller != null && requestCode >= 0) {
            deliverResult(caller.activity(), requestCode, result, data);
        }
    }

    private static void deliverResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "onActivityResult",
                ClassParameter.from(int.class, requestCode), ClassParameter.from(int.class, resultCode),
                ClassParameter.from(Intent.class, data));
    }

    /** A bind is coming: the service is created if need be and its binder handed to the bind. */
    void prepareBind(Intent intent) {
        ServiceController<? extends Service> controller = service(intent);
        if (controller != null) {
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    controller.get().onBind(intent));
            pendingBinds.add(new Intent.FilterComparison(intent));
        }
    }

    /** Creates each started service and runs its start command; stops the stopped ones. */
    private void serveServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Robolectric records a bind like a start: the binds were served in prepareBind.
            if (pendingBinds.remove(new Intent.FilterComparison(intent))) {
                continue;
            }
            ServiceController<? extends Service> controller = service(intent);
            if (controller != null) {
                controller.withIntent(intent).startCommand(0, ++startId);
            }
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private ServiceController<? extends Service> service(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent);
            } catch (ClassNotFoundException e) {
                return null;
            }
            services.put(name, controller);
            // onCreate straight, as ServiceController.create() would first run the queued binds
            controller.get().onCreate();
        }
        return controller;
    }

    public <T extends Service> T getService(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls.getName());
        return controller == null ? null : cls.cast(controller.get());
    }

    /** Runs what is due on the main thread and handles what it asked of the phone, until calm. */
    public void settle() {
        for (int round = 0; round < 50; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            serveServices();
            boolean changed = startRequested() | finishDone() | answerPermissions() | drawFrame();
            if (!changed && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
        }
    }

    /**
     * A window waiting for its layout, or work held up until the next frame, gets that frame at
     * once; other frames come as time passes.
     */
    private boolean drawFrame() {
        long vsync = org.robolectric.shadows.ShadowChoreographer.getNextVsyncTimeNanos() / 1000000;
        long now = android.os.SystemClock.uptimeMillis();
        boolean due = false;
        for (View root : roots()) {
            due |= root.isLayoutRequested();
        }
        android.os.Message message = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        for (; !due && message != null && message.getWhen() <= now; message = ReflectionHelpers.getField(message, "next")) {
            due = message.getTarget() != null && !message.isAsynchronous();
        }
        if (vsync <= 0 || !due) {
            return false;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, vsync - now)));
        return true;
    }

    private boolean startRequested() {
        List<Intent> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(intent);
        }
        Collections.reverse(started);
        for (Intent next : started) {
            Entry caller = null;
            int requestCode = -1;
            // Robolectric keeps one list of results for all activities: the asker is the top one
            for (int i = stack.size() - 1; i >= 0 && caller == null; i--) {
                Entry entry = stack.get(i);
                ShadowActivity.IntentForResult forResult = shadowOf(entry.activity()).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent == next) {
                    shadowOf(entry.activity()).getNextStartedActivityForResult();
                    caller = entry;
                    requestCode = forResult.requestCode;
                }
            }
            if (caller == null) {
                caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            }
            start(next, caller, requestCode);
        }
        return !started.isEmpty();
    }

    private boolean finishDone() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            if (!entry.activity().isFinishing()) {
                continue;
            }
            changed = true;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            // Here the finished activity is paused, stopped and destroyed first, then its result
            // is delivered, then the activity below restarts and resumes. On Android the activity
            // below restarts, gets the result and resumes before the finished one is stopped and
            // destroyed.
            entry.controller.pause().stop().destroy();
            Entry top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (entry.requestCode >= 0 && entry.caller != null && stack.contains(entry.caller)) {
                ShadowActivity shadow = shadowOf(entry.activity());
                deliverResult(entry.caller.activity(), entry.requestCode, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (wasTop && top != null) {
                top.controller.restart().start().resume();
            }
        }
        return changed;
    }

    /** The user allows every permission the app asks for. */
    private boolean answerPermissions() {
        boolean changed = false;
        for (Entry entry : new ArrayList<>(stack)) {
            ShadowActivity.PermissionsRequest request = shadowOf(entry.activity()).getLastRequestedPermission();
            if (request == null || answered.contains(request)) {
                continue;
            }
            answered.add(request);
            shadowOf(app).grantPermissions(request.requestedPermissions);
            // The array stays all zeros, which is PERMISSION_GRANTED for every entry, and the
            // grant happens without a dialog, whereas on a real phone the user is asked and may
            // deny.
            int[] results = new int[request.requestedPermissions.length];
            System.out.println("(permission allowed: " + String.join(", ", request.requestedPermissions) + ")");
            entry.activity().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            changed = true;
        }
        return changed;
    }

    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();

    /** Lets time pass on the phone: the main thread's clock and, a fifth as fast, the real one. */
    public void waitFor(double seconds) throws InterruptedException {
        long steps = Math.max(1, Math.round(seconds * 10));
        for (long i = 0; i < steps; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            settle();
        }
    }

    /** Waits in real time, up to the given seconds, until a condition holds. */
    public boolean await(double seconds, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (System.nanoTime() < end) {
            settle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        settle();
        return condition.call();
    }

    /** Switches the phone's network connection on or off and tells the apps. */
    public void setNetwork(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    // ---- the user ----

    /** The views on top: a showing dialog or popup, else the current activity. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // a dialog shows over its own activity only: one whose activity is covered or closing is hidden
            Activity owner = activityOf(dialog.getContext());
            if (dialog.isShowing() && dialog.getWindow() != null && (owner == null || owner == current() && !owner.isFinishing())) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            roots.add(popup.getContentView());
        }
        Collections.reverse(roots);
        if (current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        return roots;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof android.content.ContextWrapper && !(context instanceof Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The n-th shown view whose id name or text is the given name, in the top window only. */
    public View find(String name, int n) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        List<View> roots = roots();
        List<View> found = new ArrayList<>();
        if (!roots.isEmpty()) {
            collect(roots.get(0), id, name, found);
        }
        if (found.size() > n) {
            return found.get(n);
        }
        throw new IllegalArgumentException("no view " + name + " on " + (roots.size() > 1 ? "the dialog" : "screen"));
    }

    private static void collect(View view, int id, String text, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if ((id != 0 && view.getId() == id)
                || (id == 0 && view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, text, found);
            }
        }
    }

    /** Taps a view (or the n-th row of a list, or the clickable view holding a text). */
    public void tap(String name, int n) {
        View view;
        try {
            view = find(name, n);
        } catch (IllegalArgumentException e) {
            if (n == 0) {
                throw e;
            }
            view = find(name, 0);
        }
        if (view instanceof AdapterView && n >= 0) {
            AdapterView<?> list = (AdapterView<?>) view;
            View row = list.getChildAt(n - list.getFirstVisiblePosition());
            list.performItemClick(row, n, list.getItemIdAtPosition(n));
        } else {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        }
        settle();
    }

    public void type(String name, String text) {
        ((EditText) find(name, 0)).setText(text);
        settle();
    }

    /** The back key, to the top dialog if one shows, else to the current activity. */
    public void back() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Activity owner = activityOf(dialogs.get(i).getContext());
            if (dialogs.get(i).isShowing() && (owner == null || owner == current())) {
                dialogs.get(i).onBackPressed();
                settle();
                return;
            }
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.isFocusable()) {
            popup.dismiss();
            settle();
            return;
        }
        Activity activity = current();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    // ---- what the phone shows ----

    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = current();
        out.append("== ").append(activity == null ? "(no activity)" : activity.getClass().getSimpleName()).append(" ==\n");
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            if (i < roots.size() - 1) {
                out.append("  [dialog]\n");
            } else if (roots.size() > 1) {
                out.append("  [screen]\n");
            }
            dump(roots.get(i), out);
        }
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            out.append("  [toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private void dump(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        String name = null;
        if (view.getId() != View.NO_ID) {
            try {
                name = app.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                name = null;
            }
        }
        String text = null;
        if (view instanceof TextView) {
            text = ((TextView) view).getText().toString();
            if (view instanceof CompoundButton) {
                text += ((CompoundButton) view).isChecked() ? " [on]" : " [off]";
            }
        } else if (view instanceof ProgressBar) {
            text = "progress " + ((ProgressBar) view).getProgress();
        } else if (view instanceof android.webkit.WebView) {
            text = "page " + ((android.webkit.WebView) view).getUrl();
        }
        boolean plainLayout = view instanceof ViewGroup && !(view instanceof AdapterView);
        if ((name != null && !name.equals("content") && !plainLayout) || (text != null && !text.isEmpty())
                || (name != null && plainLayout && view.isClickable())) {
            out.append("  ").append(name == null ? "-" : name).append(" (").append(view.getClass().getSimpleName()).append(')');
            if (text != null) {
                out.append(" \"").append(text.replace("\n", "\\n")).append('"');
            }
            if (!view.isEnabled()) {
                out.append(" disabled");
            }
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), out);
            }
        }
    }

    // ---- the start command's steps ----

    /** Runs one step line; returns false for an unknown step. */
    public boolean perform(String line) throws Exception {
        String[] words = line.trim().split("\\s+", 3);
        if (words.length == 0 || words[0].isEmpty() || words[0].startsWith("#")) {
            return true;
        }
        String rest = line.trim().substring(words[0].length()).trim();
        switch (words[0]) {
            case "tap": {
                String[] parts = rest.split("\\s+");
                int n = 0;
                String name = rest;
                if (parts.length > 1 && parts[parts.length - 1].matches("\\d+")) {
                    n = Integer.parseInt(parts[parts.length - 1]);
                    name = rest.substring(0, rest.lastIndexOf(' ')).trim();
                }
                tap(name, n);
                return true;
            }
            case "type":
                type(words[1], words.length > 2 ? words[2] : "");
                return true;
            case "back":
                back();
                return true;
            case "photo":
                photo = new File(rest);
                return true;
            case "wait":
                waitFor(Double.parseDouble(words[1]));
                return true;
            case "screen":
                return true;
            case "open":
                open(words[1].startsWith(app.getPackageName() + ".") || words[1].startsWith("cn.")
                        || words[1].startsWith("com.galridor.") ? words[1] : app.getPackageName() + "." + words[1]);
                return true;
            default:
                Step step = steps.get(words[0]);
                if (step == null) {
                    return false;
                }
                step.run(this, rest.isEmpty() ? new String[0] : rest.split("\\s+"));
                settle();
                return true;
        }
    }
}

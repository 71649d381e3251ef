package com.veltedor.diapersapp;

import com.galridor.xuxucorelib.DiaperAlarmMonitor;
import com.galridor.xuxucorelib.database.DatabaseHelper;
import com.veltedor.diapersapp.act.MainBroadcastReceiver;
import com.veltedor.diapersapp.api.DiaperApi;
import com.veltedor.diapersapp.ble.BLEService;
import com.veltedor.diapersapp.brand.BrandManager;

import android.support.v4.content.LocalBroadcastManager;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import cn.galridor.common.CommonUtil;
import cn.galridor.common.db.UserDao;
import cn.galridor.common.user.UserManager;
import cn.galridor.common.user.UserSession;
import cn.galridor.common.util.SecurePrefs;

import stubs.Host;
import stubs.StandIns;

/**
 * Test rule: starts the stand-ins before a test and stops them after; launches the app and takes
 * a user through the app's own screens to the main screen.
 */
public class AppRunner extends ExternalResource {
    public Host host;

    /**
     * Robolectric keeps class statics from test to test, and the next test's Application starts
     * before any rule: after each test the app's singletons and shared flags go back to their
     * first values, so that each test starts as a new process.
     */
    private static final Object[][] STATE = {
            {CommonUtil.class, "scanDisabled"}, {UserSession.class, "currentUser"},
            {UserManager.class, "instance"}, {UserDao.class, "instance"}, {SecurePrefs.class, "instance"},
            {DatabaseHelper.class, "instance"}, {DiaperAlarmMonitor.class, "sufferTime"},
            {AppUtils.class, "isGalridorBuild", "isSyncing"},
            {BLEService.class, "serialNumber", "otaInProgress", "alarmSuppressed", "batteryLevel", "temperature",
                    "humidity", "readyFlag", "dataPaused", "diaperTipShown", "dataFile", "isWriting", "gatt"},
            {BrandManager.class, "instance"}, {DiaperApi.class, "instance"},
            {MainBroadcastReceiver.class, "instance"}, {LocalBroadcastManager.class, "mInstance"}};

    @Override
    protected void before() throws Throwable {
        host = new Host();
        StandIns.install(host);
    }

    @Override
    protected void after() {
        StandIns.stop();
        for (Object[] fields : STATE) {
            for (int i = 1; i < fields.length; i++) {
                try {
                    Field field = ((Class<?>) fields[0]).getDeclaredField((String) fields[i]);
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    field.set(null, type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : null);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /** Launches the app and waits out the splash. */
    public Host launch() throws Exception {
        host.launch();
        host.waitFor(2);
        return host;
    }

    /** Registers an account through the app's register screen, back on the login screen. */
    public void register(String account, String password) throws Exception {
        host.tap("regist_tv", 0);
        host.type("account_et", account);
        host.type("password_et", password);
        host.type("password2_et", password);
        host.tap("regist_btn", 0);
        awaitScreen("LoginActivity");
    }

    public void login(String account, String password) throws Exception {
        host.type("account_et", account);
        host.type("password_et", password);
        host.tap("login_btn", 0);
        host.await(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !host.current().getClass().getSimpleName().equals("LoginActivity");
            }
        });
    }

    /** Waits, in real time as the server answers, until the named activity is on top. */
    public void awaitScreen(final String activity) throws Exception {
        host.await(10, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.current().getClass().getSimpleName().equals(activity);
            }
        });
    }

    /** Whether the text shows within a few seconds, in real time as the server answers. */
    public boolean shows(int text) throws Exception {
        return shows(host.app.getString(text));
    }

    /** Whether the text shows within a few seconds, in real time as the app's threads answer. */
    public boolean shows(final String text) throws Exception {
        return host.await(5, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isShown(text);
            }
        });
    }

    private boolean isShown(String text) {
        try {
            return host.find(text, 0) != null;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Lets the phone's time pass, up to a minute, until the condition holds: the service starts
     * its sensor scans on a thread of its own, so a link takes real time too.
     */
    public boolean passUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 120 && !condition.call(); i++) {
            host.waitFor(0.5);
        }
        return condition.call();
    }

    /** Lets time pass until the service has linked to the stand-in sensor by itself. */
    public boolean linked() throws Exception {
        return passUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.getService(BLEService.class).isConnectedToSavedDevice();
            }
        });
    }

    /** Lets time pass until the sensor has linked and Home offers its usage tips, as on a first link. */
    public boolean linkTipShows() throws Exception {
        final String tip = host.app.getString(R.string.bluetooth_connection_tips);
        return passUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isShown(tip);
            }
        });
    }

    /** A new user: launch, then sign up. */
    public Host newUser(String account) throws Exception {
        launch();
        return signUp(account);
    }

    /** Registers, logs in and fills in the baby profile, on to the main screen. */
    public Host signUp(String account) throws Exception {
        register(account, "secret1");
        login(account, "secret1");
        host.type("nickname_et", "Mia");
        host.type("year_et", "2025");
        host.type("month_et", "6");
        host.type("day_et", "1");
        host.tap("save_btn", 0);
        awaitScreen("MainActivity");
        return host;
    }
}

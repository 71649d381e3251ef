package com.veltedor.diapersapp;

import org.junit.rules.ExternalResource;

import java.util.concurrent.Callable;

import stubs.Host;
import stubs.StandIns;

/**
 * Test rule: starts the stand-ins before a test and stops them after; launches the app and takes
 * a user through the app's own screens to the main screen.
 */
public class AppRunner extends ExternalResource {
    public Host host;

    @Override
    protected void before() throws Throwable {
        host = new Host();
        StandIns.install(host);
    }

    @Override
    protected void after() {
        StandIns.stop();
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

    /** A new user: launch, register, log in, fill in the baby profile, on to the main screen. */
    public Host newUser(String account) throws Exception {
        launch();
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

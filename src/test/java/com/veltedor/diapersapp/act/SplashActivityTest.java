package com.veltedor.diapersapp.act;

import static org.junit.Assert.assertEquals;

import com.veltedor.diapersapp.act.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void userWhoNeverLoggedInGoesToLogin() throws Exception {
        Host host = new Host().launch();
        assertEquals(SplashActivity.class, host.current().getClass());
        host.waitFor(2);
        assertEquals(LoginActivity.class, host.current().getClass());
    }
}

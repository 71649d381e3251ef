/*
 * Checks that the messages row in Settings opens the messages screen, which shows its empty-list
 * text for a new user.
 */
package com.veltedor.diapersapp.act.setting;

import static org.junit.Assert.assertEquals;

import com.veltedor.diapersapp.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void messagesRowOpensTheMessages() throws Exception {
        Host host = app.newUser("msg@example.com");
        host.tap("dialog_left", 0);
        host.tap("Settings", 0);
        host.tap("message_rl", 0);
        assertEquals(MessageActivity.class, host.current().getClass());
        // Only looked up by its text; the result is not used.
        host.find("No messages yet", 0);
    }
}

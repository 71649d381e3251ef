/*
 * Checks the feedback screen. It shows the contact address, and its more link opens the shared
 * HTML screen titled FAQ, loading the screen's own faqUrl.
 */
package com.veltedor.diapersapp.act.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import cn.galridor.common.base.HtmlActivity;

import com.veltedor.diapersapp.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void moreOpensTheFaqPage() throws Exception {
        Host host = app.newUser("faq@example.com");
        host.tap("dialog_left", 0);
        host.tap("Settings", 0);
        host.tap("question_feedback_rl", 0);
        assertEquals("service@vendor.example", ((TextView) host.find("email_text2", 0)).getText().toString());
        // Kept before leaving, so faqUrl can still be read after the next screen opens.
        FeedbackActivity feedback = (FeedbackActivity) host.current();
        host.tap("more_tv", 0);

        // The FAQ page opens in the shared HTML screen, not in a screen of its own.
        assertEquals(HtmlActivity.class, host.current().getClass());
        assertEquals("FAQ", ((TextView) host.find("html_title", 0)).getText().toString());
        assertEquals(feedback.faqUrl, shadowOf((WebView) host.find("web", 0)).getLastLoadedUrl());
    }
}

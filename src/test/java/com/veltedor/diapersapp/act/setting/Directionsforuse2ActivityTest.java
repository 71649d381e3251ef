/*
 * Checks the usage instructions page. The Settings row opens a WebView on the instructions
 * address, and the progress bar is hidden once loading reports 100.
 */
package com.veltedor.diapersapp.act.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.veltedor.diapersapp.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class Directionsforuse2ActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void instructionsPageLoadsUnderItsProgressBar() throws Exception {
        Host host = app.newUser("guide@example.com");
        host.tap("dialog_left", 0);
        host.tap("Settings", 0);
        host.tap("use_instructions_rl", 0);
        WebView web = (WebView) host.find("webView", 0);
        // Only the start of the URL is compared.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://mp.weixin.qq.com/s?__biz=MzAwMDI1MTYzMg=="));
        View bar = host.find("progressBar", 0);

        // Reports full progress straight to the page's WebChromeClient, because no real load
        // happens here.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, bar.getVisibility());
    }
}

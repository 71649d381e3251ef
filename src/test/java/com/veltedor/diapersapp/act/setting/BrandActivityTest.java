/*
 * Checks that the brand row in Settings opens a web page whose file name ends with a language
 * code. The code comes from the device's language and region: Traditional for Taiwan and Hong
 * Kong, Simplified for mainland Chinese, and English otherwise.
 */
package com.veltedor.diapersapp.act.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.veltedor.diapersapp.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class BrandActivityTest {
    /**
     * Ends in an underscore; each test adds the language code and .html after it.
     */
    private static final String PAGE = "https://api.vendor.example/Documents/Common/Web/BrandIntroduce/BrandIntroduce_";

    @Rule
    public AppRunner app = new AppRunner();

    /**
     * Reads the last URL the WebView was asked to load.
     */
    private String loadedUrl(Host host) {
        return shadowOf((WebView) host.find("webView", 0)).getLastLoadedUrl();
    }

    @Test
    public void brandRowOpensTheBrandPage() throws Exception {
        Host host = app.newUser("brand@example.com");
        host.tap("dialog_left", 0);
        host.tap("Settings", 0);
        host.tap("brand_rl", 0);
        assertEquals(BrandActivity.class, host.current().getClass());
        // The default test locale gives the English page.
        assertEquals(PAGE + "en.html", loadedUrl(host));
    }

    @Test
    public void pageFollowsTheLanguageAndRegion() throws Exception {
        // Pairs of resource qualifiers and the suffix expected for each. French has no page of its
        // own and falls back to en.
        String[][] cases = {{"zh-rTW", "zh-Hant"}, {"zh-rHK", "zh-Hant"}, {"zh-rCN", "zh-Hans"}, {"fr-rFR", "en"}};
        for (String[] c : cases) {
            // Changes the locale used by the next activity, so each case opens a new screen.
            RuntimeEnvironment.setQualifiers(c[0]);
            app.host.open(BrandActivity.class.getName());
            // c[0] as the message names the failing case.
            assertEquals(c[0], PAGE + c[1] + ".html", loadedUrl(app.host));
            // Closes the screen so the next case opens a new one under its own qualifiers.
            app.host.back();
        }
    }
}

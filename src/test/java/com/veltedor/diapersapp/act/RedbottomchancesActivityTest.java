/*
 * Checks that tapping the rash-risk rate text on Home opens the rash-risk page, and that the page
 * shows its explanatory string.
 */
package com.veltedor.diapersapp.act;

import static org.junit.Assert.assertEquals;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

@RunWith(RobolectricTestRunner.class)
public class RedbottomchancesActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void rateTextOpensTheRashRiskPage() throws Exception {
        Host host = app.newUser("rash@example.com");
        host.tap("dialog_left", 0);
        host.tap("redpig_rate_tv", 0);
        assertEquals(RedbottomchancesActivity.class, host.current().getClass());
        // The lookup itself is the check; no value is compared.
        host.find(host.app.getString(R.string.red_bottom_text), 0);
    }
}

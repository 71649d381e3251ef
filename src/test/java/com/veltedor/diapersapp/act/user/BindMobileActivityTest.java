/*
 * Checks that picking a country on the country page returns to the bind screen showing the
 * country's name and dialling code.
 */
package com.veltedor.diapersapp.act.user;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.galridor.country.CountryPageActivity;
import com.veltedor.diapersapp.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void pickedCountryShowsItsDiallingCode() throws Exception {
        // Opened directly, with no user signed in.
        app.host.open(BindMobileActivity.class.getName());
        app.host.tap("country_tv", 0);
        assertEquals(CountryPageActivity.class, app.host.current().getClass());

        // Row 10 of the country list is the one shown as Japan.
        app.host.tap("clCountry", 10);

        assertEquals(BindMobileActivity.class, app.host.current().getClass());
        // Two spaces sit between the name and the code.
        assertEquals("Japan  +81", ((TextView) app.host.find("country_tv", 0)).getText().toString());
    }
}

/*
 * Checks the two-page welcome pager: the start button is hidden on the first page, and the dot
 * indicator follows the selected page. Tapping start opens login and records in preferences that
 * the welcome pages were seen.
 */
package com.veltedor.diapersapp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.act.user.LoginActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void secondPageOffersStartWhichLeadsToLogin() throws Exception {
        app.host.open(WelcomeActivity.class.getName());
        ViewPager pager = (ViewPager) app.host.find("viewpage", 0);
        ViewGroup dots = (ViewGroup) app.host.find("indicator", 0);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        // The start button stays hidden while the first page is selected.
        assertFalse(app.host.current().findViewById(R.id.start_Button).isShown());

        pager.setCurrentItem(1);
        // Lets the page change and its listeners run before the dots are read.
        app.host.settle();
        // Dots are identified by their background resource, and dot_f marks the selected page,
        // here the second.
        assertEquals(R.drawable.dot, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.dot_f, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
        app.host.tap("start_Button", 0);

        assertEquals(LoginActivity.class, app.host.current().getClass());
        // The default is false, so this passes only if the welcome flag was actually written to
        // this preferences file.
        assertTrue(app.host.app.getSharedPreferences("xuxukou_config.pref", Context.MODE_PRIVATE)
                .getBoolean("welcome", false));
    }
}

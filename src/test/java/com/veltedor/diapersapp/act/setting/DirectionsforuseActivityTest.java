/*
 * Checks the three-page guide: moving the pager to a page gives only that page's dot the filled
 * drawable.
 */
package com.veltedor.diapersapp.act.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DirectionsforuseActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void dotFollowsTheGuidePage() throws Exception {
        // Opened directly, with no user signed in.
        app.host.open(DirectionsforuseActivity.class.getName());
        ViewPager pager = (ViewPager) app.host.find("viewpage", 0);
        ViewGroup dots = (ViewGroup) app.host.find("indicator", 0);
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(2);
        // Lets the page-change callbacks run before the dots are read.
        app.host.settle();

        // Only the dot of the current page, the third one, uses dot_f.
        int[] expected = {R.drawable.dot, R.drawable.dot, R.drawable.dot_f};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i], shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
        }
    }
}

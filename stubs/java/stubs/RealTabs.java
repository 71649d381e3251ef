package stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Part of the phone stand-in (Host): Robolectric's own TabHost and TabSpec shadows keep tabs
 * apart from their TabWidget, so taps on a tab reach nothing. These empty shadows put the real
 * TabHost and TabSpec back. Registered in robolectric.properties.
 */
public class RealTabs {
    @Implements(TabHost.class)
    public static class TabHostShadow extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecShadow {
    }
}

/*
 * Sets a screen's status bar colour and, on Android 6 and later, switches the status icons between
 * dark and light by changing the decor view's system UI flags; below Lollipop the call changes
 * nothing.
 */
package cn.galridor.common.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the system status bar of a screen.
 */
public class StatusBarUtils {

    /**
     * darkIcons asks for dark status icons on a light colour (Android 6 and later).
     */
    public static void setStatusBar(Activity activity, int color, boolean darkIcons) {
        // Window.setStatusBarColor exists only from API 21, so older systems return with the bar
        // as it was.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The colour shows only when the window is not translucent and draws the system bar
        // background itself, so both flags are set before the colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // The current flags are read first, so other system UI flags stay as they are and only
            // the light-status-bar bit is set or cleared.
            int flags = decor.getSystemUiVisibility();
            if (darkIcons) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }
}

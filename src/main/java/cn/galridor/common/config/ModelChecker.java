package cn.galridor.common.config;

import android.os.Build;

/**
 * Tells whether the app runs on a given maker's device model, such as the maker's own hardware.
 */
public class ModelChecker {
    public static boolean matches(String manufacturer, String model) {
        return manufacturer.equalsIgnoreCase(Build.MANUFACTURER) && model.equalsIgnoreCase(Build.MODEL);
    }
}

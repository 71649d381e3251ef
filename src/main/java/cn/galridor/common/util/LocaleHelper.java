package cn.galridor.common.util;

import android.content.Context;

import java.util.Locale;

/**
 * The language and country the app's resources are shown in, both in lower case (e.g. "zh", "cn").
 */
public class LocaleHelper {
    public static String getLanguage(Context context) {
        return locale(context).getLanguage().toLowerCase(Locale.US);
    }

    public static String getCountry(Context context) {
        return locale(context).getCountry().toLowerCase(Locale.US);
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}

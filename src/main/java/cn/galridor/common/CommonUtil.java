package cn.galridor.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import cn.galridor.common.view.ProgressDialogView;

import java.util.UUID;

public class CommonUtil {
    /**
     * True while a screen scans for sensors itself; the BLE service's own scan waits meanwhile.
     */
    public static boolean scanDisabled = false;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("galridor_common.pref", Context.MODE_PRIVATE);
    }

    public static void saveUserId(Context context, String userId) {
        prefs(context).edit().putString("user_id", userId).apply();
    }

    /**
     * "" when nobody has logged in.
     */
    public static String getUserId(Context context) {
        return prefs(context).getString("user_id", "");
    }

    /**
     * "" marks a logout; login stores a non-empty state.
     */
    public static void saveLoginState(Context context, String state) {
        prefs(context).edit().putString("login_state", state).apply();
    }

    public static String getLoginState(Context context) {
        return prefs(context).getString("login_state", "");
    }

    /**
     * The phone's own id, or one made up once and kept when the system gives none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.equals("")) {
            id = prefs(context).getString("device_id", "");
            if (id.equals("")) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs(context).edit().putString("device_id", id).apply();
            }
        }
        return id;
    }

    public static void showTip(Context context, int iconRes, String text) {
        new ProgressDialogView().showTip((Activity) context, iconRes, text);
    }
}

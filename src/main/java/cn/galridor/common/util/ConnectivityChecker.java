/*
 * Forwards the network and Bluetooth checks to ConnectionUtils and BluetoothUtil, so callers can
 * ask one class about both kinds of state.
 */
package cn.galridor.common.util;

import android.content.Context;

/**
 * Checks the phone's network and Bluetooth state.
 */
public class ConnectivityChecker {

    public static boolean isNetworkAvailable(Context context) {
        return ConnectionUtils.isNetworkAvailable(context);
    }

    public static boolean isBluetoothEnabled(Context context) {
        return BluetoothUtil.isBluetoothEnabled(context);
    }
}

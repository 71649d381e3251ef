/*
 * Callbacks through which BleCommandParser hands decoded device values to its user.
 */
package com.galridor.xuxucorelib.ble;

public interface BleCommandListener {

    void onBatteryLevelReceived(int level);
    void onReadingReceived(int temperature, int humidity);
    void onIdentifierReceived(String hex);
    void onRomVersionReceived(String romVersion);

}

package com.galridor.xuxucorelib.ble;

public interface BleCommandListener {

    void onStatusCode(int status);
    void onSettingsReceived(int period, int packetLength);
    void onIdentifierReceived(String hex);
    void onStringReceived(String str);

}

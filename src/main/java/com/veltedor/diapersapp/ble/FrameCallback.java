/*
 * Receives the values FrameParser decodes from device frames, one method per frame type.
 */
package com.veltedor.diapersapp.ble;

public interface FrameCallback {
    void onBatteryLevelReceived(int level);
    void onReadingReceived(int temperature, int humidity);
    void onRomVersionReceived(String romVersion);
    void onDeviceIdReceived(String deviceId);
}

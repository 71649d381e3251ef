package com.veltedor.diapersapp.ble;

/**
 * Called synchronously on whatever thread runs FrameParser.dispatchFrame.
 */
public interface FrameCallback {
    void onBatteryReceived(int level);
    void onReadingReceived(int temperature, int humidity);
    void onFirmwareVersionReceived(String version);
    void onDeviceIdReceived(String deviceId);
}

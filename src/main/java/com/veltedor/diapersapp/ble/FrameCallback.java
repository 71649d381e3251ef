package com.veltedor.diapersapp.ble;

/**
 * Called synchronously on whatever thread runs FrameParser.dispatchFrame.
 */
public interface FrameCallback {
    void onByteReceived(int v);
    void onPairReceived(int apub, int apri);
    void onCodeReceived(String code);
    void onDeviceIdReceived(String deviceId);
}

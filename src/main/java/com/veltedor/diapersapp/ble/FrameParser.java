/*
 * Decodes byte frames from the device and reports their values to the FrameCallback given to
 * setListener, which must be set before dispatchFrame runs. A 12-byte frame carries a device ID.
 * Other frames start with a length byte, must pass an XOR check, and are routed by the type in
 * bytes[1] to the reading, battery or version callback. The hex helpers convert between bytes and
 * uppercase hex text, which the decoding slices by character position.
 */
package com.veltedor.diapersapp.ble;

public class FrameParser {
    private FrameCallback listener;

    public void setListener(FrameCallback listener) {
        this.listener = listener;
    }

    /**
     * Two hex characters make each byte, high digit first, so "1a" gives 0x1A; an odd last
     * character is dropped, and null or empty input gives null.
     */
    public byte[] hexToBytes(String chars) {
        if (chars == null || chars.equals("")) {
            return null;
        }
        chars = chars.toUpperCase();
        int length = chars.length() / 2;
        char[] hexChars = chars.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexCharValue(hexChars[pos]) << 4 | hexCharValue(hexChars[pos + 1]));
        }
        return d;
    }

    private byte hexCharValue(char hexChar) {
        String hex = "0123456789ABCDEF";
        return (byte) hex.indexOf(hexChar);
    }

    /**
     * Masks each byte with 0xFF so negatives print as two digits, so -1 gives "FF" and 10 gives
     * "0A"; byte n then starts at character 2n, which dispatchFrame's substrings rely on.
     */
    public static String toHexString(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length);
        String sTemp;
        for (int i = 0; i < bytes.length; i++) {
            sTemp = Integer.toHexString(0xFF & bytes[i]);
            if (sTemp.length() < 2)
                sb.append(0);
            sb.append(sTemp.toUpperCase());
        }
        return sb.toString();
    }

    public int hexToInt(String hexStr)
    {
        return Integer.parseInt(hexStr, 16);
    }

    public void dispatchFrame(byte[] bytes) {
        String hexStr = toHexString(bytes);
        if (bytes.length == 12) {
            // A 12-byte frame of all 0xFF is skipped; any other reports the hex text from its
            // eighth character on.
            if (!hexStr.equals("FFFFFFFFFFFFFFFFFFFFFFFF")) {
                listener.onDeviceIdReceived(hexStr.substring(7));
            }
            return;
        }
        if (bytes.length < 2) {
            return;
        }
        // bytes[0] is the frame length; the byte after it holds the XOR checksum
        byte total = bytes[0];
        // A negative length or one with no checksum byte after it is dropped before any indexing.
        if (total < 0 || total >= bytes.length) {
            return;
        }
        byte check = 0;
        // XORs bytes 0 to total-1 and compares the result with bytes[total]; for 03 02 50 51,
        // 03^02^50 = 51, so the frame passes.
        for (int i = 0; i < total; i++) {
            check ^= bytes[i];
        }
        if (check != bytes[total]) {
            return;
        }
        switch (bytes[1]) {
            case 0x01:
                if (bytes.length < 6) {
                    break;
                }
                // Temperature is bytes 2 and 3 and humidity is bytes 4 and 5, each read as an
                // unsigned big-endian 16-bit value, which is why six bytes are required.
                int temperature = hexToInt(hexStr.substring(4, 8));
                int humidity= hexToInt(hexStr.substring(8, 12));
                listener.onReadingReceived(temperature, humidity);
                break;
            case 0x02:
                if (bytes.length < 3) {
                    break;
                }
                // Level is byte 2 read as 0 to 255, so the frame 03 02 50 51 reports 0x50 = 80.
                int level = hexToInt(hexStr.substring(4, 6));
                listener.onBatteryLevelReceived(level);
                break;
            case 0x03:
                if (bytes.length < 4) {
                    break;
                }
                int first = hexToInt(hexStr.substring(4, 6));
                int second = hexToInt(hexStr.substring(6, 8));
                // Joins the two decimal values as text, the minor as two digits, so 0x01 and 0x17
                // give "123" and 0x02 and 0x05 give "205".
                listener.onRomVersionReceived("" + first + (second < 10 ? "0" : "") + second);
                break;
            // Frames of unknown type are dropped without a callback.
            default:
                break;
        }
    }
}

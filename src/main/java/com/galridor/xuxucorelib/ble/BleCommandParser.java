/*
 * Decodes byte frames from a BLE device and reports the values through a BleCommandListener, which
 * must be set before parseFrame runs. A 12-byte frame carries an identifier. Any other frame
 * starts with a length byte, must pass an XOR checksum and is dispatched on its command byte. The
 * hex helpers convert between bytes and upper-case hex text.
 */
package com.galridor.xuxucorelib.ble;

public class BleCommandParser {
    private BleCommandListener listener;
    private byte hexValue(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Each byte is masked to 0–255 and written as two upper-case digits, e.g. -1 gives "FF" and 10
     * gives "0A", so the text is twice as long as the array.
     */
    public static String bytesToHex(byte[] bytes) {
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

    public void setListener(BleCommandListener l) {
        listener = l;
    }

    /**
     * Input is upper-cased so lower-case digits work; a trailing odd character is dropped, e.g.
     * "1a2" gives {0x1A}.
     */
    public byte[] hexToBytes(String source) {
        if (source == null || source.equals("")) {
            return null;
        }
        source = source.toUpperCase();
        int len = source.length() / 2;
        char[] hexChars = source.toCharArray();
        byte[] d = new byte[len];
        for (int i = 0; i < len; i++) {
            int pos = i * 2;
            d[i] = (byte) (hexValue(hexChars[pos]) << 4 | hexValue(hexChars[pos + 1]));
        }
        return d;
    }

    public int parseHexInt(String hexString) {
        return Integer.parseInt(hexString, 16);
    }

    public void parseFrame(byte[] frame) {
        String strFrame = bytesToHex(frame);

        if (frame.length == 12) {
            if (!strFrame.equals("FFFFFFFFFFFFFFFFFFFFFFFF")) {
                // substring(7) keeps the last 17 of the 24 hex digits; a frame of all FF bytes is
                // ignored.
                listener.onIdentifierReceived(strFrame.substring(7));
            }
        } else {
            if (frame.length < 2) {
                return;
            }
            // frame[0] is the index of the checksum byte, and the XOR of bytes 0 to length-1 must
            // equal it. Example {0x03,0x02,0x50,0x51}: 03^02^50 = 51, so the frame passes, and as
            // command 0x02 it reports level 0x50 = 80.
            int length = frame[0];
            if (length < 0 || length >= frame.length) {
                return;
            }
            int checkSum = 0;
            for (int i = 0; i < length; i++) {
                checkSum = checkSum ^ frame[i];
            }
            if (!(checkSum == frame[length])) {
                return;
            }

            switch (frame[1]) {
                case 0x01:
                    if (strFrame.length() < 12) {
                        break;
                    }
                    // Hex offsets 4–8 and 8–12 are bytes 2–3 and 4–5, each read as an unsigned
                    // big-endian 16-bit value.
                    int temperature = parseHexInt(strFrame.substring(4, 8));
                    int humidity = parseHexInt(strFrame.substring(8, 12));
                    listener.onReadingReceived(temperature, humidity);
                    break;

                case 0x02:
                    if (strFrame.length() < 6) {
                        break;
                    }
                    int level = parseHexInt(strFrame.substring(4, 6));
                    listener.onBatteryLevelReceived(level);
                    break;

                case 0x03:
                    if (strFrame.length() < 8) {
                        break;
                    }
                    int major = parseHexInt(strFrame.substring(4, 6));
                    int minor = parseHexInt(strFrame.substring(6, 8));
                    // Major and minor are joined as decimal text, e.g. 1 and 5 give "15".
                    listener.onRomVersionReceived(major + "" + minor);
                    break;

                default:
                    break;
            }
        }
    }
}

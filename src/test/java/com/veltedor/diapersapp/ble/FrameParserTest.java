/*
 * Feeds byte frames straight to FrameParser.dispatchFrame and logs each listener callback as a
 * short line in got, then compares the whole log at once. Three well-formed frames must give a
 * reading, a battery level and a firmware version in the order sent. The four damaged frames after
 * them must give nothing: one has a wrong checksum, one a changed value, one a length past its end
 * and one a negative first byte.
 */
package com.veltedor.diapersapp.ble;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FrameParserTest {
    /**
     * Each callback adds one line, so the final toString check catches a missing, extra or
     * reordered callback alike.
     */
    private final List<String> got = new ArrayList<>();

    /**
     * Each of the four callbacks writes its own prefix, so the expected string shows which one
     * fired and with which arguments.
     */
    private FrameParser parser() {
        FrameParser parser = new FrameParser();
        parser.setListener(new FrameCallback() {
            @Override
            public void onBatteryLevelReceived(int v) {
                got.add("battery " + v);
            }

            @Override
            public void onReadingReceived(int temperature, int humidity) {
                got.add("reading " + temperature + " " + humidity);
            }

            @Override
            public void onRomVersionReceived(String code) {
                got.add("firmware " + code);
            }

            @Override
            public void onDeviceIdReceived(String deviceId) {
                got.add("id " + deviceId);
            }
        });
        return parser;
    }

    @Test
    public void framesAreReadAndABadChecksumOrLengthIsDropped() {
        FrameParser parser = parser();
        parser.dispatchFrame(new byte[]{6, 1, 0x01, 0x6D, 0x02, 0x08, 0x61});
        parser.dispatchFrame(new byte[]{3, 2, 80, 0x51});
        parser.dispatchFrame(new byte[]{4, 3, 2, 5, 0});                      // firmware 2.05
        parser.dispatchFrame(new byte[]{6, 1, 0x01, 0x6D, 0x02, 0x08, 0x60}); // checksum off by one bit
        parser.dispatchFrame(new byte[]{3, 2, 81, 0x51});                     // a value changed on the way
        parser.dispatchFrame(new byte[]{4, 2, 80, 0x51});                     // length past the frame
        parser.dispatchFrame(new byte[]{-1, 2, 80, 0x51});
        // The expected list holds exactly three entries, so a callback from any of the last four
        // frames would lengthen the string and fail the test.
        assertEquals("[reading 365 520, battery 80, firmware 205]", got.toString());
    }
}

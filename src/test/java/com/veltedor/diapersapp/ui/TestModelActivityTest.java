package com.veltedor.diapersapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.veltedor.diapersapp.AppRunner;
import com.veltedor.diapersapp.ble.BLEService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestModelActivityTest {
    @Rule
    public AppRunner app = new AppRunner();

    @Test
    public void readingsGoToTheLogFileBetweenStartAndEnd() throws Exception {
        app.newUser("ann@example.com");
        app.host.perform("sensor 365 420");
        assertTrue(app.linked());

        app.host.open(TestModelActivity.class.getName());
        app.host.type("brand_et", "Acme");
        app.host.type("fileName_et", "run1");
        app.host.tap("save_bt", 0);
        app.host.tap("start_bt", 0);
        app.host.waitFor(6);
        app.host.tap("end_bt", 0);
        // The file is read right after end and compared with a second read six seconds later, so
        // any line written after end fails the test.
        List<String> lines = Files.readAllLines(new File(BLEService.dataFile).toPath());
        app.host.waitFor(6);

        assertEquals(lines, Files.readAllLines(new File(BLEService.dataFile).toPath()));
        assertEquals("测试时间：", lines.get(0));
        assertEquals("品牌：Acme", lines.get(2));
        // More than 16 lines means at least one reading follows the header block.
        assertTrue(lines.size() > 16);
        for (String reading : lines.subList(16, lines.size())) {
            assertTrue(reading, reading.endsWith(" 365 420"));
        }
    }
}

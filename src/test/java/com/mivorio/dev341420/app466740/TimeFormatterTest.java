/*
 * Checks TimeFormatter's clock-style durations (m:ss below an hour, h:mm:ss from an hour) and its
 * download-progress strings against Android's own file-size formatting.
 */
package com.mivorio.dev341420.app466740;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.text.format.Formatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatterTest {

    @Test
    public void timesUnderAnHourShowMinutesAndSeconds() {
        assertEquals("0:00", TimeFormatter.formatMillis(0));
        // Negative times are clamped to zero rather than shown with a sign.
        assertEquals("0:00", TimeFormatter.formatMillis(-5000));
        // 3599999 ms is 59 min 59.999 s; the expected 59:59 shows that the fraction is dropped,
        // not rounded up to 1:00:00.
        assertEquals("59:59", TimeFormatter.formatMillis(3599999));
    }

    @Test
    public void timesFromAnHourShowHours() {
        assertEquals("1:00:00", TimeFormatter.formatMillis(3600000));
        // 3725 s is 1 h, 2 min and 5 s, with the minutes and seconds padded to two digits.
        assertEquals("1:02:05", TimeFormatter.formatSeconds(3725));
    }

    @Test
    public void downloadProgressIsShownInReadableSizesAndKilobytes() {
        Context context = RuntimeEnvironment.getApplication();
        // The expected sizes come from the platform Formatter under the same context, so the test
        // does not depend on the locale's number or unit text.
        String done = Formatter.formatFileSize(context, 512000);
        String total = Formatter.formatFileSize(context, 2048000);

        assertEquals("Downloading " + done + " of " + total, TimeFormatter.formatProgress(context, 512000, 2048000,
                context.getString(R.string.downloading_x_of_y_bytesize)));
        assertEquals("Downloading " + done, TimeFormatter.formatBytes(context, 512000,
                context.getString(R.string.downloading_x_bytesize)));
        // 512000 / 1024 = 500, so a kilobyte here is 1024 bytes.
        assertEquals(500, TimeFormatter.toKilobytes(512000));
    }
}

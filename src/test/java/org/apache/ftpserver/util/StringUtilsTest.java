/*
 * Checks StringUtils' size formatting and path shortening against fixed inputs; each assertion
 * stands alone, with no shared state.
 */
package org.apache.ftpserver.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void filesizeTakesTheLargestUnitBelow1024() {
        assertArrayEquals(new String[] { "0", "B" }, StringUtils.filesize(0));
        assertArrayEquals(new String[] { "1023", "B" }, StringUtils.filesize(1023));
        // 1536 / 1024 = 1.5, so the unit is KB with one decimal, while whole byte counts such as 0
        // and 1023 carry no decimal.
        assertArrayEquals(new String[] { "1.5", "KB" }, StringUtils.filesize(1536));
        assertArrayEquals(new String[] { "5.0", "MB" }, StringUtils.filesize(5L << 20));
        // 2 << 50 is 2048 TB: TB is the largest unit here, so the number may go past 1024.
        assertArrayEquals(new String[] { "2048.0", "TB" }, StringUtils.filesize(2L << 50));
    }

    @Test
    public void shortNamesKeepThePathsEnd() {
        assertEquals("b.txt", StringUtils.getShortName("/a/b.txt"));
        assertNull(StringUtils.getShortName(null));
        // The path is exactly 13 characters, so it is kept whole.
        assertEquals("/sdcard/a.apk", StringUtils.getShortName("/sdcard/a.apk", 13));
        // The 20-character path becomes three dots plus its last 10 characters, which gives 13 in
        // total.
        assertEquals("...ng/app.apk", StringUtils.getShortName("/sdcard/long/app.apk", 13));
    }
}

/*
 * Checks DebugLog's static switch. While it is on, both log and logErr write INFO entries reading
 * "[INFO tag] message" and skip an empty tag or a null message; once it is switched off, nothing
 * more is written. The finally block turns the switch back on so that other tests see it on.
 */
package com.dalronex.component.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {

    @Test
    public void writesAtInfoLevelUntilSwitchedOff() {
        try {
            DebugLog.log("T", "a");
            // The entry is filed under tag "T", while its text names "type".
            DebugLog.logErr("T", "type", "b");
            DebugLog.log("", "dropped");
            DebugLog.logErr("T", null);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("T");
            assertEquals(2, logs.size());
            assertEquals(Log.INFO, logs.get(0).type);
            assertEquals("[INFO T] a", logs.get(0).msg);
            assertEquals(Log.INFO, logs.get(1).type);
            assertEquals("[INFO type] b", logs.get(1).msg);
            assertTrue(ShadowLog.getLogsForTag("").isEmpty());

            DebugLog.setIsDebug(false);
            DebugLog.log("T", "c");
            DebugLog.logErr("T", "d");
            assertEquals(2, ShadowLog.getLogsForTag("T").size());
        } finally {
            DebugLog.setIsDebug(true);
        }
    }
}

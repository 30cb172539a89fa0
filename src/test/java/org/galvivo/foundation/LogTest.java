/*
 * Sets each of the five log levels in turn and checks which of one error, warning, debug and info
 * call reach Robolectric's log. Each level passes its own severity and all above it, with the
 * format arguments applied and a bracketed severity prefix.
 */
package org.galvivo.foundation;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    private static List<String> logAtLevel(int level) {
        // Clearing first keeps messages logged at the previous level out of this level's list.
        ShadowLog.clear();
        Log.setLevel(level);
        Log.e("T", "e");
        Log.w("T", "w %d", 1);
        Log.d("T", "d");
        Log.i("T", "i %s", "x");
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void levelsGateMessages() {
        assertEquals(List.of(), logAtLevel(Log.LEVEL_DISABLED));
        assertEquals(List.of("[Error] e"), logAtLevel(Log.LEVEL_ERRORS_ONLY));
        assertEquals(List.of("[Error] e", "[Warning] w 1"), logAtLevel(Log.LEVEL_ERRORS_AND_WARNINGS));
        assertEquals(List.of("[Error] e", "[Warning] w 1", "[Debug] d"), logAtLevel(Log.LEVEL_DEBUG));
        assertEquals(List.of("[Error] e", "[Warning] w 1", "[Debug] d", "[Info] i x"), logAtLevel(Log.LEVEL_INFO));
        // Puts the static level back to errors-only, the same value LaunchedApp.launch resets it
        // to.
        Log.setLevel(Log.LEVEL_ERRORS_ONLY);
    }
}

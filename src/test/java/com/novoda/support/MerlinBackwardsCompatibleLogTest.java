/*
 * Checks under Robolectric that the single MerlinBackwardsCompatibleLog instance writes all eight
 * LogHandle calls to the Android log under the tag "Merlin". Each call goes out at its own level
 * and carries a throwable only when one is given.
 */
package com.novoda.support;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MerlinBackwardsCompatibleLogTest {

    @Test
    public void writesEachLevelUnderMerlinTag() {
        Logger.LogHandle log = MerlinBackwardsCompatibleLog.getInstance();
        Throwable cause = new IllegalStateException("offline");
        log.v("v");
        log.i("i");
        log.d("d");
        log.d(cause, "dt");
        log.w("w");
        log.w(cause, "wt");
        log.e("e");
        log.e(cause, "et");

        // Each entry is flattened to level, message and the throwable's message. Log.VERBOSE is 2,
        // so the first entry reads "2v null", where "null" means no throwable was attached. "dt
        // offline" proves that both the text and the cause arrived. The expected order is the call
        // order.
        assertEquals(List.of(Log.VERBOSE + "v null", Log.INFO + "i null", Log.DEBUG + "d null", Log.DEBUG + "dt offline",
                        Log.WARN + "w null", Log.WARN + "wt offline", Log.ERROR + "e null", Log.ERROR + "et offline"),
                ShadowLog.getLogsForTag("Merlin").stream()
                        .map(item -> item.type + item.msg + " " + (item.throwable == null ? null : item.throwable.getMessage()))
                        .collect(Collectors.toList()));
    }
}

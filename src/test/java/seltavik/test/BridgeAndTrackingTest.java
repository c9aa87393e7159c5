/*
 * Runs MainActivity under Robolectric and checks its Adjust set-up, the JavaScript bridge named
 * "Android" and the AppRate prompt. A verbose logger installed before each test makes the Adjust
 * SDK's decisions readable under the tag "Adjust", and the assertions compare those lines. The
 * BuildConfig token is rejected as malformed, so every later Adjust call logs that Adjust is not
 * initialized. launch() and web() are borrowed from MainActivityTest.
 */
package seltavik.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;

import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.Logger;

import hotchemi.android.rate.AppRate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class BridgeAndTrackingTest {

    @Before
    public void showAdjustLog() {
        // The SDK says nothing in production; this logger lets it tell what it does with each call.
        AdjustFactory.setLogger(new Logger() {
            @Override
            public void setLogLevel(LogLevel logLevel, boolean isProductionEnvironment) {
                // Whatever level the SDK asks for, verbose and non-production are forced, so its
                // warnings about the config reach ShadowLog.
                super.setLogLevel(LogLevel.VERBOSE, false);
            }
        });
        // Cleared after the logger is in place, so each test starts with no Adjust lines.
        ShadowLog.clear();
    }

    /**
     * Keeps only the message text, in log order; levels are ignored.
     */
    private static List<String> adjustLog() {
        return ShadowLog.getLogsForTag("Adjust").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void adjustSetUpWithBuildConfigTokenAndTracksLifecycle() {
        // create() alone runs the Adjust set-up. The BuildConfig token is refused, so Adjust stays
        // uninitialized for the rest of the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(List.of("Malformed App Token '" + BuildConfig.adjustAppID + "'", "AdjustConfig not initialized correctly"),
                adjustLog());

        ShadowLog.clear();
        // Clearing first keeps the set-up lines out of the count for the resume path.
        controller.start().resume();
        // Once from MainActivity.onResume, once from the AdjustLifecycleCallbacks it registered.
        assertEquals(List.of("Adjust not initialized correctly", "Adjust not initialized correctly"), adjustLog());
    }

    @Test
    public void bridgeShowsToastRateDialogAndTracksEvents() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        // The bridge is fetched by the name the page uses, so this also checks how it was
        // registered.
        WebAppInterface bridge = (WebAppInterface) MainActivityTest.web(activity).getJavascriptInterface("Android");

        bridge.showToast("Welcome back");
        assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());

        bridge.showAppRate();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowLog.clear();
        // The WebView finds a bridge method by name and argument count and hands the page's number
        // only to a primitive parameter; an object parameter gets null.
        Method track = Arrays.stream(WebAppInterface.class.getMethods())
                .filter(method -> method.getName().equals("trackInAdjust")).findFirst().get();
        // Whichever parameter type trackInAdjust has, the expected log is the same two lines: the
        // amount is refused, and the event still reaches an uninitialized Adjust.
        track.invoke(bridge, "abc123", track.getParameterTypes()[1].isPrimitive() ? -1.0 : null);
        assertEquals(List.of("Invalid amount -1.00000", "Adjust not initialized correctly"), adjustLog());
        ShadowLog.clear();
        // Zero passes the amount check, so only the not-initialized line appears.
        bridge.trackInAdjust("abc123", 0);
        assertEquals(List.of("Adjust not initialized correctly"), adjustLog());
    }

    @Test
    public void appRateCountsLaunchesAndLogsButtonClick() {
        // Resets AppRate's stored launch count and dates, so launches from earlier tests don't
        // count.
        AppRate.with(RuntimeEnvironment.getApplication()).clearSettingsParam();
        MainActivityTest.launch();
        MainActivityTest.launch();
        // Two launches are not enough for the dialog; the third launch below makes it due.
        assertFalse(AppRate.with(RuntimeEnvironment.getApplication()).shouldShowRateDialog());
        MainActivity activity = MainActivityTest.launch();
        assertTrue(AppRate.with(activity).shouldShowRateDialog());

        AppRate.with(activity).showRateDialog(activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog delivers button clicks through a Handler message, so the main looper is idled
        // before checking. The click should log its which value, -3 for BUTTON_NEUTRAL, at debug
        // level under MainActivity's class name.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag(MainActivity.class.getName()).stream()
                .anyMatch(item -> item.type == Log.DEBUG && item.msg.equals(Integer.toString(DialogInterface.BUTTON_NEUTRAL))));
    }
}

/*
 * Drives MainActivity under Robolectric through launch, permissions, page loading, the toolbar,
 * the home menu item, network loss, fullscreen video, back presses and the file chooser. Results
 * are read mostly from the shadow WebView and the shadow activity. HOME, launch() and web() are
 * shared with the other test classes in this package.
 */
package seltavik.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Tests compare the home URL exactly, so any change to how MainActivity builds it must be
     * matched here.
     */
    static final String HOME = "https://www.gaming-app.example?deviceType=MOBILE";

    /** Launches MainActivity and takes the permission request that it starts first. */
    static MainActivity launch() {
        // setupActivity takes the activity through create, start and resume and makes it visible.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Discards the permission request started at launch, so callers see only the next activity
        // their test causes.
        shadowOf(activity).getNextStartedActivity();
        return activity;
    }

    static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.browser));
    }

    @Test
    public void startFromLauncherLoadsHomePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Using the manifest's launcher intent also proves MainActivity is the launch entry; the
        // cast below fails otherwise.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> start = Class.forName(launcher.getComponent().getClassName());
        MainActivity activity = (MainActivity) Robolectric.buildActivity(start.asSubclass(Activity.class), launcher).setup().get();
        WebView webView = activity.findViewById(R.id.browser);
        System.out.println("MainActivity loads " + shadowOf(webView).getLastLoadedUrl());

        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getDomStorageEnabled());
        assertTrue(shadowOf(webView).getJavascriptInterface("Android") instanceof WebAppInterface);
        assertEquals(View.GONE, activity.findViewById(R.id.reconnectLayout).getVisibility());
        assertNotNull(activity.getSupportActionBar());
        // The action bar exists but shows no title, because DISPLAY_SHOW_TITLE is masked out of
        // its options.
        assertEquals(0, activity.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Test
    public void asksOnlyForThePermissionsItLacks() {
        Application app = RuntimeEnvironment.getApplication();
        // With CAMERA already granted, only the two storage permissions must be requested, in this
        // order.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        Intent request = shadowOf(activity).getNextStartedActivity();
        // Robolectric records the permission request as a started activity whose names travel in
        // this extra.
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
    }

    @Test
    public void pageHiddenWhileLoadingAndToolbarOnlyOnAlchemyOrGamblingCommission() {
        MainActivity activity = launch();
        WebView webView = activity.findViewById(R.id.browser);
        View toolbar = activity.findViewById(R.id.toolbar);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // This ALCHEMY URL shows the toolbar and keeps the page invisible until onPageFinished.
        client.onPageStarted(webView, "https://games.example/ALCHEMY/slot", null);
        assertEquals(View.INVISIBLE, webView.getVisibility());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        client.onPageFinished(webView, "https://games.example/ALCHEMY/slot");
        assertEquals(View.VISIBLE, webView.getVisibility());

        client.onPageStarted(webView, "https://www.gamblingcommission.gov.uk/", null);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        client.onPageStarted(webView, HOME, null);
        // The home page hides the toolbar with GONE, not INVISIBLE.
        assertEquals(View.GONE, toolbar.getVisibility());
    }

    @Test
    public void homeButtonLoadsHomePage() {
        MainActivity activity = launch();
        ShadowWebView webView = web(activity);
        ((WebView) activity.findViewById(R.id.browser)).loadUrl("https://www.gaming-app.example/vip?deviceType=MOBILE");

        // clickMenuItem returns true only when the item was handled; the page then loaded is
        // exactly HOME.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.homeButton));
        assertEquals(HOME, webView.getLastLoadedUrl());
    }

    /**
     * Sets the active network on the shadow ConnectivityManager and broadcasts CONNECTIVITY_ACTION
     * as the system would. It then idles the main looper so registered receivers run before the
     * caller asserts.
     */
    private static void setNetwork(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                null, ConnectivityManager.TYPE_WIFI, 0, true, state));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offlineShowsNoticeAndOnlineReloadsHome() {
        // Built through a controller so the test can pause and resume the activity later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        WebView webView = activity.findViewById(R.id.browser);
        View notice = activity.findViewById(R.id.reconnectLayout);
        webView.loadUrl("https://www.gaming-app.example/casino?deviceType=MOBILE");

        setNetwork(false);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        // A page finishing while offline must not reveal the WebView again.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, HOME);
        assertEquals(View.GONE, webView.getVisibility());

        setNetwork(true);
        assertEquals(View.GONE, notice.getVisibility());
        // Reconnecting drops the page that was open and loads HOME.
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());

        controller.pause();
        setNetwork(false);
        // A change that arrives while paused is not shown; the notice appears only once the
        // activity resumes.
        assertEquals(View.GONE, notice.getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, notice.getVisibility());
    }

    @Test
    public void fullscreenVideoFillsScreenAndHidingRestoresPage() {
        MainActivity activity = launch();
        WebChromeClient chrome = web(activity).getWebChromeClient();
        View page = activity.findViewById(R.id.rootView);
        List<String> hidden = new ArrayList<>();
        View video = new View(activity);
        View second = new View(activity);

        // The first custom view replaces the page: it gains a parent and rootView loses its own.
        chrome.onShowCustomView(video, () -> hidden.add("video"));
        assertNotNull(video.getParent());
        assertNull(page.getParent());
        // A second view while one is showing is refused: it is not attached and its callback fires
        // at once.
        chrome.onShowCustomView(second, () -> hidden.add("second"));
        assertNull(second.getParent());
        assertEquals(List.of("second"), hidden);

        // Hiding runs the first view's callback and puts the same rootView object back, visible.
        chrome.onHideCustomView();
        assertEquals(List.of("second", "video"), hidden);
        assertSame(page, activity.findViewById(R.id.rootView));
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    @Test
    public void backLeavesFullscreenThenGoesBackThenCloses() {
        MainActivity activity = launch();
        ShadowWebView webView = web(activity);
        View video = new View(activity);
        // Back presses are handled in order: fullscreen first, then WebView history, then closing
        // the activity.
        webView.getWebChromeClient().onShowCustomView(video, () -> { });

        activity.onBackPressed();
        assertNull(video.getParent());
        assertNotNull(activity.findViewById(R.id.browser));

        // ShadowWebView's canGoBack answer is set by hand, and getGoBackInvocations counts the
        // calls.
        webView.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, webView.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        webView.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileChooserHandsPickedFileToPage() throws Exception {
        // sProviderInstance is WebViewFactory's cached provider. FileChooserParams.parseResult
        // asks that provider's Statics to read a chooser result, so setting the field routes that
        // call to the proxy below.
        Field provider = WebViewFactory.class.getDeclaredField("sProviderInstance");
        provider.setAccessible(true);
        // Stands in for the phone's WebView, which reads the picked file out of the result.
        Object statics = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> (int) args[0] == Activity.RESULT_OK && args[1] != null
                        ? new Uri[] {((Intent) args[1]).getData()} : null);
        // Every provider method returns the Statics proxy, which is all getStatics() needs.
        provider.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {WebViewFactoryProvider.class},
                (proxy, method, args) -> statics));
        try {
            MainActivity activity = launch();
            WebChromeClient chrome = web(activity).getWebChromeClient();
            Intent chooser = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            List<Uri[]> received = new ArrayList<>();
            ValueCallback<Uri[]> page = received::add;
            Uri picked = Uri.parse("content://media/picked.png");

            // true means the chooser was taken on; the activity then starts the params'
            // createIntent() unchanged, for a result.
            assertTrue(chrome.onShowFileChooser(null, page, new Params(chooser)));
            assertSame(chooser, shadowOf(activity).getNextStartedActivityForResult().intent);
            // receiveResult delivers the result to the activity as the answer to that started
            // intent.
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
            assertArrayEquals(new Uri[] {picked}, received.get(0));

            chrome.onShowFileChooser(null, page, new Params(chooser));
            shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
            // A cancel still answers the page, with null, so the callback gets a second entry.
            assertNull(received.get(1));
        } finally {
            // Clearing the cached provider in finally restores the state for later tests, even
            // when an assertion fails.
            provider.set(null, null);
        }
    }

    /** What the page asks the chooser for. */
    static class Params extends WebChromeClient.FileChooserParams {
        private final Intent intent;

        Params(Intent intent) {
            this.intent = intent;
        }

        /**
         * Only createIntent's intent is checked by the test; the other answers are fixed to
         * opening a single image.
         */
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return null; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return intent; }
    }
}

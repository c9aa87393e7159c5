/*
 * Checks how links enter and leave the app. open() sends a VIEW link to whichever activity the
 * manifest resolves for it, follows the intent that activity starts into MainActivity, and reports
 * the URL loaded there. The second test drives the WebViewClient directly to see which URLs stay
 * in the WebView and which go to other apps.
 */
package seltavik.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    /** Sends a VIEW link to the app as the phone would and returns the URL MainActivity loads. */
    private static String open(String link) throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager tests the manifest's intent filter as well as the
        // dispatching class.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        Class<? extends Activity> type = Class.forName(handler.activityInfo.name).asSubclass(Activity.class);
        Activity dispatcher = Robolectric.buildActivity(type, view).setup().get();
        // The dispatcher must finish after forwarding, leaving no screen of its own.
        assertTrue(dispatcher.isFinishing());
        Intent started = shadowOf(dispatcher).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        return MainActivityTest.web(activity).getLastLoadedUrl();
    }

    @Test
    public void deepLinkOpensAllowedPathElseHome() throws Exception {
        // An allowed path is loaded on the site with deviceType=MOBILE appended, while an unknown
        // path falls back to the home page.
        assertEquals("https://www.gaming-app.example/casino/slots?deviceType=MOBILE",
                open("https://www.gaming-app.example/casino/slots"));
        assertEquals(MainActivityTest.HOME, open("https://www.gaming-app.example/unknown"));
    }

    private static WebResourceRequest request(String url) {
        // Every method of this proxy returns the parsed URI, so only getUrl() gives a usable
        // answer.
        return (WebResourceRequest) Proxy.newProxyInstance(LinksTest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void safeHostsStayInWebViewOtherLinksOpenOutside() {
        MainActivity activity = MainActivityTest.launch();
        WebView webView = activity.findViewById(R.id.browser);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // false means the WebView loads the URL itself. Both overloads, string and request, are
        // exercised, and no activity may be started for these hosts.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://slingo-assets.realisticgames.co.uk/game"));
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://mobile3.gameassists.co.uk/play")));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // true means the app took the link itself: web links become ACTION_VIEW, tel: becomes
        // ACTION_DIAL and mailto: becomes ACTION_SENDTO.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://www.example.org/")));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:+441234567890"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:help@gaming-app.example")));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());

        // A link that no installed app takes is not opened, and the app goes on.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException. Getting true back shows the exception does not escape the
        // client.
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=seltavik.test"));
    }
}

/*
 * Serves the app's remote config through a custom https handler and checks what UrlEvaluator holds
 * afterwards. serve() sets the body, and startAndWait() launches MainActivity and waits for the
 * background read. restore() then puts back the lists captured when the test object was built, so
 * later tests see the original deep-link paths and safe hosts.
 */
package seltavik.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConfigJsonReaderTest {

    /** What this test serves as the site's config file; null: the site can't be reached. */
    private static volatile String served;
    /**
     * URL.setURLStreamHandlerFactory may be called only once per JVM, and a second call throws an
     * Error. This flag stops serve() from installing the factory twice.
     */
    private static boolean installed;

    /**
     * Captured when the test object is built, before any test changes the lists, for restore() to
     * use.
     */
    private final List<String> deepLinks = UrlEvaluator.getInstance().mDeepLinkPaths;
    private final ArrayList<String> safeHosts = UrlEvaluator.getInstance().mRedirectPaths;

    private static void serve(String config) {
        served = config;
        if (!installed) {
            installed = true;
            // Returning null for other protocols leaves them to the JDK's own handlers; only https
            // is intercepted.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    String body = served;
                    // Only the exact config URL built from BuildConfig.hostName answers. Any other
                    // https request, or any request while served is null, fails like an
                    // unreachable site.
                    if (body == null || !url.toString().equals(BuildConfig.hostName + "/files/config/android/redirects/config.json")) {
                        throw new IOException("unreachable: " + url);
                    }
                    return new URLConnection(url) {
                        @Override public void connect() { }
                        @Override public InputStream getInputStream() { return new ByteArrayInputStream(body.getBytes()); }
                    };
                }
            });
        }
    }

    /** Starts the app, which reads the config in the background, and waits for that read. */
    private static void startAndWait() throws InterruptedException {
        MainActivityTest.launch();
        CountDownLatch done = new CountDownLatch(1);
        // Tasks on SERIAL_EXECUTOR run one at a time in order, so this countdown runs after any
        // task queued before it. The 10-second limit fails the test rather than hanging it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @After
    public void restore() {
        served = null;
        UrlEvaluator.getInstance().SetDeepLinks(new ArrayList<>(deepLinks));
        UrlEvaluator.getInstance().SetRedirectUrls(safeHosts);
    }

    @Test
    public void remoteConfigReplacesListsAndBadFileLeavesThem() throws Exception {
        // A valid config replaces both lists with exactly these entries, so "casino" is no longer
        // allowed.
        serve("{\"deepLinkPaths\":[{\"link\":\"bingo\"}],\"safeHosts\":[{\"host\":\"games.partner\"}]}");
        startAndWait();
        UrlEvaluator evaluator = UrlEvaluator.getInstance();
        assertTrue(evaluator.isDeepLinkPathAllowed("bingo"));
        assertFalse(evaluator.isDeepLinkPathAllowed("casino"));
        // The host is accepted even though the safe host "games.partner" is only a part of it.
        assertTrue(evaluator.isWhiteListedURL("cdn.games.partner.example"));
        assertFalse(evaluator.isWhiteListedURL("slingo-assets.realisticgames.co.uk"));

        // Truncated JSON makes the read fail, and the lists from the previous config stay, so
        // "bingo" is still allowed.
        serve("{\"deepLinkPaths\":[{\"link\":\"casino\"}");
        startAndWait();
        assertTrue(evaluator.isDeepLinkPathAllowed("bingo"));
        assertFalse(evaluator.isDeepLinkPathAllowed("casino"));
    }
}

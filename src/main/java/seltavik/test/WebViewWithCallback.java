package seltavik.test;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Every page is hidden when loading starts and shown when it finishes, unless
 * setIsAllowToShow(false) keeps it hidden.
 */
public class WebViewWithCallback extends WebViewClient {
    private Toolbar mToolbar;
    private boolean mIsAllowedToShow = true;
    private MainActivity mMainActivity;

    public WebViewWithCallback(Toolbar toolbar, MainActivity mainPage) {
        this.mToolbar = toolbar;
        this.mMainActivity = mainPage;
    }

    // onPageStarted is called only when a new page is loaded.
    @Override
    public void onPageStarted(WebView webview, String url, Bitmap favicon) {
        webview.setVisibility(View.INVISIBLE); // Hide the page until we know what we want to do.

        // Lowercased so these substring checks ignore case. They match anywhere in the URL, not
        // only the host.
        String lowercaseUrl = url.toLowerCase();

        if (lowercaseUrl.contains("/alchemy/") || lowercaseUrl.contains("gamblingcommission")) {
            mToolbar.setVisibility(View.VISIBLE);
        } else {
            mToolbar.setVisibility(View.GONE); // Hide the toolbar by default.
        }
    }

    // onPageFinished is called only when a new page has finished being loaded.
    @Override
    public void onPageFinished(WebView webview, String url) {
        super.onPageFinished(webview, url);

        // When false, the page stays invisible after loading, because onPageStarted already hid
        // it.
        if(mIsAllowedToShow)
            webview.setVisibility(View.VISIBLE);
    }

    /**
     * Pre-N callback. Both overloads route to handleUri, so behaviour matches on all API levels.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Uri uri = Uri.parse(url);
        return handleUri(uri);
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        return handleUri(uri);
    }

    // Whitelisted hosts stay in the WebView; everything else is handed to an external app
    // when one is installed.
    private boolean handleUri(Uri uri) {
        String scheme = uri.getScheme().trim();
        String host = uri.getHost();
        boolean isTelephone = scheme.equals("tel");
        boolean isMail = scheme.equals("mailto");
        boolean isWhiteListedExternalPage = UrlEvaluator.getInstance().isWhiteListedURL(host);

        // tel and mailto links always leave the app, even when their host is listed.
        if(isMail || isTelephone || (!isWhiteListedExternalPage))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            // ACTION_DIAL only prefills the dialer and places no call. ACTION_SENDTO opens a mail
            // composer.
            if (isTelephone) {
                intent = new Intent(Intent.ACTION_DIAL, uri);
            } else if (isMail) {
                intent = new Intent(Intent.ACTION_SENDTO, uri);
            }

            try {
                mMainActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No installed app takes this link, so it is not opened.
            }
            return true;
        }
        else{
            return false;
        }
    }

    public void setIsAllowToShow(boolean isAllowToShow) {
        mIsAllowedToShow = isAllowToShow;
    }
}

/*
 * Hosts the app's website in a WebView, loading the build's host URL with an optional allowed
 * deep-link path and a device-type query. onCreate starts the config download and wires the
 * WebView and chrome clients. It then sets up the toolbar, Adjust attribution, the rating prompt,
 * Merlin connectivity callbacks, the WebView itself and the permission request, in that order.
 * Connectivity changes toggle a reconnect layout and, after a disconnection, reload the home URL
 * when the network returns. Page file uploads go through a system chooser and come back through
 * onActivityResult to whichever pending callback matches the device's API level.
 */
package seltavik.test;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TableLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.novoda.merlin.Merlin;
import com.novoda.merlin.NetworkStatus;
import com.novoda.merlin.registerable.bind.Bindable;
import com.novoda.merlin.registerable.connection.Connectable;
import com.novoda.merlin.registerable.disconnection.Disconnectable;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements Connectable, Disconnectable, Bindable {

    FullscreenWebChromeClient mChromeClient;
    private WebViewWithCallback mWebViewCallback;
    /**
     * Pending upload callbacks: this plain Uri one serves the openFileChooser variants and the
     * Uri[] one below serves onShowFileChooser. Each is held until onActivityResult answers and
     * clears it.
     */
    private ValueCallback<Uri> mUploadRequest;
    private ValueCallback<Uri[]> mUploadRequestLollipop;
    private TableLayout mReconnectLayout;
    private Toolbar mToolbar;
    private WebView mWebview;
    private Merlin mMerlin;
    /**
     * Stays empty until Adjust reports a tracker name with a colon, so the home URL carries no
     * campaign parameters before that.
     */
    private String mCampaignString = "";
    private static final int FILE_CHOOSER_RESULT_CODE = 1;
    private static final String IMAGE_TYPE_FILTER = "image/*";
    private void setupAppRate()
    {
        // monitor records this launch; the settings are zero install days, three launches and a
        // remind interval of 2. The click listener only logs which button was pressed.
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(3)
                .setRemindInterval(2)
                .setShowLaterButton(true)
                .setDebug(true)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {
                        Log.d(MainActivity.class.getName(), Integer.toString(which));
                    }
                })
                .monitor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ConfigJsonReader configJsonReader =new ConfigJsonReader();
        // The download runs on a background thread, so onCreate carries on without waiting for
        // UrlEvaluator's lists.
        configJsonReader.execute();

        mReconnectLayout = (TableLayout) findViewById(R.id.reconnectLayout);
        mReconnectLayout.setVisibility(View.GONE);
        mWebview = (WebView) findViewById(R.id.browser);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // This client gets the toolbar and the activity; onConnect and onDisconnect below switch
        // its setIsAllowToShow flag.
        mWebViewCallback = new WebViewWithCallback(mToolbar, this);
        mWebview.setWebViewClient(mWebViewCallback);

        // The anonymous subclass adds file uploads to the full-screen client. Each openFileChooser
        // variant saves its callback and opens a chooser for images with FILE_CHOOSER_RESULT_CODE,
        // which is answered in the pre-Lollipop branch of onActivityResult.
        mChromeClient = new FullscreenWebChromeClient(MainActivity.this){
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadRequest = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType( IMAGE_TYPE_FILTER );
                startActivityForResult(Intent.createChooser(i,"File Browser"), FILE_CHOOSER_RESULT_CODE);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // A callback still pending from an earlier chooser is answered with null first,
                // which cancels that request before it is replaced.
                if (mUploadRequestLollipop != null) {
                    mUploadRequestLollipop.onReceiveValue(null);
                    mUploadRequestLollipop = null;
                }

                mUploadRequestLollipop = filePathCallback;

                Intent intent = null;
                try {
                    // createIntent builds the picker from the page's request. If no app can handle
                    // it, the callback is dropped and false tells the WebView this client will not
                    // answer it.
                    intent = fileChooserParams.createIntent();
                    startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    mUploadRequestLollipop = null;
                    return false;
                }
                return true;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadRequest = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(IMAGE_TYPE_FILTER);
                startActivityForResult(Intent.createChooser(intent, "File Browser"), FILE_CHOOSER_RESULT_CODE);
            }


            protected void openFileChooser(ValueCallback<Uri> uploadMsg)
            {
                mUploadRequest = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType(IMAGE_TYPE_FILTER);
                startActivityForResult(Intent.createChooser(i,"File Chooser"),FILE_CHOOSER_RESULT_CODE);
            }
        };
        mWebview.setWebChromeClient(mChromeClient);

        setupToolbar();
        setupAdJust();
        setupAppRate();
        setupMerlin();
        setupWebView();
        checkPermissions();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Adjust.onResume();
        // Binding in onResume and unbinding in onPause limit connectivity callbacks to the time
        // the activity is in the foreground.
        mMerlin.bind();
    }

    @Override
    public void onPause()
    {
        mMerlin.unbind();
        super.onPause();
        Adjust.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The branch follows the API level: from Lollipop on, only the Uri[] callback is answered,
        // and only for REQUEST_SELECT_FILE. parseResult turns a cancelled pick into null.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            if (requestCode != REQUEST_SELECT_FILE || mUploadRequestLollipop == null) {
                return;
            }

            mUploadRequestLollipop.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            mUploadRequestLollipop = null;
        }
        else
        {
            if (requestCode == FILE_CHOOSER_RESULT_CODE)
            {
                if (null == mUploadRequest)
                {
                    return;
                }

                // A cancelled pick or a missing intent sends null, so the page learns that no file
                // was chosen and the callback is freed.
                Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

                mUploadRequest.onReceiveValue(result);
                mUploadRequest = null;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.homeButton:
                LoadHomeUrl();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void LoadHomeUrl()
    {
        String urlToLoad = BuildConfig.hostName;
        // Example: with mCampaignString "&utm_source=X", the URL is the host followed by
        // "?deviceType=MOBILE&utm_source=X".
        urlToLoad = urlToLoad+"?deviceType=MOBILE"+ mCampaignString;
        mWebview.loadUrl(urlToLoad);
    }

    private void setupToolbar()
    {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    private void setupAdJust()
    {
        String appToken = BuildConfig.adjustAppID;
        String environment = "production";
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        Adjust.onCreate(config);

        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                String trackerName = attribution.trackerName;
                // Only tracker names containing a colon set the campaign string. Example: tracker
                // "Net:Camp", creative "C" and campaign "K" give
                // "&utm_source=Net:Camp&Net&utm_content=C&utm_campaign=K", with the part before
                // the first colon added as its own segment.
                if (trackerName != "Organic" && trackerName.contains(":"))
                {
                    String trackerNamePartTwo = trackerName.split(":")[0];
                    mCampaignString = "&utm_source="+attribution.trackerName+"&"+
                            trackerNamePartTwo+"&"+"utm_content="+
                            attribution.creative+"&utm_campaign="+attribution.campaign;
                }
            }
        });

        getApplication().registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    private void setupWebView()
    {
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setAllowFileAccessFromFileURLs(false);
        mWebview.getSettings().setAllowUniversalAccessFromFileURLs(false);
        mWebview.getSettings().setSupportMultipleWindows(true);
        mWebview.addJavascriptInterface(new WebAppInterface(this, this), "Android");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // The third-party cookie setting exists only from Lollipop on, so older devices keep
            // the default.
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebview, true);
        }

        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT < 19) {
            mWebview.getSettings().setDatabasePath("/data/data/" + mWebview.getContext().getPackageName() + "/databases/");
        }

        String urlToLoad = BuildConfig.hostName;
        // The deep-link segments go before the query. Example: an allowed part1 "games" with part2
        // "slots" gives host/games/slots?deviceType=MOBILE.
        urlToLoad = SortDeepLink(urlToLoad);
        urlToLoad += "?deviceType=MOBILE";
        mWebview.loadUrl(urlToLoad);
    }

    private void setupMerlin()
    {
        mMerlin = new Merlin.Builder()
                .withConnectableCallbacks()
                .withDisconnectableCallbacks()
                .withBindableCallbacks()
                .build(this);


        mMerlin.registerConnectable(this);
        mMerlin.registerDisconnectable(this);
        mMerlin.registerBindable(this);
    }

    private String SortDeepLink( String urlToLoad)
    {
        Intent intent = getIntent();
        // Path segments are used only when the launching intent carries this flag as true and also
        // has data; otherwise the URL comes back unchanged.
        boolean isDeepLink = intent.getBooleanExtra("is_deep_link_flag", false);

        if(isDeepLink)
        {
            Uri data = intent.getData();
            if (data != null)
            {
                Bundle parameters = intent.getExtras();
                String urlPart1 = parameters.getString("part1");

                // part2 is read only after UrlEvaluator accepts part1, so an unapproved first
                // segment drops both.
                if(UrlEvaluator.getInstance().isDeepLinkPathAllowed(urlPart1))
                {
                    urlToLoad+= "/"+urlPart1;
                    String urlPart2 = parameters.getString("part2");
                    if(urlPart2 != null && urlPart2 != "")
                    {
                        urlToLoad+= "/"+urlPart2;
                    }
                }
            }
        }

        return urlToLoad;
    }

    @Override
    public void onBind(NetworkStatus networkStatus) {
        // used to determine if we should be showing the state or not
        if(!networkStatus.isAvailable())
        {
            //To ensure that it's correctly handled if there's no internet by the time it's bound.
            onDisconnect();
        }
    }

    @Override
    public void onConnect()
    {
        // View changes must happen on the UI thread, so the work is posted there from the Merlin
        // callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mReconnectLayout.setVisibility(View.GONE);
                mWebViewCallback.setIsAllowToShow(true);

                // The home URL is reloaded only after a real disconnection, so the first connect
                // after start does not reload the page the WebView already opened.
                if (mWasDisconnected)
                {
                    mWasDisconnected = false;
                    LoadHomeUrl();
                }
            }
        });
    }

    /**
     * Set by onDisconnect and cleared by onConnect, both on the UI thread, so the reload after
     * reconnection happens once.
     */
    boolean mWasDisconnected = false;

    @Override
    public void onDisconnect()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWasDisconnected = true;
                mReconnectLayout.setVisibility(View.VISIBLE);
                mWebViewCallback.setIsAllowToShow(false);
                mWebview.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // Back first leaves full-screen content, then steps back through WebView history, and only
        // then falls to the default behaviour.
        if (mChromeClient.getFullscreenView() != null)
        {
            mChromeClient.onHideCustomView();
        }
        else if  (mWebview.canGoBack()) mWebview.goBack();
        else super.onBackPressed();
    }

    private boolean checkPermissions() {
        int result;
        List<String> listPermissionsNeeded = new ArrayList<>();
        // Collects the permissions not yet granted and asks for all of them in one request;
        // returns true only when none are missing.
        for (String p:permissions) {
            result = ContextCompat.checkSelfPermission(this,p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),MULTIPLE_PERMISSIONS );
            return false;
        }
        return true;
    }

    /**
     * Request code for the Lollipop chooser, kept distinct from FILE_CHOOSER_RESULT_CODE (1) so
     * onActivityResult can tell the two paths apart.
     */
    private static final int REQUEST_SELECT_FILE = 100;
    String[] permissions = new String[] {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA
    };
    public static final int MULTIPLE_PERMISSIONS = 10;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

    }
}

package seltavik.test;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

import hotchemi.android.rate.AppRate;

public class WebAppInterface {
    Context mContext;
    Activity mActivity;

    WebAppInterface(Context c, Activity a) {
        mContext = c;
        mActivity = a;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void showAppRate() {
        AppRate.with(mContext).showRateDialog(mActivity);
    }

    /**
     * A revenue of 0 (what the page's null becomes) sends the event without any revenue. Otherwise
     * the revenue is recorded in GBP. The WebView hands the page's number only to a primitive.
     */
    @JavascriptInterface
    public void trackInAdjust(String codeString, double revenue)
    {
        AdjustEvent adjustEvent = new AdjustEvent(codeString);
        if(revenue != 0)
        {
            adjustEvent.setRevenue(revenue, "GBP");
        }
        Adjust.trackEvent(adjustEvent);
    }
}

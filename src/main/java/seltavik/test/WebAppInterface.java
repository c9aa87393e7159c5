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
     * A null revenue sends the event without any revenue. Otherwise the revenue is recorded in
     * GBP.
     */
    @JavascriptInterface
    public void trackInAdjust(String codeString, Double revenue)
    {
        AdjustEvent adjustEvent = new AdjustEvent(codeString);
        if(revenue != null)
        {
            adjustEvent.setRevenue(revenue, "GBP");
        }
        Adjust.trackEvent(adjustEvent);
    }
}

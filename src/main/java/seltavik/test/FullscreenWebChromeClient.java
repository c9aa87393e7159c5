/*
 * Switches the activity between its normal layout and a black full-screen container when the
 * WebView shows or hides a custom view, such as full-screen video. onShowCustomView hides the root
 * layout, wraps the view in a new FrameLayout and makes that the content view. onHideCustomView
 * removes the view, tells the stored callback, and restores the root layout. getFullscreenView is
 * non-null only between these two calls, and MainActivity checks it on back press.
 */
package seltavik.test;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class FullscreenWebChromeClient extends WebChromeClient
{
    FrameLayout.LayoutParams mLayoutParameters;
    private ConstraintLayout mContentView;
    private View mFullscreenView;
    private MainActivity mMainActivity;
    private FrameLayout mFullscreenViewContainer;
    private CustomViewCallback mFullscreenViewCallback;

    public FullscreenWebChromeClient(MainActivity mainActivity)
    {
        mMainActivity = mainActivity;
        // The activity's layout must already be set, since rootView is looked up here.
        mContentView = (ConstraintLayout) mMainActivity.findViewById(R.id.rootView);
        mLayoutParameters = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback)
    {
        if (mFullscreenView != null)
        {
            // Only one custom view is shown at a time: a second request is declined by telling its
            // callback that the view is already hidden.
            callback.onCustomViewHidden();
            return;
        }

        mContentView.setVisibility(View.GONE);
        mFullscreenViewContainer = new FrameLayout(mMainActivity);
        mFullscreenViewContainer.setLayoutParams(mLayoutParameters);
        mFullscreenViewContainer.setBackgroundResource(android.R.color.black);
        view.setLayoutParams(mLayoutParameters);
        mFullscreenViewContainer.addView(view);
        mFullscreenView = view;
        mFullscreenViewCallback = callback;
        mFullscreenViewContainer.setVisibility(View.VISIBLE);
        mMainActivity.setContentView(mFullscreenViewContainer);
    }

    @Override
    public void onHideCustomView()
    {
        if (mFullscreenView == null)
        {
            return;
        }

        mFullscreenView.setVisibility(View.GONE);
        mFullscreenViewContainer.removeView(mFullscreenView);
        mFullscreenView = null;
        mFullscreenViewContainer.setVisibility(View.GONE);
        mFullscreenViewCallback.onCustomViewHidden();
        mContentView.setVisibility(View.VISIBLE);
        mMainActivity.setContentView(mContentView);
    }

    public View getFullscreenView()
    {
        return mFullscreenView;
    }
}

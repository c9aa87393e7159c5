package seltavik.test;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.airbnb.deeplinkdispatch.DeepLinkEntry;

import java.util.Map;

/**
 * Takes the app's VIEW links and hands each on to the activity that AppDeepLinkModuleLoader
 * registers for it, as DeepLinkDispatch's generated delegate would.
 */
public class DeepLinkActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        DeepLinkEntry entry = uri == null ? null : new AppDeepLinkModuleLoader().parseUri(uri.toString());
        if (entry != null)
        {
            Intent intent = new Intent(this, entry.getActivityClass());
            intent.setData(uri);
            for (Map.Entry<String, String> parameter : entry.getParameters(uri.toString()).entrySet())
            {
                intent.putExtra(parameter.getKey(), parameter.getValue());
            }
            intent.putExtra(DeepLink.IS_DEEP_LINK, true);
            startActivity(intent);
        }
        finish();
    }
}

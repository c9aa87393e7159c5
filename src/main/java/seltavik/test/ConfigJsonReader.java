/*
 * Downloads a JSON configuration from the app's host on a background thread and hands two lists
 * from it to the UrlEvaluator singleton: allowed redirect hosts and allowed deep-link paths.
 * doInBackground reads the whole response into one string, parses it, and runs one extractor per
 * list before storing both. A network or parse failure is swallowed, so UrlEvaluator is left as it
 * was. A missing or malformed list inside valid JSON instead yields an empty or shortened list,
 * which is still stored.
 */
package seltavik.test;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigJsonReader extends AsyncTask<Void, Void, Void>
{
    private final String mHostJsonName = "host";
    private final String mLinkJsonName = "link";
    private final String mFileLocation = "/files/config/android/redirects/config.json";

    public ConfigJsonReader()
    {

    }

    @Override
    protected Void doInBackground(Void... params)
    {
        URL jsonURL;
        InputStream jsonFileStream;
        BufferedReader reader;
        String line;
        StringBuilder responseStrBuilder;
        JSONObject jsonObject;
        try
        {
            jsonURL = new URL(BuildConfig.hostName+mFileLocation);
            jsonFileStream = jsonURL.openStream();
            try
            {
                reader = new BufferedReader(new InputStreamReader(jsonFileStream));
                responseStrBuilder = new StringBuilder();
                // readLine drops line breaks, so the lines are joined with nothing between them;
                // JSON parsing does not depend on them.
                while((line = reader.readLine()) != null)
                {
                    responseStrBuilder.append(line);
                }
            }
            finally
            {
                // The stream is closed in finally even when reading throws, and before any parsing
                // starts.
                jsonFileStream.close();
            }
            jsonObject = new JSONObject(responseStrBuilder.toString());
            ArrayList<String> deepLinkPaths =  sortDeepLinks(jsonObject);
            ArrayList<String> redirectUrls = sortRedirects(jsonObject);
            UrlEvaluator.getInstance().SetRedirectUrls(redirectUrls);
            UrlEvaluator.getInstance().SetDeepLinks(deepLinkPaths);
        }
        catch (JSONException jsonException)
        {

        }
        catch(IOException ioException)
        {

        }
        return null;
    }

    private ArrayList<String> sortDeepLinks(JSONObject jsonObject)
    {
        ArrayList<String> allowedDeepLinkPaths = new ArrayList<String>();
        try
        {
            JSONArray allowedDeepLinksArray = jsonObject.getJSONArray("deepLinkPaths");
            if(allowedDeepLinksArray!=null)
            {
                for(int i=0; i<allowedDeepLinksArray.length(); i++)
                {
                    // Every element must be an object with a string "link"; the first one that is
                    // not throws and ends the loop, so [{link:a},{},{link:b}] gives [a]. A missing
                    // "deepLinkPaths" key throws before the loop and gives an empty list.
                    String pathStringToAdd = allowedDeepLinksArray.getJSONObject(i).getString(mLinkJsonName);
                    if(pathStringToAdd != null)
                    {
                        allowedDeepLinkPaths.add(pathStringToAdd);
                    }
                }
            }
        }
        catch (JSONException e)
        {

        }
        return  allowedDeepLinkPaths;
    }

    private ArrayList<String> sortRedirects(JSONObject jsonObject)
    {
        ArrayList<String> allowedRedirectHosts =  new ArrayList<>();
        try {
            // Same rules as sortDeepLinks, applied to the "safeHosts" array and each element's
            // "host" string.
            JSONArray jsArray = jsonObject.getJSONArray("safeHosts");
            if(jsArray!=null) {
                for (int i=0;i<jsArray.length();i++){
                    String hostStringToAdd = jsArray.getJSONObject(i).getString(mHostJsonName);
                    if(hostStringToAdd != null)
                    {
                        allowedRedirectHosts.add(hostStringToAdd);
                    }
                }
            }
        }
        catch (JSONException e)
        {

        }
        return allowedRedirectHosts;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);
    }
}

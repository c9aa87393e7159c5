/*
 * Holds two allow-lists for a WebView: exact path names allowed for deep links, and substrings
 * that mark a host as whitelisted. One lazily created instance, reached through getInstance, is
 * shared by callers. Both lists start with built-in entries, and either can be replaced wholesale
 * by its setter, after which checks use the new list.
 */
package seltavik.test;

import java.util.ArrayList;
import java.util.List;

public class UrlEvaluator
{
    /**
     * Null until the first getInstance call creates it.
     */
    private static UrlEvaluator instance = null;

    List<String> mDeepLinkPaths = new ArrayList<String>();
    ArrayList<String> mRedirectPaths = new ArrayList<String>();

    protected UrlEvaluator()
    {
        mDeepLinkPaths.add("casino");
        mDeepLinkPaths.add("contact");
        mDeepLinkPaths.add("forgottenpassword");
        mDeepLinkPaths.add("forgotten-password");
        mDeepLinkPaths.add("game");
        mDeepLinkPaths.add("guides");
        mDeepLinkPaths.add("instant-win");
        mDeepLinkPaths.add("passwordReset");
        mDeepLinkPaths.add("privacy-and-cookies");
        mDeepLinkPaths.add("promotion");
        mDeepLinkPaths.add("promotions");
        mDeepLinkPaths.add("registration");
        mDeepLinkPaths.add("responsible-gambling");
        mDeepLinkPaths.add("slingo");
        mDeepLinkPaths.add("slingo-boom");
        mDeepLinkPaths.add("slots");
        mDeepLinkPaths.add("terms-and-conditions");
        mDeepLinkPaths.add("vip");

        // A host is listed when it contains one of these entries.
        mRedirectPaths.add("/alchemy/");
        mRedirectPaths.add("gamblingcommission");
        mRedirectPaths.add("slingo-assets.realisticgames");
        mRedirectPaths.add("mobile3.gameassists");
        mRedirectPaths.add("bear-static.casinomodule");
        mRedirectPaths.add("lon-resource.wimobile.casinarena");
        mRedirectPaths.add("psd.eyeconalderney");
        mRedirectPaths.add("leanderoperatorrgs");
        mRedirectPaths.add("cdn.guernsey-leandergames");
        mRedirectPaths.add("rgsgames");
        mRedirectPaths.add("rgs-cust02");

        mRedirectPaths.add("alchemy-sta.operator.example");
        mRedirectPaths.add("operator-slingo");
    }

    /**
     * Exact, case-sensitive match against a whole entry, so "promotion" passes but "Promotion" or
     * "promotion/summer" do not.
     */
    boolean isDeepLinkPathAllowed(String pathToCheck) {
        return mDeepLinkPaths.contains(pathToCheck);
    }

    /**
     * Null or empty input returns false before the loop; otherwise any entry appearing anywhere in
     * the string is enough, so a host like "foo-rgsgames-bar" matches through "rgsgames".
     */
    boolean isWhiteListedURL(String pathToCheck) {
        if (pathToCheck == null || pathToCheck.isEmpty()) {
            return false;
        }
        for (String redirectPath : mRedirectPaths) {
            if (pathToCheck.contains(redirectPath)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to it also change
     * what is allowed.
     */
    public void SetDeepLinks(ArrayList<String> pathList) {
        mDeepLinkPaths = pathList;
    }

    public void SetRedirectUrls(ArrayList<String> hostList) {
        mRedirectPaths = hostList;
    }

    /**
     * Every call after the first returns the same instance.
     */
    public static UrlEvaluator getInstance(){
       if(instance == null) {
          instance = new UrlEvaluator();
       }
       return instance;
    }
}

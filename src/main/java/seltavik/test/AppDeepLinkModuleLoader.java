/*
 * Maps an incoming URI to a deep-link entry that opens MainActivity, by trying a fixed, read-only
 * registry of three patterns on one host.
 */
package seltavik.test;

import com.airbnb.deeplinkdispatch.DeepLinkEntry;
import com.airbnb.deeplinkdispatch.Parser;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class AppDeepLinkModuleLoader implements Parser {

  public static final List<DeepLinkEntry> REGISTRY = Collections.unmodifiableList(
      Arrays.asList(
          
            new DeepLinkEntry("https://www.gaming-app.example/{part1}/{part2}", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
            new DeepLinkEntry("https://www.gaming-app.example/{part1}", DeepLinkEntry.Type.CLASS, MainActivity.class, null),
            new DeepLinkEntry("https://www.gaming-app.example", DeepLinkEntry.Type.CLASS, MainActivity.class, null)
          
      ));

  @Override
  public DeepLinkEntry parseUri(String uri) {
    
      // Entries are tried in list order and the first match is returned, so the patterns with more
      // path segments come first; a URI that matches none yields null.
      for (DeepLinkEntry entry: REGISTRY) {
        if (entry.matches(uri)) {
          return entry;
        }
      }
      return null;
    
  }

}

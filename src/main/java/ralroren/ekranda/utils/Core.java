/*
 * Static helpers: a connectivity check on the active network, a URL parser that returns null on
 * malformed input, and right-padding of an ID with "0" up to 40 characters.
 */
package ralroren.ekranda.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import java.net.MalformedURLException;
import java.net.URL;

public final class Core {

  private static int    PREF_ID_LENGHT  = 40;
  private static String PREF_ID_HASH    = "0";

  private Core() {}

  public static boolean checkInternetConnection(Activity activity) {
      ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

      // True only when an active network exists and is both available and connected.
      return !(conMgr.getActiveNetworkInfo() == null
              || !conMgr.getActiveNetworkInfo().isAvailable()
              || !conMgr.getActiveNetworkInfo().isConnected());
  }

  public static URL getURI(String url) {
      URL parsedUrl = null;
      try {
          parsedUrl = new URL(url);
      } catch (MalformedURLException e) {
          return parsedUrl;
      }

      return parsedUrl;
  }

    public static String fixAndroidIdLength(String androidId) {
        String paddedId = androidId;
        // A 16-character ID gets 24 zeros to reach 40; IDs already 40 or longer come back
        // unchanged.
        for (int i = 0; i < PREF_ID_LENGHT - androidId.length(); i++) {
            paddedId += PREF_ID_HASH;
        }
        return paddedId;
  }
}

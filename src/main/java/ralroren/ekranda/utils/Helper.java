/*
 * Static helpers shared by screens: saving favorites (as JSON via Gson) and liked IDs in the
 * default SharedPreferences, mirrored in static fields on MainActivity; lookups over those lists;
 * adding and removing an error view; reading intent or saved-state extras; and dp-to-pixel
 * conversion. fillLocalData fills the static fields from preferences, while updateFavorites and
 * writeAllLikedContent2SharedPrefs write them back under the same keys.
 */
package ralroren.ekranda.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ralroren.ekranda.R;
import ralroren.ekranda.activities.MainActivity;
import ralroren.ekranda.model.ContentDetail;
import ralroren.ekranda.model.ThirdPartyProduct;

import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeoutException;

public final class Helper {
    private static final String LIKED_CONTENT_KEY = "liked_content";

    private Helper() {}

    public static <T> Iterable<T> emptyIfNull(Iterable<T> iterable) {
        // Lets for-each loops run over a possibly null list without a separate null check.
        return iterable == null ? Collections.<T>emptyList() : iterable;
    }

    public static ThirdPartyProduct getThirdPartProductById(String id ) {
        // Linear search over the static product list; the first match wins, and the result is null
        // when nothing matches or the list is null.
        for (ThirdPartyProduct product : emptyIfNull(MainActivity.lidyanaProducts)) {
            if (product.getID().equals(id)) {
                return product;
            }
        }
        return null;
    }

    public static Activity scanForActivity(Context cont) {
        // Unwraps nested ContextWrappers through getBaseContext until an Activity is found; null
        // if the chain ends without one.
        if (cont == null)
            return null;
        else if (cont instanceof Activity)
            return (Activity)cont;
        else if (cont instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper)cont).getBaseContext());

        return null;
    }

    public static void fillLocalData(Context context)
    {
      try {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonString = preferences.getString("favorites_ekranda", "");
        // The liked set is copied into a new HashSet, since the set SharedPreferences returns must
        // not be modified.
        MainActivity.likedContents = new HashSet<>(preferences.getStringSet(LIKED_CONTENT_KEY, new HashSet<String>()));
        // An empty string means nothing was saved yet and gives an empty favorites list; a parse
        // error also falls back to an empty list, while the liked set read above stays loaded.
        if(!jsonString.isEmpty())
        {
          final Gson gson = new Gson();
          // The TypeToken subclass keeps the generic type List<ContentDetail.Relations> at runtime
          // so Gson builds the right element type.
          Type contentDetailsType = new TypeToken<List<ContentDetail.Relations>>() {
          }.getType();

          MainActivity.favorites = gson.fromJson(jsonString, contentDetailsType);
        }
        else
            MainActivity.favorites = new ArrayList<>();
      } catch (Exception ex) {
          MainActivity.favorites = new ArrayList<>();
          ex.printStackTrace();
      }
    }

    public static void updateFavorites (Context context)
    {
        try {
            Gson gson = new Gson();
            // Writes under the same key fillLocalData reads; apply() saves in the background.
            String json = gson.toJson(MainActivity.favorites);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("favorites_ekranda", json);
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isInternetAvailable() {
        try {
            // Returns false when the lookup throws an exception.
            InetAddress ipAddr = InetAddress.getByName("http://www.google.com");
            return !ipAddr.equals("");

        } catch (Exception e) {
            return false;
        }
    }

    public static int isInFavourites(String id)
    {
        if(MainActivity.favorites != null) {
            // Returns the index of the first favorite with this ID, or -1 when there is none or
            // the list is null.
            for(int i = 0; i < MainActivity.favorites.size(); i++) {
                if(id.equals(MainActivity.favorites.get(i).getId()))
                    return i;
            }
        }
        return -1;
    }

    public static void writeAllLikedContent2SharedPrefs(Context context) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = settings.edit();
        edit.putStringSet(LIKED_CONTENT_KEY, MainActivity.likedContents);
        // commit() writes at once: MainActivity calls this right before it exits the process.
        edit.commit();
    }

    public static boolean getUserAgree(Context context)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // False until updateUserAgree stores true under userAgree.
        boolean value = settings.getBoolean("userAgree",false);

        return value;
    }

    /**
     * Each call inflates a new layout. The fixed id lets removeErrorLayout find it later.
     */
    public static void inflateErrorLayout(Context context, ViewGroup viewGroup, Throwable error){
        // Returns without adding anything when there is no context.
        if(context == null)
            return;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View errorLayout = layoutInflater.inflate(R.layout.layout_msfl_error, null);
        errorLayout.setId(R.id.errorLayoutId);
        // The error view fills its parent.
        LinearLayout.LayoutParams  layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        errorLayout.setLayoutParams(layoutParams);
        TextView textView = (TextView)errorLayout.findViewById(R.id.msfl_error_message);

        int defaultResId = R.string.carbon_error_text_generic;
        // Timeouts show the timeout text; an unknown host shows the network text only when
        // isInternetAvailable also fails; every other error gets the generic text.
        if(error instanceof SocketTimeoutException || error instanceof TimeoutException)
        {
            defaultResId = R.string.carbon_error_text_timeout;
        }
        else if(error instanceof UnknownHostException && !isInternetAvailable())
        {
            defaultResId = R.string.carbon_error_text_network;
        }
        textView.setText(defaultResId);
        viewGroup.addView(errorLayout);
    }

    public static void removeErrorLayout(ViewGroup viewGroup)
    {
        if(viewGroup == null)
            return;

        // Removes the error container, then its message and icon views, each only if findViewById
        // finds it.
        View view = viewGroup.findViewById(R.id.errorLayoutId);
        if(view!=null)
            viewGroup.removeView(view);
        view = viewGroup.findViewById(R.id.msfl_error_message);
        if(view!=null)
            viewGroup.removeView(view);
        view = viewGroup.findViewById(R.id.msfl_error_icon);
        if(view!=null)
            viewGroup.removeView(view);
    }

    public static void updateUserAgree(Context context)
    {
        try {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("userAgree", true);
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static Object getExtraObjectFromIncomingIntent(Bundle savedInstanceState, Intent incomingIntent, String key)
    {
        Object extraObject = null;
        // On first creation the value comes from the intent's extras; after recreation it is read
        // from the saved state instead, so a restored activity gets it only if it was saved under
        // the same key.
        if (savedInstanceState == null)
        {
            Bundle extras = incomingIntent.getExtras();
            if(extras != null)
                extraObject = extras.get(key);
        }
        else {
            extraObject = savedInstanceState.getSerializable(key);
        }

        return extraObject;
    }

    public static int convert_Dp2Px(Resources resources, int dp){
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // applyDimension multiplies by display density before rounding: 16 dp at density 2.0 gives
        // 32 px, 10 dp at 1.5 gives 15.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
    }
}

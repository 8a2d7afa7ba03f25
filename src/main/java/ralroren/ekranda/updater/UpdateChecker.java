/*
 * Sends the package name, the version name, the Android release and whether the active network is
 * Wi-Fi to the update service, and hands the reply to a subscriber that drives the update dialog.
 * The request goes through an RxJava-adapted Retrofit service built for this one call. It runs on
 * the IO scheduler and is delivered on the main thread, so the subscriber may touch views.
 */
package ralroren.ekranda.updater;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Asks the update service whether this version must or may be updated. The listener gets the
 * dialog to show, or null when there is no update or the check failed.
 */
public final class UpdateChecker {

    static final String UPDATE_BASE_URL = "http://static.example/";

    private UpdateChecker() {}

    public static void check(Context context, int themeRes, UpdateDialogListener listener) {
        // Stays empty when the package lookup fails, and the request is still sent with it.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // False both with no active network and on any non-Wi-Fi network.
        boolean wifi = network != null && network.getType() == ConnectivityManager.TYPE_WIFI;

        UpdateApi api = new Retrofit.Builder()
                .baseUrl(UPDATE_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(UpdateApi.class);
        // check returns at once; the result arrives later through the subscriber, which gets the
        // dialog manager and the listener.
        api.getUpdateConfig(context.getPackageName(), version, Build.VERSION.RELEASE, wifi)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UpdateConfigSubscriber(new UpdateDialogManager(context, themeRes, listener), listener));
    }
}

/*
 * Shows a full-screen spinner while it loads menu items and channel containers in parallel, stores
 * them in static fields of MainActivity, then moves on. The two enqueued callbacks share
 * jobDoneCount, and each adds one on success or failure; the callback that brings it to 2 calls
 * startMainActivity, so the next screen opens once, after both requests finish. startMainActivity
 * fills in four default channel containers when none are present and passes the launch URI to the
 * next screen.
 */
package ralroren.ekranda.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import ralroren.ekranda.R;
import ralroren.ekranda.core.EkrandaApp;
import ralroren.ekranda.model.ChannelContainer;
import ralroren.ekranda.model.LeftMenuItem;
import ralroren.ekranda.utils.Helper;
import ralroren.ekranda.widgets.ProgressBarHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {

    /**
     * Requests finished so far, out of two; Retrofit on Android runs both callbacks on the main
     * thread, so the increments do not race.
     */
    int jobDoneCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        // Hides the navigation bar while the splash is shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // The spinner is never hidden here; it goes away when finish closes this activity.
        new ProgressBarHandler(this, android.R.attr.progressBarStyle, 80, 30).show();
        jobDoneCount = 0;
        // The menu list is reset before loading so items from an earlier launch are dropped;
        // channelContainers is not reset and keeps any earlier value unless a 200 reply replaces
        // it.
        MainActivity.menuItems = new ArrayList<>();

        Call<List<LeftMenuItem>> menuCall = EkrandaApp.getEkrandaClient().getMenuItems();
        Call<List<ChannelContainer>> channelCall = EkrandaApp.getEkrandaClient().getChannelContainers();

        // Main screen starts once both requests have finished
        menuCall.enqueue(new Callback<List<LeftMenuItem>>() {
            @Override
            public void onResponse(Call<List<LeftMenuItem>> call, Response<List<LeftMenuItem>> response) {
                // A missing or empty menu list leaves MainActivity.menuItems as the empty list set
                // above.
                if (response != null && response.body() != null && !response.body().isEmpty()){
                    MainActivity.menuItems.addAll(response.body());
                }
                jobDoneCount++;
                if (jobDoneCount == 2){
                    startMainActivity();
                }
            }

            @Override
            public void onFailure(Call<List<LeftMenuItem>> call, Throwable t) {
                t.printStackTrace();
                jobDoneCount++;
                if (jobDoneCount == 2){
                    startMainActivity();
                }
            }
        });

        channelCall.enqueue(new Callback<List<ChannelContainer>>() {
            @Override
            public void onResponse(Call<List<ChannelContainer>> call, Response<List<ChannelContainer>> response) {
                // Only a 200 reply with a body replaces the channel list; otherwise the previous
                // value stays, and startMainActivity falls back to defaults if it is null or
                // empty.
                if (response != null && response.body() != null && response.code() == 200){
                    MainActivity.channelContainers = response.body();
                }
                jobDoneCount++;
                if (jobDoneCount == 2){
                    startMainActivity();
                }
            }

            @Override
            public void onFailure(Call<List<ChannelContainer>> call, Throwable t) {
                jobDoneCount++;
                if (jobDoneCount == 2){
                    startMainActivity();
                }
            }
        });

    }

    private void startMainActivity(){
        // Four fixed channel names are used when no containers were loaded.
        if (MainActivity.channelContainers == null || MainActivity.channelContainers.isEmpty()){
            MainActivity.channelContainers = new ArrayList<>();
            MainActivity.channelContainers.add(new ChannelContainer("Erkek"));
            MainActivity.channelContainers.add(new ChannelContainer("Kadın"));
            MainActivity.channelContainers.add(new ChannelContainer("Aksesuar"));
            MainActivity.channelContainers.add(new ChannelContainer("Çocuk"));
        }
        // Until the user has agreed, the intro comes first and opens the main screen itself.
        Intent mainActIntent = Helper.getUserAgree(this) ? new Intent(SplashActivity.this, MainActivity.class)
                : new Intent(SplashActivity.this, WizardActivity.class).putExtra("main_activity", true);
        // The URI this activity was launched with is forwarded, so the next screen receives it.
        mainActIntent.setData(SplashActivity.this.getIntent().getData());
        startActivity(mainActIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Finishing removes the splash, so back from the next screen does not return here.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while loading
    }
}

/*
 * Shows photo URLs in a ViewPager through a SimplePagerAdapter that gets the screen width in
 * pixels. Helper reads the list from the saved state and the intent under the "photo_urls" key.
 * onSaveInstanceState writes the same list under that key, so it survives recreation.
 */
package ralroren.ekranda.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import ralroren.ekranda.R;
import ralroren.ekranda.adapters.SimplePagerAdapter;
import ralroren.ekranda.utils.Helper;

import java.util.ArrayList;

/**
 * Full-screen, zoomable images of a product, from the "photo_urls" list. A tap on an image toggles
 * the close bar.
 */
public class FullScreenImages extends AppCompatActivity {

    private ArrayList<String> photoUrls;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_images);
        photoUrls = (ArrayList<String>) Helper.getExtraObjectFromIncomingIntent(savedInstanceState, getIntent(), "photo_urls");
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new SimplePagerAdapter(getResources().getDisplayMetrics().widthPixels,
                photoUrls != null ? photoUrls : new ArrayList<String>()));
        findViewById(R.id.dialogCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only finishes this activity and returns to the screen that opened it.
                finish();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the list under the key onCreate reads. ArrayList is Serializable, and a null list
        // is stored as null.
        outState.putSerializable("photo_urls", photoUrls);
    }
}

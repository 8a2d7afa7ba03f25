/*
 * Shows four intro images in a swipeable pager with a dot indicator and records the user's
 * agreement. The "main_activity" extra decides how the screen ends: when true, the close button is
 * hidden and agreeing also opens the main screen with the launch URI; otherwise close or agree
 * only finishes. The agree button appears only on the last page, and tapping it finishes the
 * screen, stores the agreement through Helper and then, if the extra asked for it, starts the main
 * screen.
 */
package ralroren.ekranda.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import ralroren.ekranda.R;
import ralroren.ekranda.utils.Helper;

import me.relex.circleindicator.CircleIndicator;

public class WizardActivity extends AppCompatActivity {

    ViewPager pager;
    CircleIndicator circleIndicator;
    Button agreeButton;
    ImageButton closeButton;

    /**
     * True when the splash sends the user here before agreement, in which case this screen must
     * open the main screen itself.
     */
    boolean shouldMainActivityStart;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);
        shouldMainActivityStart = getIntent().getBooleanExtra("main_activity", false);
        agreeButton = (Button) findViewById(R.id.agreeButton);
        closeButton = (ImageButton) findViewById(R.id.wizardCloseButton);
        if (shouldMainActivityStart){
            // With no close button, agreeing on the last page is the only way forward shown on
            // screen.
            closeButton.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();
        pager = (ViewPager) findViewById(R.id.pager);
        circleIndicator = (CircleIndicator) findViewById(R.id.indicator);
        pager.setAdapter(pagerAdapter);
        circleIndicator.setViewPager(pager);
        // The offscreen limit equals the page count, so all four image views stay created while
        // swiping.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Agree button appears on the last page
                if (position == 3)
                {
                    agreeButton.setVisibility(View.VISIBLE);
                    // A new click listener replaces the previous one each time the last page is
                    // selected.
                    agreeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // finish only schedules closing, so the agreement is still saved and
                            // the main screen started within this click.
                            finish();
                            Helper.updateUserAgree(WizardActivity.this);
                            if (shouldMainActivityStart){
                                startMainActivity();
                            }
                        }
                    });
                } else
                {
                    agreeButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void startMainActivity(){
        Intent mainActIntent = new Intent(WizardActivity.this, MainActivity.class);
        mainActIntent.setData(WizardActivity.this.getIntent().getData());
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        startActivity(mainActIntent);
    }

    private class ImagePagerAdapter extends PagerAdapter {
        /**
         * Drawable ids in page order; their count sets the number of pages.
         */
        private int[] mImages = new int[] {
                R.drawable.img_intro_1,
                R.drawable.img_intro_2,
                R.drawable.img_intro_3,
                R.drawable.img_intro_4
        };
        @Override
        public int getCount(){
            return mImages.length;
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView that instantiateItem returns, so an identity
            // check matches a view to its page.
            return view == ((ImageView) object);
        }
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = WizardActivity.this;
            ImageView imageView = new ImageView(context);
            // FIT_XY stretches each image to fill the page without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(mImages[position]);
            ((ViewPager) container).addView(imageView, 0);
            return imageView;
        }
        /**
         * Removes the view that instantiateItem added, found through the key object it returned.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }
    }
}

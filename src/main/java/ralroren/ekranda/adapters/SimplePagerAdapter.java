/*
 * Supplies a ViewPager with one zoomable PhotoView per image URL, loading each image with Glide as
 * a bitmap sized to the screen width. The page object returned by instantiateItem is the view
 * itself, which is what isViewFromObject compares and destroyItem removes. Tapping any page
 * toggles a shared close bar found in the pager's window, fading it out when it is visible and
 * fading it in otherwise through fadeAnimation.
 */
package ralroren.ekranda.adapters;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

import ralroren.ekranda.R;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class SimplePagerAdapter extends PagerAdapter {

/**
 * Target width in pixels handed to Glide's override for every page.
 */
private int screenWidth;
/**
 * Page source; getCount and instantiateItem index into it, so position n shows the nth URL.
 */
ArrayList<String> imageUrls;

    public SimplePagerAdapter( int screenWidth, ArrayList<String> imageUrls ) {
        this.screenWidth = screenWidth;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        final PhotoView photoView = new PhotoView(container.getContext());
        // Looked up from the root view rather than the page, so every page toggles the same bar,
        // which sits outside the pager.
        final RelativeLayout dialogCloseLinearLayout = (RelativeLayout)container.getRootView().findViewById(R.id.dialogCloseLinearLayout);

        // Loads asynchronously; the placeholder shows until the bitmap arrives, and the error
        // drawable replaces it if loading fails.
        Glide.with(container.getContext())
                .load(imageUrls.get(position))
                .asBitmap()
                .crossFade()
                .override(screenWidth, 1500 )
                .error(R.drawable.img_splash)
                .placeholder(R.drawable.stub)
                .into(new BitmapImageViewTarget(photoView) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                        // Overriding onResourceReady means the bitmap is set here by hand, then
                        // the cross-fade transition is run on it.
                        photoView.setImageBitmap(bitmap);
                        anim.animate(bitmap, this);
                    }
                });

        // Now just add PhotoView to ViewPager and return it
        container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {

                // A visible bar is marked invisible at once and faded out; any other state starts
                // a fade-in that makes it visible when the animation ends.
                if(dialogCloseLinearLayout.getVisibility()== View.VISIBLE){
                    dialogCloseLinearLayout.setVisibility(View.INVISIBLE);
                    fadeAnimation( dialogCloseLinearLayout, 300, true );
                }
                else{

                    fadeAnimation( dialogCloseLinearLayout, 300, false );
                }



            }
        });
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds because instantiateItem returns the PhotoView itself as the page key.
        return view.equals(object);
    }

    /**
     * Fades view over duration milliseconds with an accelerating curve, then sets its visibility
     * in onAnimationEnd; hide true runs alpha 1.0 to 0.0 and ends INVISIBLE, hide false runs 0.0
     * to 1.0 and ends VISIBLE.
     */
    private void fadeAnimation(final View view, int duration, final boolean hide){
        AnimationSet animation = new AnimationSet(true);
        Animation fadeAnimation = null;
        if(hide){
            fadeAnimation = new AlphaAnimation(1.0f, 0.0f);

        }
        else{
            fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
        }
        fadeAnimation.setInterpolator(new AccelerateInterpolator());
        animation.addAnimation(fadeAnimation);

        // Set on the set, so it applies to the single alpha animation it holds.
        animation.setDuration(duration);


        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Visibility is applied after the fade, because an alpha animation changes only
                // how the view is drawn and not its real visibility.
                if(hide)

                    view.setVisibility(View.INVISIBLE);
                else
                    view.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(animation);
    }
}

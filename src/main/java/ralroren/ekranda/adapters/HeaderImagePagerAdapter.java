/*
 * Shows one full-size, center-cropped image page per URL in the given list, loading each through
 * Glide with the stub drawable while loading and on error. Each page object is the ImageView
 * itself, so pages are matched by identity and destroying a page only removes that view from the
 * pager.
 */
package ralroren.ekranda.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import ralroren.ekranda.R;

import java.util.ArrayList;

/**
 * Header image pager of the detail page: one image page per URL.
 */
public class HeaderImagePagerAdapter extends PagerAdapter {

    /**
     * Kept by reference: changes the caller makes to this list show after notifyDataSetChanged,
     * since getItemPosition makes every page rebuild.
     */
    private final ArrayList<String> imageUrls;

    public HeaderImagePagerAdapter(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(container.getContext()).load(imageUrls.get(position))
                .placeholder(R.drawable.stub).error(R.drawable.stub).into(imageView);
        // Added at match-parent size so the center crop fills the whole page.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt when the URL list changes in place.
        return POSITION_NONE;
    }
}

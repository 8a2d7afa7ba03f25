/*
 * Builds the rows of a navigation drawer list. Row 0 is a bold, non-selectable header and row 1 is
 * a fixed home entry. Every later row shows the title of a LeftMenuItem, shifted by two positions.
 * An item with a sponsor image URL loads that image with Glide, and tapping it opens the item's
 * redirect URL in a custom tab. start must run before any tap so the tab intent exists and the
 * service bind is attempted, and destroy undoes that bind.
 */
package ralroren.ekranda.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.customtabs.CustomTabsIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import ralroren.ekranda.R;
import ralroren.ekranda.listeners.WebViewFallback;
import ralroren.ekranda.model.LeftMenuItem;
import ralroren.ekranda.utils.CustomTabActivityHelper;

import java.util.List;

public class DrawerListAdapter  extends BaseAdapter {


    private List<LeftMenuItem> mContents;
    CustomTabActivityHelper customTabActivityHelper;
    /**
     * Stays null until initChromeCustomTabs builds it, so sponsor taps depend on start having been
     * called first.
     */
    CustomTabsIntent customTabsIntent;
    /**
     * Holds the result of the bind attempt; it is passed to openCustomTab and gates unbinding in
     * destroy.
     */
    boolean isCustomTabServiceBind = false;

    public DrawerListAdapter(List<LeftMenuItem> contents) {
        mContents = contents;
    }


    @Override
    public int getCount() {
        // Two extra rows come before the items, the header and the home entry, so a list of 3
        // items gives 5 rows.
        return mContents.size() + 2;
    }

    @Override
    public LeftMenuItem getItem(int position) {
        // Indexes the backing list directly; getView passes position minus 2 to skip the two fixed
        // rows.
        return mContents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row positions serve as ids, which hasStableIds reports as stable.
        return position;
    }





    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) parent.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row and builds a new holder without reading convertView.
        View view = inflater.inflate(R.layout.item_navigation_drawer_list, null);

        final ViewHolder holder = new ViewHolder();
        holder.catText = (TextView) view.findViewById(R.id.categoryName);
        holder.sponsorImageView = (ImageView) view.findViewById(R.id.sponsorImageView);
        view.setTag(holder);

        // The header row gets the theme colour, bold sans-serif and no click handling, and
        // isEnabled also returns false for it.
        if(position== 0)
        {

            holder.catText.setTextColor(parent.getContext().getResources().getColor(R.color.main_ekranda_theme));
            holder.catText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            holder.catText.setClickable(false);
            holder.catText.setText("MENÜ");
        }
        else if (position == 1)
        {
            holder.catText.setText("Anasayfa");
        }
        else {
            // Shifts past the fixed rows, so position 2 maps to list index 0.
            final LeftMenuItem current = getItem(position - 2);
            holder.catText.setText(current.getTitle());

            // Only a non-empty sponsor image URL gives the row an image and a click listener.
            if(!current.getSponsorImageUrl().isEmpty()){
                // The target callback sets the loaded bitmap and then runs the cross-fade
                // animation on it.
                Glide.with(holder.sponsorImageView.getContext()).load(current.getSponsorImageUrl()).asBitmap().crossFade().into(new BitmapImageViewTarget(holder.sponsorImageView) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                        holder.sponsorImageView.setImageBitmap(resource);
                        animation.animate(resource, this);
                    }
                });
                holder.sponsorImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With an empty redirect URL the tap does nothing; otherwise the tab opens
                        // with the shared intent, the bind flag, WebViewFallback as fallback and
                        // the label "Sponsor".
                        if(!current.getSponsorRedirectUrl().isEmpty())
                        {
                            CustomTabActivityHelper.openCustomTab(
                                    getActivity(v), customTabsIntent, current.getSponsorRedirectUrl(), new WebViewFallback(),
                                    "Sponsor", isCustomTabServiceBind);
                        }
                    }
                });
            }


        }
        return view;
    }




    public void start(Activity act){
        initChromeCustomTabs(act);
    }

    /**
     * Unwraps base contexts until an Activity is found, and returns null if the wrapper chain ends
     * without one.
     */
    private Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }




    /**
     * The cast to Activity means the passed context must be an Activity; the intent shows the page
     * title, uses the primary colours and slides and fades on start and exit.
     */
    public void initChromeCustomTabs(Context context)
    {

        int toolbarColor = context.getResources().getColor(R.color.colorPrimary);
        int toolbarDarkColor = context.getResources().getColor(R.color.colorPrimaryDark);
        customTabActivityHelper = new CustomTabActivityHelper();
        isCustomTabServiceBind = customTabActivityHelper.bindCustomTabsService((Activity) context);
        customTabsIntent = new CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setToolbarColor(toolbarColor) // toolbar color
                .setSecondaryToolbarColor(toolbarDarkColor)
                .setStartAnimations(context, R.anim.slide_in_right, R.anim.fade_out)
                .setExitAnimations(context, R.anim.fade_in, R.anim.slide_out_left)
                .build();

    }

    public void destroy(Activity act)
    {
        // Unbinds only when the earlier bind reported success, so it does nothing if start was
        // never called.
        if(isCustomTabServiceBind) customTabActivityHelper.unbindCustomTabsService(act);
    }

    private static class ViewHolder{
        TextView catText;
        ImageView sponsorImageView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }



    @Override
    public boolean isEnabled(int position) {
        if(position == 0)        // the header row is not selectable
            return false;
        else
            return true;
    }
}

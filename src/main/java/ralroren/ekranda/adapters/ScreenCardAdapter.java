/*
 * Feeds a RecyclerView from a list of MainFeedItem, choosing for each position a loading row, a
 * content card, an embedded web survey, a hidden placeholder, an inline ad or the top ad.
 * getItemViewType classifies each item from its properties and records the last survey position,
 * which the survey holder's constructor then reads to size its WebView. Cards show like state from
 * the shared MainActivity.likedContents set and send likes to the server with an optimistic local
 * update. Survey views send taps to BrowserActivity or a video player. The hosting fragment drives
 * the ad holders through pauseAds, resumeAds and destroyAds, and binding any position that is a
 * multiple of ten reloads all inline ads.
 */
package ralroren.ekranda.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.fentavik.carbon.videoplayer.CarbonVideoActivity;
import com.fentavik.carbon.videoplayer.CarbonVideoConfig;

import ralroren.ekranda.R;
import ralroren.ekranda.activities.BrowserActivity;
import ralroren.ekranda.activities.DetailPageActivity;
import ralroren.ekranda.activities.MainActivity;
import ralroren.ekranda.core.EkrandaApp;
import ralroren.ekranda.fragments.HomePageFragment;
import ralroren.ekranda.model.FeedAdView;
import ralroren.ekranda.model.MainFeedItem;
import ralroren.ekranda.model.ProgressView;
import ralroren.ekranda.utils.Helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScreenCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder;
     * VIEW_SURVEY has no branch of its own there and falls to the final else, which builds a
     * SurveyViewHolder.
     */
    private final static int VIEW_PROGRESS = 0;
    private final static int VIEW_CONTENT = 1;
    private final static int VIEW_SURVEY = 2;
    private final static int VIEW_FULL_PAGE_SURVEY = 3;
    private final static int VIEW_AD = 4;
    private final static int VIEW_AD_TOP = 5;

    /**
     * Backing list, stored by reference from the caller; a null entry is an ad slot, not content.
     */
    private List<MainFeedItem> mContents;
    private RecyclerView recyclerView;
    /**
     * Every inline ad holder created so far, in creation order; bind and the pause, resume and
     * destroy methods act on all of them, including ones scrolled off screen.
     */
    private List<AdRecyclerHolder> feedAds;
    /**
     * Holder of the position-0 ad; each new top holder built in onCreateViewHolder replaces it.
     */
    AdTopRecyclerHolder topAdHolder;
    /**
     * Used to start the detail page, so the activity result is delivered to this fragment.
     */
    private final HomePageFragment fragment;

    /**
     * Last position getItemViewType classed as a survey, -1 until one is seen; SurveyViewHolder's
     * constructor reads it, so it relies on a survey being classified before its holder is built.
     */
    private int lastSurveyPosition = -1;
    /**
     * Tab index this list belongs to; inline ads pause as soon as they load when it differs from
     * MainActivity.currentActiveTab.
     */
    private int tabPosition;

    public ScreenCardAdapter(HomePageFragment fragment, List<MainFeedItem> contents, int tabPosition) {
        this.fragment = fragment;
        this.tabPosition = tabPosition;
        feedAds = new ArrayList<>();
        mContents = contents;
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries and marker types are tested before any property is read, since those items
        // may lack properties. A selected third select value on the first property marks a
        // full-page survey and is tested before the inline survey test. Any exception while
        // reading properties, such as a first property with fewer than three select values, falls
        // through to VIEW_FULL_PAGE_SURVEY, which binds as a hidden empty view.
        try {
            // A null entry is an ad slot: the top ad at position 0, an inline ad anywhere else.
            if (mContents.get(position) == null)
                return position == 0 ? VIEW_AD_TOP : VIEW_AD;
            if (mContents.get(position) instanceof ProgressView)
                return VIEW_PROGRESS;
            if (mContents.get(position) instanceof FeedAdView)
                return VIEW_AD;
            else if (mContents.get(position).getProperties()[0].getSelectValues()[2].isSelected())
                return VIEW_FULL_PAGE_SURVEY;
            else if (mContents.get(position).getProperties().length == 4
                    && !mContents.get(position).getProperties()[2].getValue().isEmpty()) {
                // Side effect: the SurveyViewHolder constructor later reads this position to size
                // its WebView.
                lastSurveyPosition = position;
                return VIEW_SURVEY;
            } else
                return VIEW_CONTENT;
        } catch (Exception ex) {
        }
        return VIEW_FULL_PAGE_SURVEY;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mContents != null ? mContents.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For ad rows this item is null and for progress rows it is a marker; only the branches
        // that need content read it.
        MainFeedItem item = mContents.get(position);

        // Binding position 0, 10, 20 and so on requests a fresh ad for every inline ad holder
        // created so far, visible or not.
        if (position % 10 == 0)
            for (int i = 0; i < feedAds.size(); i++) {
                feedAds.get(i).loadNewAd();
            }

        // Hidden so the placeholder takes no space in the list.
        if (holder instanceof FullPageEmtpyViewHolder) {
            if (holder.itemView != null)
                holder.itemView.setVisibility(View.GONE);
            return;
        } else if (holder instanceof MainFeedCardViewHolder) {
            MainFeedCardViewHolder preloadHolder = (MainFeedCardViewHolder) holder;
            // Glide caches both source and transformed images on disk; the stub drawable shows
            // while loading and on error.
            Glide.with(preloadHolder.mainImage.getContext()).load(item.getImageUrl()).
                    placeholder(R.drawable.stub).error(R.drawable.stub).diskCacheStrategy(DiskCacheStrategy.ALL).into(preloadHolder.mainImage);
            preloadHolder.mainText.setText(item.getTitle());
            // Rendered as plain integer text; locallyLikeContent later parses this same text to
            // adjust the shown count.
            preloadHolder.likeText.setText(item.getActualCount() + "");
            if (item.isNew())
                preloadHolder.newItemIndicator.setVisibility(View.VISIBLE);
            else
                preloadHolder.newItemIndicator.setVisibility(View.GONE);
            // Like state comes from the shared static set rather than from the item itself.
            if (MainActivity.likedContents.contains(item.getId()))
                preloadHolder.likeImage.setImageResource(R.drawable.img_cell_like_icn_active);
            else
                preloadHolder.likeImage.setImageResource(R.drawable.img_cell_like_icn);
        } else if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
        } else if (holder instanceof SurveyViewHolder) {
            // An inline survey item keeps its URL in the third property, the same value
            // getItemViewType required to be non-empty.
            final String url = item.getProperties()[2].getValue();
            // A recycled holder may still carry a video item's listeners, which would open that
            // item's URL; the video branch sets them again.
            ((SurveyViewHolder) holder).surveyView.setOnTouchListener(null);
            ((SurveyViewHolder) holder).webViewLayout.setOnClickListener(null);
            // Three cases by URL substring: "kapak" pages load inline with their link navigations
            // sent to BrowserActivity; youtube or ekranda_video URLs get tap handling; any other
            // URL just loads, with the WebViewClient cleared.
            if (url.contains("kapak")) {
                ((SurveyViewHolder) holder).surveyView.loadUrl(url);
                ((SurveyViewHolder) holder).surveyView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true stops the WebView from navigating itself, and the link
                        // opens in BrowserActivity instead. The url parameter here is the link
                        // target, not the feed URL.
                        Intent browserIntent = new Intent(view.getContext(), BrowserActivity.class);
                        browserIntent.putExtra("pageUrl", url);
                        browserIntent.putExtra("screenTitle", "FullPageSurvey");
                        view.getContext().startActivity(browserIntent);
                        return true;
                    }
                });
            }
            else if (url.contains("youtube") || url.contains("ekranda_video")) {
                SurveyViewHolder surveyViewHolder = (SurveyViewHolder) holder;
                surveyViewHolder.surveyView.loadUrl(url);
                // A press released within MAX_CLICK_DURATION ms and moved under 40 px on both axes
                // counts as a tap. For example, down at (100,100) and up at (130,90) after 150 ms
                // is a tap, while a 50 px drag is not. The listener always returns true, so the
                // WebView's own touch handling does not run.
                surveyViewHolder.surveyView.setOnTouchListener(new View.OnTouchListener() {
                    private static final int MAX_CLICK_DURATION = 200;
                    private long startClickTime;

                    float upX;
                    float upY;
                    float downY;
                    float downX;

                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                startClickTime = System.currentTimeMillis();
                                downX = event.getX();
                                downY = event.getY();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                long clickDuration = System.currentTimeMillis() - startClickTime;
                                upX = event.getX();
                                upY = event.getY();
                                if (clickDuration < MAX_CLICK_DURATION && Math.abs(downX - upX) < 40 && Math.abs(downY - upY) < 40) {
                                    // YouTube URLs open in BrowserActivity; other video URLs are
                                    // fetched as HTML to extract the URL handed to
                                    // CarbonVideoActivity.
                                    if (url.contains("youtube")) {
                                        Intent browserIntent = new Intent(v.getContext(), BrowserActivity.class);
                                        browserIntent.putExtra("pageUrl", url);
                                        browserIntent.putExtra("screenTitle", "FullPageSurvey");
                                        v.getContext().startActivity(browserIntent);
                                    } else {
                                        EkrandaApp.getLidyanaClient().getVideoHtml(url).enqueue(new Callback<ResponseBody>() {
                                            @Override
                                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                                try {
                                                    // An error status has no body; nothing is started.
                                                    if (!response.isSuccessful())
                                                        return;
                                                    String html = response.body().string();
                                                    // Group 1 is the text inside the first pair of
                                                    // double quotes after videoUrl, e.g. videoUrl =
                                                    // "a.mp4" yields a.mp4. Without the DOTALL flag the
                                                    // quotes must be on the same line as videoUrl. No
                                                    // match starts nothing.
                                                    Pattern p = Pattern.compile("videoUrl.*?\"(.*?)\"");
                                                    Matcher m = p.matcher(html);
                                                    if (m.find()) {
                                                        CarbonVideoConfig carbonVideoConfig = CarbonVideoConfig.builder(m.group(1)).build();
                                                        // v is the touched WebView captured from onTouch,
                                                        // and its context starts the player.
                                                        CarbonVideoActivity.start(v.getContext(), carbonVideoConfig);
                                                    }
                                                } catch (IOException e) {
                                                    // A failed body read is only logged, and the tap
                                                    // then has no visible effect.
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                                // A network failure is only logged.
                                                t.printStackTrace();
                                            }
                                        });
                                    }
                                }
                            }
                        }
                        return true;
                    }
                });
                // A click on the container itself opens the feed URL in BrowserActivity.
                surveyViewHolder.webViewLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent browserIntent = new Intent(v.getContext(), BrowserActivity.class);
                        browserIntent.putExtra("pageUrl", url);
                        browserIntent.putExtra("screenTitle", "FullPageSurvey");
                        v.getContext().startActivity(browserIntent);
                    }
                });
            }
            else {
                ((SurveyViewHolder) holder).surveyView.loadUrl(url);
                ((SurveyViewHolder) holder).surveyView.setWebViewClient(null);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for the top ad holder, which reads its layout manager and scrolls it when an ad
        // loads.
        this.recyclerView = recyclerView;
    }

    /**
     * action < 0 counts a dislike and action > 0 a like. With 0, an item the user has liked whose
     * count reads 0 gets one like added, so a liked card does not show zero. Out-of-range
     * positions are ignored, and each change rebinds the row.
     */
    public void updateLikeCount(int position, int action) {
        if (position >= 0 && position < mContents.size()) {
            if (action < 0) {
                mContents.get(position).getStats().incrementDislikeCount();
                notifyItemChanged(position);
            } else if (action > 0) {
                mContents.get(position).getStats().incrementLikeCount();
                notifyItemChanged(position);
            } else if (MainActivity.likedContents.contains(mContents.get(position).getId()) && mContents.get(position).getActualCount() == 0) {
                mContents.get(position).getStats().incrementLikeCount();
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Row for ProgressView markers; bind makes its bar indeterminate.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Placeholder for items classed as full-page surveys or whose properties could not be read;
     * bind hides it.
     */
    private class FullPageEmtpyViewHolder extends RecyclerView.ViewHolder {

        FullPageEmtpyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Card for a regular content item. Its views are looked up in field initializers, which run
     * after super(v) sets itemView, so setOnClickListeners in the constructor can use them.
     */
    protected class MainFeedCardViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mainLayout = (RelativeLayout) itemView.findViewById(R.id.mainLayout);
        ImageView mainImage = (ImageView) itemView.findViewById(R.id.mainImage);
        TextView mainText = (TextView) itemView.findViewById(R.id.categoryName);
        LinearLayout likeButton = (LinearLayout) itemView.findViewById(R.id.likeLayout);
        TextView likeText = (TextView) itemView.findViewById(R.id.likeText);
        ImageView likeImage = (ImageView) itemView.findViewById(R.id.likeImage);
        TextView newItemIndicator = (TextView) itemView.findViewById(R.id.newContentIndicator);

        public MainFeedCardViewHolder(View v) {
            super(v);
            setOnClickListeners();
        }

        /**
         * Reverts a like: removes the id from the shared set, lowers the shown count by parsing
         * the current text (e.g. "13" becomes "12"), records a dislike on the item's stats and
         * restores the inactive icon.
         */
        public void locallyDislikeContent(final MainFeedItem item) {
            MainActivity.likedContents.remove(item.getId());
            String currentLikeCount = likeText.getText().toString().trim();
            int newLikeCount = Integer.parseInt(currentLikeCount) - 1;
            likeText.setText(newLikeCount + "");
            item.getStats().incrementDislikeCount();
            likeImage.setImageResource(R.drawable.img_cell_like_icn);
        }

        /**
         * Shows a like at once: adds the id to the shared set, raises the shown count by parsing
         * the current text (e.g. "12" becomes "13"), records a like on the item's stats and sets
         * the active icon.
         */
        public void locallyLikeContent(final MainFeedItem item) {
            MainActivity.likedContents.add(item.getId());
            String currentLikeCount = likeText.getText().toString().trim();
            int newLikeCount = Integer.parseInt(currentLikeCount) + 1;
            likeText.setText(newLikeCount + "");
            item.getStats().incrementLikeCount();
            likeImage.setImageResource(R.drawable.img_cell_like_icn_active);
        }

        private void setOnClickListeners() {
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the holder no longer maps to an item, so there is nothing
                    // to like.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    final MainFeedItem item = mContents.get(position);
                    // A content is liked once: a tap on an already liked one sends nothing.
                    if (MainActivity.likedContents.contains(item.getId()))
                        return;
                    // The like is shown locally before the server answers. An error status or a
                    // transport failure reverts it.
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/x-www-form-urlencoded"),
                            "Count=1&FieldName=Stats.LikeCount");

                    // The request path filters by the item id, and the form body asks the server
                    // to add one to the like count field.
                    Call<Void> call = EkrandaApp.getEkrandaClient().addLike(
                            String.format(Locale.US, "/api/contents/inc()?$filter=_Id eq '%s'", item.getId()), body);
                    // Applied after the call is built and before it is enqueued, so the card
                    // updates before any response arrives.
                    locallyLikeContent(item);

                    call.enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            if (!response.isSuccessful())
                                locallyDislikeContent(item);
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            locallyDislikeContent(item);
                        }
                    });
                }
            });
            // The range check ignores clicks on a holder whose adapter position no longer falls
            // inside the list.
            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() < 0 || getAdapterPosition() > mContents.size() - 1)
                        return;
                    MainFeedItem item = mContents.get(getAdapterPosition());
                    Intent openDetailIntent = new Intent(mainLayout.getContext(), DetailPageActivity.class);
                    openDetailIntent.putExtra("contentId", item.getId());
                    // The detail page receives the count as currently displayed, including any
                    // optimistic like, along with the adapter position.
                    openDetailIntent.putExtra("likeCount", likeText.getText().toString());
                    openDetailIntent.putExtra("position", getAdapterPosition());
                    fragment.startActivityForResult(openDetailIntent,111);
                }
            });
        }
    }

    /**
     * Survey row: a WebView built in code and added to webViewContainer, sized once at creation. A
     * recycled holder keeps that size even when bound to a survey of another shape.
     */
    public class SurveyViewHolder extends RecyclerView.ViewHolder {
        public WebView surveyView;
        LinearLayout webViewLayout;

        public SurveyViewHolder(View v) {
            super(v);
            Context context = v.getContext();
            surveyView = new WebView(context);

            webViewLayout = (LinearLayout) v.findViewById(R.id.webViewContainer);
            DisplayMetrics metrics = v.getContext().getResources().getDisplayMetrics();
            // Width is the screen width less 40 dp, and height is width times the ratio. For
            // example, 1080 px less 120 px (40 dp at 3x density) gives 960 px, and a selected
            // "300x250" value gives a ratio of 250/300, for a height of 800 px.
            int widthPx = metrics.widthPixels - Helper.convert_Dp2Px(v.getContext().getResources(), 40);
            double ratio = 5.0 / 6;
            // Height/width ratio taken from the selected "WxH" size value of the last survey item
            if (lastSurveyPosition != -1) {
                MainFeedItem item = mContents.get(lastSurveyPosition);
                if (item != null && item.getProperties().length == 4 && item.getProperties()[3].getSelectValues().length > 0) {
                    // If several size values are selected, the last one wins. A value that does
                    // not split into exactly two parts, or fails to parse, leaves the ratio at
                    // 5/6.
                    for (int j = 0; j < item.getProperties()[3].getSelectValues().length; j++) {
                        if (item.getProperties()[3].getSelectValues()[j].isSelected()) {
                            String temp[] = item.getProperties()[3].getSelectValues()[j].getValue().split("x");
                            if (temp.length == 2) {
                                ratio = 5.0 / 6;
                                try {
                                    ratio = Double.parseDouble(temp[1]) / Double.parseDouble(temp[0]);
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                }
            }
            RelativeLayout.LayoutParams vgParams = new RelativeLayout.LayoutParams(widthPx,
                    (int) (widthPx * ratio));
            vgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            surveyView.setLayoutParams(vgParams);
            // Cached copies are used even when stale; the network is used only when no cached copy
            // exists.
            surveyView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            surveyView.getSettings().setJavaScriptEnabled(true);
            // Together these fit the page's wide viewport into the view's width.
            surveyView.getSettings().setLoadWithOverviewMode(true);
            surveyView.getSettings().setUseWideViewPort(true);
            // Hardware layers from KitKat on, software layers on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                surveyView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            else
                surveyView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webViewLayout.addView(surveyView);
        }
    }

    public void pauseAds() {
        // The top ad is paused, not destroyed, as resumeAds loads it again through reloadAd.
        if (topAdHolder != null)
            topAdHolder.adView.pause();
        for (AdRecyclerHolder item : feedAds
                ) {
            item.pauseAd();
        }
    }

    /**
     * Inline holders stay in feedAds after their ad views are destroyed.
     */
    public void destroyAds() {
        for (AdRecyclerHolder item : feedAds
                ) {
            item.destroyAd();
        }
        if (topAdHolder != null)
            topAdHolder.destroyAd();
    }

    /**
     * Inline ads only resume, while the top ad is requested anew and the list scrolls back up if
     * it is near the top.
     */
    public void resumeAds() {
        for (AdRecyclerHolder item : feedAds
                ) {
            item.resumeAd();
        }
        if (topAdHolder != null)
            topAdHolder.reloadAd();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        // Each inline ad holder is registered in feedAds so that the bulk pause, resume and
        // destroy methods and the multiple-of-ten reload reach it. A new top ad holder replaces
        // topAdHolder. VIEW_SURVEY and any unknown type build a SurveyViewHolder.
        if (viewType == VIEW_PROGRESS) {
            v = inflater.inflate(R.layout.item_progressbar, parent, false);
            vh = new ProgressViewHolder(v);
        } else if (viewType == VIEW_CONTENT) {
            v = inflater.inflate(R.layout.screen_card, parent, false);
            vh = new MainFeedCardViewHolder(v);
        } else if (viewType == VIEW_FULL_PAGE_SURVEY) {
            // A bare View with nothing inflated, since the placeholder only needs to be hidden.
            v = new View(parent.getContext());
            vh = new FullPageEmtpyViewHolder(v);
        } else if (viewType == VIEW_AD) {
            v = inflater.inflate(R.layout.ad_view, parent, false);
            vh = new AdRecyclerHolder(v);
            feedAds.add((AdRecyclerHolder) vh);
        } else if (viewType == VIEW_AD_TOP) {
            v = inflater.inflate(R.layout.ad_view_top, parent, false);
            vh = new AdTopRecyclerHolder(v);
            topAdHolder = (AdTopRecyclerHolder) vh;
        } else {
            v = inflater.inflate(R.layout.item_survey, parent, false);
            vh = new SurveyViewHolder(v);
        }
        return vh;
    }

    /**
     * Ad shown at position 0; it is requested in the constructor and again on each reloadAd.
     */
    private class AdTopRecyclerHolder extends RecyclerView.ViewHolder {
        PublisherAdView adView;
        PublisherAdRequest adRequest;
        AdListener adListener;

        AdTopRecyclerHolder(View itemView) {
            super(itemView);
            adView = (PublisherAdView) itemView.findViewById(R.id.publisherAdView);
            adView.setAdSizes(AdSize.BANNER, AdSize.LARGE_BANNER, AdSize.LEADERBOARD, AdSize.MEDIUM_RECTANGLE);
            adRequest = new PublisherAdRequest.Builder().build();
            adListener = new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // On failure the ad collapses to zero size and position 0 is rebound, so the
                    // list drops the gap.
                    adView.setAdSizes(new AdSize(0, 0));
                    adView.getLayoutParams().height = 0;
                    adView.getLayoutParams().width = 0;
                    notifyItemChanged(0);
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLoaded() {
                    adView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    adView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    notifyItemChanged(0);
                    // When the first visible row is 0 or 1, the list scrolls to the top so the
                    // newly loaded ad comes into view; further down, the user's scroll is left
                    // alone. The cast requires the RecyclerView to use a LinearLayoutManager.
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int index = manager.findFirstVisibleItemPosition();
                    if (index < 2)
                        recyclerView.smoothScrollToPosition(0);
                    super.onAdLoaded();
                }
            };
            adView.setAdListener(adListener);
            adView.loadAd(adRequest);
        }

        void destroyAd() {
            adView.pause();
            adView.destroy();
            // System.gc only asks the VM to collect; it does not guarantee the ad's memory is
            // freed.
            System.gc();
        }

        public void resumeAd() {
            adView.resume();
        }

        /**
         * The listener is set again before loading and the same request object is reused; the
         * scroll rule matches onAdLoaded.
         */
        void reloadAd() {
            adView.setAdListener(adListener);
            adView.loadAd(adRequest);
            adView.resume();
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int index = manager.findFirstVisibleItemPosition();
            if (index < 2)
                recyclerView.smoothScrollToPosition(0);
        }

    }

    /**
     * Inline ad row; isAdVisible records whether the view is expanded, so a later successful load
     * does not reset its layout again.
     */
    private class AdRecyclerHolder extends RecyclerView.ViewHolder {
        PublisherAdView adView;
        PublisherAdRequest adRequest;
        AdListener adListener;
        boolean isAdVisible;

        AdRecyclerHolder(View itemView) {
            super(itemView);
            adView = (PublisherAdView) itemView.findViewById(R.id.publisherAdView);
            adView.setAdSizes(AdSize.BANNER, AdSize.LARGE_BANNER, AdSize.LEADERBOARD, AdSize.MEDIUM_RECTANGLE);
            adRequest = new PublisherAdRequest.Builder().build();
            adListener = new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed load collapses the view but, unlike the top ad, does not rebind the
                    // row.
                    adView.getLayoutParams().height = 0;
                    adView.getLayoutParams().width = 0;
                    isAdVisible = false;
                    super.onAdFailedToLoad(errorCode);
                }
                @Override
                public void onAdLoaded() {
                    if (!isAdVisible) {
                        adView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        adView.getLayoutParams().width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        isAdVisible = true;
                    }
                    // An ad loaded for a list whose tab is not the active one is paused right
                    // away.
                    if (tabPosition != MainActivity.currentActiveTab)
                        pauseAd();
                    super.onAdLoaded();
                }
            };
            adView.setAdListener(adListener);
            adView.loadAd(adRequest);
        }

        void loadNewAd() {
            // Builds a new request object on each call; bind calls this for every inline holder at
            // each multiple-of-ten position.
            adRequest = new PublisherAdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        void pauseAd() {
            adView.pause();
        }

        void resumeAd() {
            adView.resume();
        }

        void destroyAd() {
            adView.destroy();
        }
    }

}

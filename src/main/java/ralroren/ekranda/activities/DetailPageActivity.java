/*
 * Shows one content's detail page. It fetches the content by the id passed in the intent or saved
 * state, then fills the header image pager, the like control, a non-scrolling product list sized
 * to its rows, and tabs that swap a related-products fragment and a comments fragment. A failed or
 * non-200 load swaps in an error layout whose tap calls initListViewProducts again; a click
 * listener on recyclerContainer marks that this layout is showing. Likes are applied locally at
 * once and rolled back on failure, and the net change goes back to the caller with the list
 * position when the user leaves. On each resume the third-party product list held in MainActivity
 * is fetched again and the product list redrawn.
 */
package ralroren.ekranda.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ralroren.ekranda.R;
import ralroren.ekranda.adapters.HeaderImagePagerAdapter;
import ralroren.ekranda.adapters.ProductsRecyclerViewAdapter;
import ralroren.ekranda.core.EkrandaApp;
import ralroren.ekranda.fragments.RelatedProductsFragment;
import ralroren.ekranda.fragments.UserCommentsFragmentDisqus;
import ralroren.ekranda.model.ContentDetail;
import ralroren.ekranda.model.ThirdPartyProduct;
import ralroren.ekranda.utils.Helper;
import ralroren.ekranda.widgets.ProgressBarHandler;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailPageActivity extends BaseActivity {

    /**
     * Result returned to the caller; carries the like count change
     * and the position of the item
     */
    Intent returnIntent;
    /**
     * Holds the product list and, after a failed load, the error layout; a non-null click listener
     * on it means that error layout is already shown.
     */
    ViewGroup recyclerContainer;
    /**
     * Backing list handed to headerAdapter; it is cleared and refilled in place, so the pager has
     * to be told of a change or given a new adapter.
     */
    ArrayList<String> headerImageUrls;
    HeaderImagePagerAdapter headerAdapter;
    ViewPager headerImageViewPager;


    private Toolbar toolbar;
    private FrameLayout mainFrameLayout;
    /**
     * Net likes made during this visit: +1 per local like, -1 per rollback, so a like whose
     * request fails nets 0. Returned to the caller in onBackPressed.
     */
    public int likeChange = 0;
    private ProductsRecyclerViewAdapter itemAdapter;
    private RecyclerView mListView;
    private LinearLayout detailMainLayout;
    /**
     * Id of the shown content; it names the detail request, the like request's filter and the
     * entry in MainActivity.likedContents, and it is saved across recreation.
     */
    private String currentContentId;
    private ProgressBarHandler progressBarHandler;
    private LinearLayout likeLayout;
    public TextView likeText;
    public ImageView likeImage;

    /**
     * Set in onDestroy so fragment swaps still queued from the load callback do nothing once the
     * activity is gone.
     */
    boolean isDestroyed = false;

    private TabLayout relatedAndCommentsTab;
    private FragmentManager fragmentManager;
    /**
     * Index matches the tab position: 0 is related products, 1 is comments; the same instances are
     * reused on every tab switch.
     */
    private ArrayList<Fragment> fragmentHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle("");


        returnIntent = new Intent();
        // Reads the "contentId" key, the same one onSaveInstanceState writes, so a recreated
        // activity keeps the same id.
        currentContentId = (String) Helper.getExtraObjectFromIncomingIntent(savedInstanceState, getIntent(), "contentId");
        headerImageViewPager = (ViewPager) findViewById(R.id.mainImagePager);
        mainFrameLayout = (FrameLayout) findViewById(R.id.scrollViewFrameLayout);
        mListView = (RecyclerView) findViewById(R.id.layout_listview);
        recyclerContainer = (LinearLayout) findViewById(R.id.recyclerViewContainer);
        // The list never scrolls by itself; once loaded, its height is set to fit every row so all
        // rows are laid out at once.
        LinearLayoutManager llm = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(llm);
        detailMainLayout = (LinearLayout) findViewById(R.id.detailMainLayout);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lets the parent of viewSwitcherScroll intercept touches that start on the list,
                // so a drag over the rows reaches that container; returning false leaves the event
                // unconsumed.
                findViewById(R.id.viewSwitcherScroll).getParent()
                        .requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        /** Init Lists and Adapters */
        if (mListView.getAdapter() == null)
            initListViewProducts();

        // These are created after the request is enqueued. This still works because Retrofit
        // delivers the callback on the main thread, where it cannot run before onCreate returns.
        headerImageUrls = new ArrayList<>();
        headerAdapter = new HeaderImagePagerAdapter(headerImageUrls);
        headerImageViewPager.setAdapter(headerAdapter);

        //Load Ads
        final PublisherAdView mPublisherAdView = (PublisherAdView) findViewById(R.id.publisherAdView);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mPublisherAdView.loadAd(adRequest);
        mPublisherAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad view is made visible only once an ad has loaded.
                mPublisherAdView.setVisibility(View.VISIBLE);
            }
        });

        //Load Ads
        final PublisherAdView mPublisherAdViewBanner = (PublisherAdView) findViewById(R.id.publisherAdViewBanner);
        PublisherAdRequest adRequestBanner = new PublisherAdRequest.Builder().build();
        mPublisherAdViewBanner.loadAd(adRequestBanner);
        mPublisherAdViewBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mPublisherAdViewBanner.setVisibility(View.VISIBLE);
                // Once the bottom banner shows, a 50dp bottom margin is reserved below the main
                // frame; the cast needs the frame's parent to be a RelativeLayout.
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mainFrameLayout.getLayoutParams();
                param.setMargins(0, 0, 0, Helper.convert_Dp2Px(mPublisherAdViewBanner.getContext().getResources(), 50));
                mainFrameLayout.setLayoutParams(param);
            }
        });
    }

    /**
     * Binds the like counter and icon for the loaded detail, whose stats the local like and
     * rollback update. The count text comes from the intent's "likeCount" extra, not from the
     * loaded detail. The icon shows whether the id is already in MainActivity.likedContents.
     */
    private void initLikeLayout(final ContentDetail currentContentDetail) {
        likeLayout = (LinearLayout) findViewById(R.id.likeLayout);
        likeText = (TextView) findViewById(R.id.likeText);
        likeImage = (ImageView) findViewById(R.id.likeImage);


        likeText.setText(getIntent().getStringExtra("likeCount"));
        if (MainActivity.likedContents.contains(currentContentId))
            likeImage.setImageResource(R.drawable.img_cell_like_icn_active);
        else
            likeImage.setImageResource(R.drawable.img_cell_like_icn);


        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A content is liked once: a tap on an already liked one sends nothing.
                if (MainActivity.likedContents.contains(currentContentId))
                    return;

                // Form body asking the server to add 1 to Stats.LikeCount of the content matched
                // by the filter in the request path.
                RequestBody requestBody =
                        RequestBody.create(
                                MediaType.parse("application/x-www-form-urlencoded"),
                                "Count=1&FieldName=Stats.LikeCount"
                        );
                Call<Void> responseBodyCall = EkrandaApp.getEkrandaClient().addLike(String.format(java.util.Locale.US, "/api/contents/inc()?$filter=_Id eq '%s'", currentContentId), requestBody);
                // The like is applied locally before the request returns so the UI reacts at once.
                // An error status or a transport failure rolls it back.
                locallyLikeContent(currentContentDetail);
                responseBodyCall.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (!response.isSuccessful())
                            locallyDislikeContent(currentContentDetail);
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        locallyDislikeContent(currentContentDetail);
                    }
                });
            }
        });
    }

    public void locallyDislikeContent(ContentDetail currentContentDetail) {
        MainActivity.likedContents.remove(currentContentId);
        // Rolls back one like: the shown count is parsed and lowered by one, e.g. "13" back to
        // "12", and likeChange drops by one. The text must hold an integer, or parseInt throws
        // NumberFormatException.
        likeText.setText("" + (Integer.parseInt(likeText.getText().toString().trim()) - 1));
        currentContentDetail.getStats().incrementDislikeCount();
        likeImage.setImageResource(R.drawable.img_cell_like_icn);
        likeChange--;
    }

    /**
     * Applies one like locally: a shown count of "12" becomes "13", likeChange goes from 0 to 1,
     * and the id joins likedContents so further taps are ignored.
     */
    public void locallyLikeContent(ContentDetail currentContentDetail) {
        MainActivity.likedContents.add(currentContentId);
        likeText.setText("" + (Integer.parseInt(likeText.getText().toString().trim()) + 1));
        currentContentDetail.getStats().incrementLikeCount();
        likeImage.setImageResource(R.drawable.img_cell_like_icn_active);
        likeLayout.setClickable(true);
        likeChange++;
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the key onCreate reads, so after recreation the same content is loaded
        // again.
        outState.putSerializable("contentId", currentContentId);
    }

    @Override
    protected void onDestroy() {
        // The flag is set first so any fragment swap still posted by the load callback is skipped.
        isDestroyed = true;
        MainActivity.fromDeepLink = false;
        if (itemAdapter != null)
            itemAdapter.destroy(this);
        ((PublisherAdView) findViewById(R.id.publisherAdView)).destroy();
        ((PublisherAdView) findViewById(R.id.publisherAdViewBanner)).destroy();
        super.onDestroy();
    }

    /**
     * Loads the content detail from the network and fills the product list
     */
    private void initListViewProducts() {
        // A new handler is made on each call, retries from the error layout included, so hide() in
        // the callbacks acts on the latest one.
        progressBarHandler = new ProgressBarHandler(DetailPageActivity.this);

        progressBarHandler.show();
        Call<ContentDetail> contents = EkrandaApp.getEkrandaClient().getContentDetails(currentContentId);
        contents.enqueue(new Callback<ContentDetail>() {
            @Override
            public void onResponse(Call<ContentDetail> call, final Response<ContentDetail> response) {
                try {
                    // A non-200 code is routed through this callback's own onFailure, so it ends
                    // in the same error layout as a transport failure.
                    if (response != null && response.code() != 200)
                        onFailure(call, new RuntimeException("Response Code is: " + response.code()));
                    else if (response.body() != null) {
                        // Holds one currency symbol per relation, at the relation index i.
                        final ArrayList<String> currencySymbol = new ArrayList<>();


                        // Example: relation 0 has Color, then Currency with TL selected. Color
                        // finds size 0 equal to i 0 and inserts a ₺ placeholder. Currency then
                        // removes it and inserts ₺ for TL. Relation 1 has no properties, so the
                        // check after its loop adds ₺. The result holds two symbols, one per
                        // relation index.
                        for (int i = 0; i < response.body().getRelations().size(); i++) {
                            for (int j = 0; j < response.body().getRelations().get(i).getProperties().size(); j++) {

                                if (response.body().getRelations().get(i).getProperties().get(j).getIxName().equals("Currency")) {
                                    // Drops a placeholder left by an earlier non-Currency property
                                    // so that the selected currency takes this relation's index.
                                    if (i < currencySymbol.size() && currencySymbol.get(i) != null)
                                        currencySymbol.remove(i);


                                    // Each selected value inserts at index i, so a second selected
                                    // value pushes the first one to a higher index.
                                    for (int k = 0; k < response.body().getRelations().get(i).getProperties().get(j).getSelectValues().size(); k++) {

                                        if (response.body().getRelations().get(i).getProperties().get(j).getSelectValues().get(k).isSelected()) {
                                            if (response.body().getRelations().get(i).getProperties().get(j).getSelectValues().get(k).getValue().equals("TRY") ||
                                                    response.body().getRelations().get(i).getProperties().get(j).getSelectValues().get(k).getValue().equals("TL")) {
                                                currencySymbol.add(i, "₺");

                                                /** Currency is not try*/
                                            } else {
                                                // Symbols are the UK-locale ones.
                                                // The selected value must be an ISO 4217 code.
                                                // Otherwise Currency.getInstance throws
                                                // IllegalArgumentException, and the catch below
                                                // shows the error layout.
                                                Currency currency = Currency.getInstance(response.body().getRelations().get(i).getProperties().get(j).getSelectValues().get(k).getValue());
                                                currencySymbol.add(i, currency.getSymbol(java.util.Locale.UK));
                                            }
                                        }
                                    }

                                } else if (currencySymbol.size() == i) {
                                    // Properties other than Currency insert ₺ at the relation's
                                    // index when it has no symbol yet.
                                    currencySymbol.add(i, "₺");
                                }

                            }
                            // A relation with no selected currency, or no properties, gets ₺.
                            if (currencySymbol.size() == i)
                                currencySymbol.add(i, "₺");

                        }
                        /** Relations is empty*/
                        if (currencySymbol.size() == 0) {
                            currencySymbol.add("₺");
                        }

                        // Clears the retry listener and removes the error layout. The error path
                        // shows its layout only when no listener is set, so this re-arms it for a later failure.
                        recyclerContainer.setOnClickListener(null);
                        Helper.removeErrorLayout(recyclerContainer);
                        final ContentDetail currentContentDetail = response.body();

                        initLikeLayout(currentContentDetail);

                        /** init fragment related products and user comments **/
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The thread only posts back to the UI thread, so the fragments
                                // are set up on the main thread after this callback returns; by
                                // then the activity may be destroyed, which isDestroyed guards
                                // against.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        initRelatedProductsAndComments(currentContentDetail);
                                    }
                                });
                            }
                        }).start();


                        // The list is refilled and a fresh adapter is set, so the pager rebuilds
                        // its pages even after the error layout cut the images down to one entry.
                        headerImageUrls.clear();
                        headerImageUrls.addAll(currentContentDetail.getHeaderImageUrls());
                        headerAdapter = new HeaderImagePagerAdapter(headerImageUrls);
                        headerImageViewPager.setAdapter(headerAdapter);
                        // With fewer than two images the page indicator is hidden; with two or
                        // more it is bound to the pager.
                        if (headerImageViewPager.getAdapter().getCount() < 2)
                            findViewById(R.id.indicator).setVisibility(View.GONE);
                        else {
                            CircleIndicator indicatorLayout = (CircleIndicator) findViewById(R.id.indicator);
                            indicatorLayout.setViewPager(headerImageViewPager);
                        }
                        ((TextView) findViewById(R.id.categoryName)).setText(currentContentDetail.getTitle());
                        // An empty count, e.g. when the intent had no "likeCount" extra, hides the
                        // like control, so its click handler never parses an empty count.
                        if (likeText.getText().toString().isEmpty())
                            likeLayout.setVisibility(View.GONE);

                        itemAdapter = new ProductsRecyclerViewAdapter(DetailPageActivity.this, listener, currentContentDetail.getRelations(), getLocalClassName(), currencySymbol);
                        mListView.setAdapter(itemAdapter);
                        itemAdapter.notifyDataSetChanged();
                        mListView.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mListView.getLayoutParams();

                        // The list cannot scroll, so its height is set to fit every row: 4
                        // relations and an item height of 120px give 480px. Rows taller than that
                        // dimension would be cut off.
                        params.height = itemAdapter.getItemCount() * (getResources().getDimensionPixelSize(R.dimen.item_product_height));
                        mListView.setLayoutParams(params);


                        progressBarHandler.hide();
                        mListView.setVisibility(View.VISIBLE);
                        detailMainLayout.setVisibility(View.VISIBLE);
                        // Get tracker.
                        Tracker t = ((EkrandaApp) getApplication()).getTracker(EkrandaApp.TrackerName.APP_TRACKER);

                        // Set screen name.
                        t.setScreenName("Detay - " + currentContentDetail.getTitle());
                        // Send a screen view.
                        t.send(new HitBuilders.ScreenViewBuilder().build());

                    }
                } catch (Exception e){
                    // Any exception while parsing or binding shows the error layout, whose tap
                    // retries.
                    e.printStackTrace();
                    showErrorLayout(e);
                }

            }

            @Override
            public void onFailure(Call<ContentDetail> call, Throwable t) {
                // Transport failures and non-200 codes both end here.
                showErrorLayout(t);
                t.printStackTrace();

            }
        });
    }

    /**
     * Always hides the progress bar. Only when no retry listener is set does it build the error
     * state: it hides the product list, cuts the header pager to one entry, inflates the error
     * view into recyclerContainer and sets a tap that reloads. A retry that fails again therefore
     * only hides the progress bar and does not inflate a second error view.
     */
    private void showErrorLayout(Throwable t) {
        progressBarHandler.hide();
        if (!recyclerContainer.hasOnClickListeners()) {
            mListView.setVisibility(View.GONE);
            detailMainLayout.setVisibility(View.VISIBLE);

            headerImageUrls.clear();
            headerImageUrls.add("");
            headerAdapter.notifyDataSetChanged();
            Helper.inflateErrorLayout(DetailPageActivity.this, recyclerContainer, t);
            recyclerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    initListViewProducts();
                }
            });
        }
    }


    /**
     * Builds both tab fragments from the loaded detail, shows related products first and swaps the
     * shown fragment when a tab is selected.
     */
    private void initRelatedProductsAndComments(ContentDetail contentDetail) {
        if (contentDetail == null)
            return;

        relatedAndCommentsTab = (TabLayout) findViewById(R.id.relatedAndCommentsTab);
        fragmentManager = getSupportFragmentManager();
        fragmentHolder = new ArrayList<>(2);

        /** init Related Products Fragment*/
        RelatedProductsFragment relatedProductsFragment = RelatedProductsFragment.newInstance(contentDetail.getSimilars());

        /** init User Comments Fragment*/
        UserCommentsFragmentDisqus userCommentsFragment = UserCommentsFragmentDisqus.newInstance(contentDetail.getId());
        fragmentHolder.add(0, relatedProductsFragment);
        fragmentHolder.add(1, userCommentsFragment);
        injectRelatedProductsFragment();

        relatedAndCommentsTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                // Positions 0 and 1 map to fragmentHolder indexes 0 and 1; any other position does
                // nothing.
                switch (tab.getPosition()) {
                    case 0:
                        injectRelatedProductsFragment();
                        break;
                    case 1:
                        injectUserCommentsFragment();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * commitAllowingStateLoss lets the swap go through even after state has been saved, where a
     * plain commit would throw IllegalStateException. isDestroyed stops it once the activity is
     * destroyed.
     */
    private void injectRelatedProductsFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (!isDestroyed) {
            try {
                fragmentTransaction.replace(R.id.frameLayoutFragment, fragmentHolder.get(0));
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same as injectRelatedProductsFragment, but shows the comments fragment at index 1.
     */
    private void injectUserCommentsFragment() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (!isDestroyed) {
            try {
                fragmentTransaction.replace(R.id.frameLayoutFragment, fragmentHolder.get(1));
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The detail page takes no action when the adapter reports it is empty.
     */
    private final ProductsRecyclerViewAdapter.AdapterListener listener = new ProductsRecyclerViewAdapter.AdapterListener() {

        @Override
        public void onAdapterEmpty() {

        }

    };


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow goes through onBackPressed, so it returns the same like result as
        // the back key.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.only_shopping_cart_menu, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Result code 111 carries likeChange, e.g. 1 after one successful like, and the caller's
        // "position" extra, which is 0 if the caller sent none.
        returnIntent.putExtra("likeChange", likeChange);
        returnIntent.putExtra("position", getIntent().getExtras().getInt("position"));
        setResult(111, returnIntent);
        try {
            super.onBackPressed();
        } catch (Exception ignored){}
    }

    @Override
    protected void onResume() {
        // Fetches the third-party product list again on every resume, then redraws the product
        // list if it already has an adapter; a failure keeps whatever MainActivity.lidyanaProducts
        // already held.
        EkrandaApp.getLidyanaClient().getLidyanaProducts().enqueue(new Callback<List<ThirdPartyProduct>>() {
            @Override
            public void onResponse(Call<List<ThirdPartyProduct>> call, Response<List<ThirdPartyProduct>> response) {
                // Retrofit gives a null body for non-2xx responses, which keeps the list it had.
                if (response.body() != null)
                    MainActivity.lidyanaProducts = response.body();
                if (mListView != null && mListView.getAdapter() != null)
                    mListView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<List<ThirdPartyProduct>> call, Throwable t) {
                t.printStackTrace();
            }
        });
        super.onResume();
    }

    private void getLidyanaProductsCall() {
    }
}

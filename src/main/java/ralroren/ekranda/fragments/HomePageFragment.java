/*
 * Shows a pageable, pull-to-refresh feed of content cards in a RecyclerView and mixes ad slots
 * into it as null entries. onCreateView picks a query template from the tab position and category
 * path, and loadFeedContent fills the list with page one. Scrolling calls loadMoreFeedContent,
 * which appends later pages, and a scheduled FutureContentChecker adds newer items at the top on
 * tab 0. The `contents` list is shared by every step and the adapter reads it directly, so each
 * change is followed by a matching adapter notification. The host calls onAttachedToTab and
 * onDetachedFromTab to add and remove the top ad slot as the tab gains and loses focus.
 */
package ralroren.ekranda.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidadvance.topsnackbar.TSnackbar;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ralroren.ekranda.R;
import ralroren.ekranda.activities.BrowserActivity;
import ralroren.ekranda.activities.MainActivity;
import ralroren.ekranda.adapters.ScreenCardAdapter;
import ralroren.ekranda.core.EkrandaApp;
import ralroren.ekranda.listeners.EndlessRecyclerViewScrollListener;
import ralroren.ekranda.model.LeftMenuItem;
import ralroren.ekranda.model.MainFeedItem;
import ralroren.ekranda.model.ProgressView;
import ralroren.ekranda.network.FutureContentChecker;
import ralroren.ekranda.utils.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomePageFragment extends Fragment {

    private static final String ARG_TAB_POS_KEY = "tab_position";
    private static final String ARG_CATGORY_SELF_PATH = "self_path";
    private static final String ARG_CATEGORY_TITLE_KEY = "category_title";
    private static final String ARG_TAB_NAME = "tab_name";
    /**
     * Static, so it is shared by every instance: a survey URL opens the browser once for as long
     * as the class stays loaded.
     */
    private static ArrayList<String> showedFullPageSurveys = new ArrayList<>();
    private RecyclerView mainFeedRecycler;
    ViewGroup recyclerContainer;
    LinearLayoutManager linearLayoutManager;
    EndlessRecyclerViewScrollListener onLoadMoreListener;
    private String URL_FEED_CONTENT;
    private String categoryName;
    private String categorySelfPath;
    private String tabName;
    private int tabPosition;
    /**
     * Guards loadAdsIntoList against inserting ad slots twice. Callers clear it before they ask
     * for slots among newly added rows.
     */
    private boolean adsAreLoaded;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<MainFeedItem> contents;
    private ScreenCardAdapter screenCardAdapter;
    private FutureContentChecker futureContentChecker;
    private ScheduledExecutorService futureContentCheckTask;
    private TSnackbar snackbar;
    MediaPlayer mPlayer;
    /**
     * Counts the null ad slots in `contents`, so page offsets can be worked out from the list
     * size.
     */
    private int totalAdCount;

    public HomePageFragment() {
        // Required empty public constructor
    }

    /**
     * An empty category path marks the home feed. The tab name becomes the tag used in the feed
     * query.
     */
    public static HomePageFragment newInstance(int tabPosition, String type) {
        HomePageFragment fragment = new HomePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_POS_KEY, tabPosition);
        args.putString(ARG_TAB_NAME, type);
        args.putString(ARG_CATGORY_SELF_PATH, "");
        args.putString(ARG_CATEGORY_TITLE_KEY,"Anasayfa");
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets no tab name, so onCreate reads it back as an empty string.
     */
    public static HomePageFragment newInstance(int tabPosition, LeftMenuItem categoryItem) {
        HomePageFragment fragment = new HomePageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TAB_POS_KEY, tabPosition);
        args.putString(ARG_CATGORY_SELF_PATH, categoryItem.getSelfPath());
        args.putString(ARG_CATEGORY_TITLE_KEY, categoryItem.getTitle());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            categorySelfPath = getArguments().getString(ARG_CATGORY_SELF_PATH, "");
            categoryName = getArguments().getString(ARG_CATEGORY_TITLE_KEY, "");
            tabPosition = getArguments().getInt(ARG_TAB_POS_KEY, 0);
            tabName = getArguments().getString(ARG_TAB_NAME, "");
        }
        else {
            categorySelfPath = "";
            categoryName = "";
            tabPosition = 0;
        }
        adsAreLoaded = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // [START screen_view_hit]
        // Get tracker.
        EkrandaApp application = (EkrandaApp) getActivity().getApplication();
        // Reports a screen view named after the category title each time the fragment starts.
        Tracker mTrackerPager = application.getTracker(EkrandaApp.TrackerName.APP_TRACKER);
        // Set screen name.
        mTrackerPager.setScreenName(categoryName);

        // Send a screen view.
        mTrackerPager.send(new HitBuilders.ScreenViewBuilder().build());
        // [END screen_view_hit]
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_homepage, null);

        mainFeedRecycler = (RecyclerView) rootView.findViewById(R.id.content);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.mainRecyclerViewSwipeRefresh);
        recyclerContainer = (LinearLayout) rootView.findViewById(R.id.mainFeedRecyclerLayout);
        snackbar = TSnackbar.make(rootView.findViewById(R.id.snackBarLayout), "", TSnackbar.LENGTH_LONG);

        totalAdCount = 0;
        contents = new ArrayList<>();

        linearLayoutManager = new LinearLayoutManager(getActivity());
        mainFeedRecycler.setLayoutManager(linearLayoutManager);

        // The adapter and this fragment hold the same `contents` list. Changes made here are seen
        // by the adapter only after the matching notify call.
        screenCardAdapter = new ScreenCardAdapter(HomePageFragment.this, contents, tabPosition);
        mainFeedRecycler.setAdapter(screenCardAdapter);
        mainFeedRecycler.setHasFixedSize(true);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFeedContent(categorySelfPath);
            }
        });

        onLoadMoreListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                // The size includes ad slots, so a first page with five rows or fewer never pages
                // further.
                if (contents.size() > 5)
                    loadMoreFeedContent(categorySelfPath);
            }
        };

        mainFeedRecycler.addOnScrollListener(onLoadMoreListener);

        // The `%d` slots take page size then skip count. The category template has a `%s` path
        // slot before them, so its format calls pass the path first.
        if (tabPosition != 0)
            URL_FEED_CONTENT = "/api/supercontents?$filter=Status eq 'Active' and ContentType eq 'Content'&$orderby=StartDate desc&$top=%d&$skip=%d&q={CustomType:{$in:['Serie','HotTopic','Entertainment','Contest','TalkShow','Magazin','News','Advertorial']},Tags:{$in:['-type-']}}&format=json"
                    .replace("-type-", tabName);
        else
            URL_FEED_CONTENT = !categorySelfPath.equals("") ? "api/supercontents?$filter=Status eq 'Active' and Path eq '%s' and ContentType eq 'Content'&$orderby=StartDate desc&$top=%d&$skip=%d&format=json" :
                    "/api/supercontents?$filter=Status eq 'Active' and ContentType eq 'Content'&$orderby=StartDate desc&$top=%d&$skip=%d&$q={CustomType:{$in:['Serie','HotTopic','Entertainment','Contest','TalkShow','Magazin','News','Advertorial']}}&format=json";

        // Loads the first page on every view creation, which replaces whatever `contents` held
        // before.
        loadFeedContent(categorySelfPath);

        return rootView;
    }

    /**
     * Always asks for the first 20 rows and replaces the list. The ad count is reset because the
     * old ad slots are dropped with the old rows.
     */
    public void loadFeedContent(final String path) {
        swipeRefreshLayout.setRefreshing(true);
        int skipCount = 0;
        totalAdCount = 0;

        // `path` only chooses the endpoint. The category query is formatted from the
        // `categorySelfPath` field.
        Call<List<MainFeedItem>> dataCall = path.equals("") ? EkrandaApp.getEkrandaClient().getMainFeedItems(String.format(Locale.US, URL_FEED_CONTENT , 20, skipCount)) :
                EkrandaApp.getEkrandaClient().getContentByCategoryId(String.format(Locale.US, URL_FEED_CONTENT, categorySelfPath , 20, skipCount));

        dataCall.enqueue(new Callback<List<MainFeedItem>>() {
            @Override
            public void onResponse(Call<List<MainFeedItem>> call, Response<List<MainFeedItem>> response) {
                // Any status other than 200 is sent to onFailure, so both kinds of failure end in
                // the error layout.
                if (response != null && (response.code() != 200)) {
                    onFailure(call, new RuntimeException("Response Code is: " + response.code()));
                }
                else if (response != null && response.body() != null) {
                    // Clearing the listener matters: showErrorLayout treats a container with a
                    // listener as one already showing the error.
                    Helper.removeErrorLayout(recyclerContainer);
                    recyclerContainer.setOnClickListener(null);
                    mainFeedRecycler.setVisibility(View.VISIBLE);

                    swipeRefreshLayout.setRefreshing(false);
                    onLoadMoreListener.setLoading(false);
                    // The old size is saved before clear() so the adapter is told how many rows
                    // went away before the new ones are inserted.
                    int oldSize = contents.size();
                    contents.clear();
                    screenCardAdapter.notifyItemRangeRemoved(0, oldSize);
                    contents.addAll(response.body());
                    screenCardAdapter.notifyItemRangeInserted(0, response.body().size());
                    mainFeedRecycler.scrollToPosition(0);
                    onLoadMoreListener.setEnableLoadMore(true);

                    // Ads are placed only for the visible tab. Other tabs get them from
                    // onAttachedToTab, which needs the flag cleared for the new rows.
                    adsAreLoaded = false;
                    if((MainActivity.currentActiveTab == tabPosition)) {
                        loadAdsIntoList(0);
                    }

                    if(futureContentChecker == null || futureContentCheckTask.isShutdown()) {
                        initFutureCheckService();
                    }
                }
            }

            @Override
            public void onFailure(Call<List<MainFeedItem>> call, Throwable t) {
                showErrorLayout(t, path);
                t.printStackTrace();
            }
        });
    }

    /**
     * Inserts a null ad slot at index 0 and at each index ending in 5, from startIndex up to the
     * list size taken before any insertion. Example: 20 rows from index 0 get slots at 0, 5 and
     * 15, so three ads and 23 rows. A following page that puts 20 rows at 23 to 42 gets slots at
     * 25 and 35.
     */
    private void loadAdsIntoList(int startIndex) {
        if (adsAreLoaded) return;

        final int listSize = contents.size();
        for (int i = startIndex; i < listSize; i++) {
            // Indexes are tested on the list as it grows, so each insertion pushes the later rows
            // one place down.
            if(i % 10 == 5 || i == 0) {
                contents.add(i, null);
                screenCardAdapter.notifyItemInserted(i);
                totalAdCount++;
            }
        }

        screenCardAdapter.resumeAds();

        adsAreLoaded = true;
    }

    /**
     * Stops both loading indicators, then shows the error layout once. Tapping it retries the same
     * path and also refetches the drawer menu.
     */
    private void showErrorLayout(Throwable t, final String path) {
        swipeRefreshLayout.setRefreshing(false);
        onLoadMoreListener.setLoading(false);
        if(!recyclerContainer.hasOnClickListeners()) {
            mainFeedRecycler.setVisibility(View.GONE);
            Helper.inflateErrorLayout(getContext(), recyclerContainer, t);
            recyclerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadFeedContent(path);
                    initDrawerItems();
                }
            });
        }
    }

    /**
     * Fetches the drawer menu only when MainActivity holds fewer than two items. A good response
     * replaces that shared list and refreshes its adapter.
     */
    private void initDrawerItems() {
        if (MainActivity.menuItems != null && MainActivity.menuItems.size() >= 2) return;

        Call<List<LeftMenuItem>> dataCall = EkrandaApp.getEkrandaClient().getMenuItems();
        dataCall.enqueue(new Callback<List<LeftMenuItem>>() {
            @Override
            public void onResponse(Call<List<LeftMenuItem>> call, Response<List<LeftMenuItem>> response) {
                if (response != null && (response.code() == 200 && response.body() != null)) {
                    MainActivity.menuItems.clear();
                    MainActivity.menuItems.addAll(response.body());
                    MainActivity.drawerListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<List<LeftMenuItem>> call, Throwable t) {
                t.printStackTrace();
            }
        });

    }

    /**
     * Does nothing on an empty list. Otherwise the rest runs in a posted Runnable so the adapter
     * is changed after the scroll callback that asked for it has returned.
     */
    private void loadMoreFeedContent(final String path) {

        if(contents.isEmpty()) return;

        mainFeedRecycler.post(new Runnable() {
            @Override
            public void run() {
                onLoadMoreListener.setLoading(true);

                // A ProgressView row is appended at the end as a loading footer and removed again
                // when the response arrives.
                contents.add(new ProgressView());
                swipeRefreshLayout.setRefreshing(false);
                screenCardAdapter.notifyItemInserted(contents.size() - 1);

                // Real items already loaded: every row minus the ad slots and the footer. Example:
                // 20 items, 3 ads and the footer make 24 rows, so the skip is 20.
                int skipCount = contents.size() - totalAdCount - 1;

                Call<List<MainFeedItem>> dataCall = path.equals("") ? EkrandaApp.getEkrandaClient().getMainFeedItems(String.format(Locale.US, URL_FEED_CONTENT , 20, skipCount)) :
                        EkrandaApp.getEkrandaClient().getContentByCategoryId(String.format(Locale.US, URL_FEED_CONTENT, categorySelfPath , 20, skipCount));

                dataCall.enqueue(new Callback<List<MainFeedItem>>() {
                    @Override
                    public void onResponse(Call<List<MainFeedItem>> call,
                                           Response<List<MainFeedItem>> response) {
                        if (response != null && (response.code() != 200)) {
                            onFailure(call, new RuntimeException("Response Code is: " + response.code()));
                        }
                        else if (response != null && response.body() != null) {
                            List<MainFeedItem> list = response.body();
                            // Takes the footer off first. After the removal its old index equals
                            // contents.size(), which is why that value is passed to
                            // notifyItemRemoved.
                            contents.remove(contents.size() - 1);
                            screenCardAdapter.notifyItemRemoved(contents.size());

                            if (list != null && !list.isEmpty()) {
                                int insertIndex = contents.size();
                                for (MainFeedItem mainFeedItem : list) {
                                    contents.add(mainFeedItem);
                                }

                                screenCardAdapter.notifyItemRangeInserted(insertIndex, list.size());
                                onLoadMoreListener.setLoading(false);

                                adsAreLoaded = false;
                                // The flag is cleared so that slots are added only from the first
                                // new row, leaving earlier slots where they are.
                                loadAdsIntoList(insertIndex);

                                // A page shorter than the 20 asked for is taken as the last one.
                                if(list.size() < 20) {
                                    onLoadMoreListener.setEnableLoadMore(false);
                                }

                            } else {
                                onLoadMoreListener.setEnableLoadMore(false);
                                onLoadMoreListener.setLoading(false);
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<List<MainFeedItem>> call, Throwable t) {
                        showErrorLayout(t, path);
                        // Paging stays off after a failure until a full reload turns it back on.
                        onLoadMoreListener.setEnableLoadMore(false);
                    }
                });
            }
        });
    }

    /**
     * Runs only on tab 0 and only when more than one row is loaded. The checker gets the
     * first-page query and the id of the top real item to compare newer content against.
     */
    private void initFutureCheckService() {
        if (this.contents != null && contents.size() > 1 && tabPosition == 0) {
            String loader_url;
            loader_url = categorySelfPath.equals("") ? String.format(Locale.US, URL_FEED_CONTENT , 20, 0) :
                    String.format( Locale.US, URL_FEED_CONTENT, categorySelfPath , 20, 0);

            // A null at index 0 is the top ad slot, so the newest real item is at index 1.
            int pos = contents.get(0) != null ? 0 : 1;
            this.futureContentChecker = new FutureContentChecker(loader_url, contents.get(pos).getId());
            this.futureContentChecker.setOnTaskCompleteListener(new FutureContentChecker.TaskCompleteListener() {
                @Override
                public void onFutureContentReceived(ArrayList<MainFeedItem> futureContents) {
                    if (futureContents.isEmpty()) {
                        onLoadMoreListener.setLoading(false);
                        return;
                    }

                    int newItemAddedCount = 0;
                    int surveyItemCount = 0;
                    String surveyItemUrl = "";

                    // Goes from last to first and inserts each item at the top position, so the
                    // list keeps the order the checker returned.
                    for(int i = futureContents.size() -1; i >=0; i--) {
                        try {
                            // An empty third property marks an ordinary new item. Only these play
                            // the sound, get the "new" flag and count toward the snackbar.
                            if(futureContents.get(i).getProperties()[2].getValue().isEmpty()) {
                                mPlayer.start();
                                futureContents.get(i).setNew(true);

                                int pos = contents.get(0) != null ? 0 : 1;
                                contents.add(pos, futureContents.get(i));
                                screenCardAdapter.notifyItemInserted(pos);

                                newItemAddedCount++;
                            }
                            else {
                                // A selected third option in the first property marks a full-page
                                // survey. Its URL is kept, and since the loop runs backward the
                                // URL from the lowest index wins.
                                if(futureContents.get(i).getProperties()[0].getSelectValues()[2].isSelected()){
                                    surveyItemCount++;
                                    surveyItemUrl = futureContents.get(i).getProperties()[2].getValue();
                                    int pos = contents.get(0) != null ? 0 : 1;
                                    contents.add(pos, futureContents.get(i));
                                    screenCardAdapter.notifyItemInserted(pos);
                                }
                                else {
                                    int pos = contents.get(0) != null ? 0 : 1;
                                    contents.add(pos, futureContents.get(i));
                                    screenCardAdapter.notifyItemInserted(pos);
                                }
                            }
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    if (newItemAddedCount > 0)
                        HomePageFragment.this.showSnackBar(newItemAddedCount + " yeni ürün eklendi!");

                    // The newest feed item is at index 1 while an ad slot holds index 0, else at 0.
                    futureContentChecker.updateOldFirstItemId(contents.get(contents.get(0) != null ? 0 : 1).getId());

                    // The browser opens for a survey URL only if no instance has shown it before.
                    if(surveyItemCount > 0 && !surveyItemUrl.isEmpty()) {
                        if(!showedFullPageSurveys.contains(surveyItemUrl)) {
                            try {
                                showedFullPageSurveys.add(surveyItemUrl);
                                Intent browserIntent = new Intent(mainFeedRecycler.getContext(), BrowserActivity.class);
                                browserIntent.putExtra("pageUrl", surveyItemUrl);
                                browserIntent.putExtra("screenTitle", "FullPageSurvey");
                                startActivity(browserIntent);
                            } catch (Exception e) {
                                onLoadMoreListener.setLoading(false);
                                e.printStackTrace();
                            }
                        }
                    }

                    onLoadMoreListener.setLoading(false);
                }
            });

            // Polls once a minute, starting one minute after scheduling. onStop and onDestroy shut
            // this executor down, and onResume or onAttachedToTab make a new one.
            futureContentCheckTask = Executors.newScheduledThreadPool(5);
            futureContentCheckTask.scheduleAtFixedRate(futureContentChecker, 1, 1, TimeUnit.MINUTES);
        }
    }

    /**
     * Styles the shared top snackbar in white on purple and centres its text before showing the
     * message.
     */
    public void showSnackBar(String message){
        snackbar.setActionTextColor(Color.WHITE);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.parseColor("#a12ce0"));
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        snackbar.setText(message);
        snackbar.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 111 carries a like change and the row position, which the adapter applies to
        // that card's like count.
        if (resultCode == 111) {
            int likeStaus = data.getExtras().getInt("likeChange");
            int position = data.getExtras().getInt("position");
            this.screenCardAdapter.updateLikeCount(position, likeStaus);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
       // Restarts polling that onStop shut down. initFutureCheckService still does nothing outside
       // tab 0.
       if(futureContentCheckTask == null || futureContentCheckTask.isShutdown()) {
          initFutureCheckService();
       }

        super.onResume();
    }

    @Override
    public void onStop() {
        // shutdown() lets a running check finish but starts no new ones.
        if(futureContentCheckTask != null && !futureContentCheckTask.isShutdown()) {
            futureContentCheckTask.shutdown();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if(mPlayer != null)
            mPlayer.release();
        if(futureContentCheckTask != null && !futureContentCheckTask.isShutdown()) {
            futureContentCheckTask.shutdown();
        }

        if (screenCardAdapter != null)
            screenCardAdapter.destroyAds();

        super.onDestroy();
    }

    /**
     * Pauses ads and drops the row at index 0, the top ad slot. Lower slots stay in the list.
     */
    public void onDetachedFromTab() {
        if(screenCardAdapter != null && !contents.isEmpty()) {
            screenCardAdapter.pauseAds();

            contents.remove(0);
            screenCardAdapter.notifyItemRemoved(0);
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        // The player exists before any lifecycle step that can play it, and onDestroy releases it.
        mPlayer = MediaPlayer.create(context, R.raw.success);
        super.onAttach(context);
    }

    /**
     * Puts back what onDetachedFromTab removed. If ads were never placed, every slot is inserted.
     * Otherwise only the top slot is restored.
     */
    public void onAttachedToTab() {

        if(screenCardAdapter != null){
            if(!adsAreLoaded)
                loadAdsIntoList(0);
            else {
                contents.add(0, null);
                screenCardAdapter.notifyItemInserted(0);
            }

            screenCardAdapter.resumeAds();

            if(futureContentCheckTask == null || futureContentCheckTask.isShutdown()) {
                initFutureCheckService();
            }
        }
    }
}

/*
 * Searches products as the user types and shows the results in a vertical list, with a filter
 * dialog that narrows the query by category names and an actor value. Each text change cancels the
 * pending request, then either hides the list when the trimmed query has two or fewer characters
 * or resets the filters to their defaults and calls performSearch. performSearch replaces the
 * whole list on a non-empty reply and stores the query in lastSearchedText, which the filter
 * dialog's result reuses to search again with its chosen filters. searchCall, the filter fields
 * and the result list are shared by the listeners and callbacks, and onDestroy cancels the call
 * and dismisses the dialog.
 */
package ralroren.ekranda.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ralroren.ekranda.R;
import ralroren.ekranda.adapters.ProductsRecyclerViewAdapter;
import ralroren.ekranda.core.EkrandaApp;
import ralroren.ekranda.dialogs.SearchFilterDialog;
import ralroren.ekranda.listeners.EndlessRecyclerViewScrollListener;
import ralroren.ekranda.model.ContentDetail;
import ralroren.ekranda.model.PropertiesSelectedValue;
import ralroren.ekranda.model.RelationsProperties;
import ralroren.ekranda.model.SearchParameters;
import ralroren.ekranda.model.SearchResult;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchActivity extends BaseActivity{

    private static String TAG = "SearchActivity";
    /**
     * Page size sent with every search; the offset passed is always 0, so only the first 20
     * results are ever requested.
     */
    private static final int SEARCH_PAGE_SIZE = 20;

    EditText searchEditText;
    RecyclerView searchRecyclerView;
    LinearLayoutManager linearLayoutManager;
    ProductsRecyclerViewAdapter searchAdapter;
    Toolbar toolbar;

    EndlessRecyclerViewScrollListener onLoadMoreListener;
    TextView searchInfo;
    Button filterButton;

    /**
     * Backing list handed to the adapter; it is cleared and refilled in place so the adapter keeps
     * the same reference, and every change is followed by a matching notify call.
     */
    List<ContentDetail.Relations> searchResults;
    SearchFilterDialog searchFilterDialog;

    /**
     * Set only after a non-empty response, so text that trims to the same value, ignoring case,
     * sends no new request while those results are shown.
     */
    String lastSearchedText = "";

    /**
     * Latest search request; each performSearch call replaces it, and it is cancelled on new
     * typing and in onDestroy.
     */
    Call<SearchResult> searchCall;

    /**
     * True once the filter dialog has returned a result; while set, an empty reply keeps the
     * filter button visible. A new typed query sets it back to false.
     */
    boolean filtered;
    /**
     * Actor filter sent with the search; each new typed query sets it to "*", and the dialog
     * result replaces it.
     */
    String actorFilter;
    /**
     * Category names sent with the search; refilled with four fixed names on each typed query, or
     * replaced by the list the filter dialog returns.
     */
    ArrayList<String> categoryParamsFilter;

    /**
     * Changed only by setCurrency; it starts as the lira sign.
     */
    private String currencySymbol = "₺";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchRecyclerView = (RecyclerView) findViewById(R.id.searchRecyclerView);
        filterButton = (Button) findViewById(R.id.filterButton);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        searchInfo = (TextView) findViewById(R.id.searchInfo);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icn_back);
        getSupportActionBar().setTitle("");

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchRecyclerView.setLayoutManager(linearLayoutManager);
        searchResults = new ArrayList<>();

        // The adapter receives ten entries, indices 0 to 9, each holding the lira sign.
        ArrayList<String> tempStringList = new ArrayList<>();
        for (int i= 0; i < 10; i++){
            tempStringList.add(i, "₺");
        }
        // The listener passed here has an empty onAdapterEmpty, so an emptied adapter triggers
        // nothing on this screen.
        searchAdapter = new ProductsRecyclerViewAdapter(this, listener, searchResults, "SearchActivity", tempStringList);
        searchRecyclerView.setAdapter(searchAdapter);
        categoryParamsFilter = new ArrayList<>();
        searchEditText.requestFocus();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // The adapter is released, the pending call cancelled so its callback no longer updates
        // this screen's views, and the dialog dismissed, all before the activity goes away.
        if (searchAdapter != null){
            searchAdapter.destroy(this);
        }
        if (searchCall != null){
            searchCall.cancel();
        }
        if (searchFilterDialog != null){
            searchFilterDialog.dismiss();
        }
        super.onDestroy();
    }

    private void setListeners(){
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The trimmed length picks between the hint state and a search; for example "ab "
                // trims to 2 and only shows the description.
                int queryLength = s.toString().trim().length();

                // Cancelled first, so a reply for older text cannot refill the list after the
                // query gets too short or goes back to the text whose results are shown.
                if (searchCall != null && !searchCall.isCanceled()){
                    searchCall.cancel();
                }
                // For example, "Elbise " after "elbise" matches and changes nothing while the
                // results of "elbise" are shown.
                if (lastSearchedText.equalsIgnoreCase(s.toString().trim())
                        && searchRecyclerView.getVisibility() == View.VISIBLE){
                    return;
                }
                // lastSearchedText is kept here, but because the list is now gone, typing that
                // same text again passes the check above and searches anew.
                if (queryLength <=2){
                    searchRecyclerView.setVisibility(View.GONE);
                    searchInfo.setText(R.string.text_search_description);
                    filterButton.setVisibility(View.INVISIBLE);
                } else {
                    // A new typed query drops any dialog choices: filters return to their defaults
                    // and the dialog's fields are reset, so each typed search uses all four
                    // category names.
                    filtered = false;
                    actorFilter = "*";
                    if (searchFilterDialog != null){
                        searchFilterDialog.resetDialogFields();
                    }
                    categoryParamsFilter.clear();
                    categoryParamsFilter.add("Erkek");
                    categoryParamsFilter.add("Kadın");
                    categoryParamsFilter.add("Çocuk");
                    categoryParamsFilter.add("Aksesuar");
                    // The trimmed text is what gets sent, and on a non-empty reply it becomes
                    // lastSearchedText.
                    performSearch(s.toString().trim());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only closes the keyboard, because searching already happens while
                // typing; returning true consumes it, other actions fall through.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),0);
                    return true;
                }
                return false;
            }
        });

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its result listener are created once and reused, so later opens
                // show the last chosen fields until a typed query resets them.
                if (searchFilterDialog == null){
                    searchFilterDialog = new SearchFilterDialog(SearchActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    searchFilterDialog.setOnDialogResultListener(new SearchFilterDialog.DialogCallbackResponse() {
                        @Override
                        public void dialogOnResult(ArrayList<String> persisCategoryParams, String persistActor) {
                            filtered = true;
                            categoryParamsFilter = persisCategoryParams;
                            actorFilter = persistActor;
                            // Searches again with the last text that produced results, now using
                            // the chosen filters.
                            performSearch(lastSearchedText);
                        }
                    });
                }
                try {
                    searchFilterDialog.show();
                } catch (Exception ignored) {

                }

            }
        });

        // loadMoreFeedContent only switches further loading off, and performSearch switches it
        // back on after each non-empty reply.
        onLoadMoreListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(final int page) {
                loadMoreFeedContent();
            }
        };
        searchRecyclerView.addOnScrollListener(onLoadMoreListener);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home button is handled here; it hides the keyboard and clears focus
        // before finishing.
        if (item.getItemId() != android.R.id.home){
            return super.onOptionsItemSelected(item);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),0);
            searchEditText.setFocusableInTouchMode(true);
            searchEditText.clearFocus();
            // Let the keyboard close before leaving the screen
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 200);
            return true;
        }
    }

    private final ProductsRecyclerViewAdapter.AdapterListener listener = new ProductsRecyclerViewAdapter.AdapterListener() {
        @Override
        public void onAdapterEmpty() {

        }
    };

    /**
     * Sends one request for the first page using the current filter fields. The callback does not
     * compare the query with the current text; stale replies are kept out because onTextChanged
     * cancels the previous call first, and Retrofit reports cancelled calls to onFailure.
     */
    public void performSearch(final String query){
        searchCall = EkrandaApp.getEkrandaClient().getSearchResults(
                new SearchParameters(query, categoryParamsFilter, actorFilter, SEARCH_PAGE_SIZE, 0));
        searchCall.enqueue(new Callback<SearchResult>() {
            @Override
            public void onResponse(Call<SearchResult> call, Response<SearchResult> response) {
                // Non-empty reply: the old items are removed and the new ones inserted as two
                // notifications, e.g. 20 old and 15 new gives remove(0, 20) then insert(0, 15).
                // The query is then stored, the list and filter button shown, load-more enabled
                // again and a screen view sent with the query as its title.
                if (response.body() != null && response.body().getList().size() > 0){
                    // The size is read before clear so the remove notification covers the old
                    // items; read afterwards it would be 0.
                    int listSize = searchResults.size();
                    searchResults.clear();
                    searchAdapter.notifyItemRangeRemoved(0, listSize);
                    searchResults.addAll(response.body().getList());
                    searchAdapter.notifyItemRangeInserted(0, searchResults.size());
                    lastSearchedText = query;
                    filterButton.setVisibility(View.VISIBLE);
                    searchRecyclerView.setVisibility(View.VISIBLE);
                    onLoadMoreListener.setEnableLoadMore(true);
                    Tracker tracker = ((EkrandaApp) getApplication()).getTracker(EkrandaApp.TrackerName.APP_TRACKER);
                    tracker.setScreenName("Search");
                    tracker.setTitle(query);
                    tracker.send(new HitBuilders.ScreenViewBuilder().build());
                } else {
                    int listSize = searchResults.size();
                    searchResults.clear();
                    searchAdapter.notifyItemRangeRemoved(0, listSize);
                    searchInfo.setText(R.string.text_search_no_result);
                    // After a filtered search the button stays visible, so the filters can still
                    // be changed from the no-result state.
                    if (!filtered){
                        filterButton.setVisibility(View.INVISIBLE);
                    }
                    searchRecyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<SearchResult> call, Throwable t) {
                // Failures, cancelled calls included, only print the trace and leave the screen as
                // it was.
                t.printStackTrace();
            }
        });
    }

    /**
     * Reads the selected "Currency" value of the first result. Any code other than "TRY" sets the
     * symbol from Currency for the UK locale. TRY, or a first result without properties,
     * gives the lira sign.
     */
    private void setCurrency(){
        if (searchResults != null && searchResults.size() > 0){
            if (searchResults.get(0).getProperties() != null && searchResults.get(0).getProperties().size() > 0){
                ArrayList<RelationsProperties> properties = searchResults.get(0).getProperties();
                for (int i = 0; i < properties.size(); i++){
                    // Names are compared exactly, so only a property named "Currency" in this case
                    // is read.
                    if (properties.get(i).getIxName().equals("Currency")){
                        for (int j = 0; j < properties.get(i).getSelectValues().size(); j++){
                            if (properties.get(i).getSelectValues().get(j).isSelected()){
                                // A TRY match does not break, so a later selected value can still
                                // overwrite the symbol; a non-TRY match breaks only the inner
                                // loop, and the outer loop keeps scanning the remaining
                                // properties.
                                if (!properties.get(i).getSelectValues().get(j).getValue().equals("TRY")){
                                    currencySymbol = Currency.getInstance(properties.get(i).getSelectValues().get(j).getValue()).getSymbol(Locale.UK);
                                    break;
                                }
                                currencySymbol = "₺";
                            }
                        }
                    }
                }
            } else {
                currencySymbol = "₺";
            }
        }
    }

    private void loadMoreFeedContent(){
        // Requests nothing and only turns further load-more calls off until the next non-empty
        // search reply.
        onLoadMoreListener.setEnableLoadMore(false);
    }

    @Override
    protected void onStart() {
        // A screen view without a title is sent each time the screen starts, separate from the
        // titled one sent per successful search.
        Tracker tracker = ((EkrandaApp) getApplication()).getTracker(EkrandaApp.TrackerName.APP_TRACKER);
        tracker.setScreenName("Search");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onStart();
    }

    @Override
    public void finish() {
        // The dialog is dismissed on finish as well as in onDestroy, which covers the delayed
        // finish from the home button.
        if (searchFilterDialog != null){
            searchFilterDialog.dismiss();
        }
        super.finish();
    }
}

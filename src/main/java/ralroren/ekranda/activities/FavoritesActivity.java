/*
 * Lists the favourites held in MainActivity.favorites, or an info view when there are none. The
 * currency symbols for the adapter come only from the first favourite's Currency property. The
 * adapter's empty callback swaps in the same info view once the last favourite is removed. Each
 * start sends an analytics screen view, and each resume fetches MainActivity's third-party product
 * list again and redraws the rows.
 */
package ralroren.ekranda.activities;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ralroren.ekranda.R;
import ralroren.ekranda.adapters.ProductsRecyclerViewAdapter;
import ralroren.ekranda.core.EkrandaApp;
import ralroren.ekranda.model.RelationsProperties;
import ralroren.ekranda.model.ThirdPartyProduct;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoritesActivity extends BaseActivity {

    Toolbar toolbar;
    RecyclerView contentGrid;
    private ProductsRecyclerViewAdapter productAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.icn_back);
        getSupportActionBar().setHomeButtonEnabled(true);

        // if there are no favourites, show the empty view
        if (MainActivity.favorites == null || MainActivity.favorites.isEmpty())
            setFavouritesEmptyView();


        else {

            // Symbols are taken from the first favourite's properties only.
            final ArrayList<String> currencySymbol = new ArrayList<>();

            // Example: if the first favourite's Currency property has TL selected, the list is
            // ["₺"]. With null or empty properties it is ["₺"]. With properties but no Currency
            // property, or nothing selected, it stays empty.
            if (MainActivity.favorites.get(0).getProperties()!=null && MainActivity.favorites.get(0).getProperties().size() > 0) {
                ArrayList<RelationsProperties> relationsProperties = MainActivity.favorites.get(0).getProperties();
                for (int i = 0; i < relationsProperties.size(); i++) {
                    if (relationsProperties.get(i).getIxName().equals("Currency")) {

                        for (int k = 0; k < relationsProperties.get(i).getSelectValues().size(); k++) {
                            if (relationsProperties.get(i).getSelectValues().get(k).isSelected()) {
                                // "TRY" and "TL" map to ₺ here. Any other selected value must be an
                                // ISO 4217 code, or Currency.getInstance throws
                                // IllegalArgumentException in onCreate.
                                if (relationsProperties.get(i).getSelectValues().get(k).getValue().equals("TRY") ||
                                        relationsProperties.get(i).getSelectValues().get(k).getValue().equals("TL")) {
                                    currencySymbol.add("₺");
                                } else {
                                    // getSymbol(Locale.UK) returns UK-locale symbols.
                                    Currency currency = Currency.getInstance(relationsProperties.get(i).getSelectValues().get(k).getValue());
                                    currencySymbol.add(currency.getSymbol(java.util.Locale.UK));
                                    // The break ends the scan of this property's values after the
                                    // first currency other than TRY or TL. TRY or TL selections do
                                    // not stop the scan, so several selected values can each add a
                                    // symbol.
                                    break;
                                }
                            }
                        }

                    }
                }
            } else {
                currencySymbol.add("₺");
            }

            contentGrid = (RecyclerView) findViewById(R.id.content);


            LinearLayoutManager llm = new LinearLayoutManager(this);
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            contentGrid.setLayoutManager(llm);
            contentGrid.setVisibility(View.VISIBLE);

            // Passes MainActivity.favorites, a fixed screen name and the symbols built above to
            // the adapter.
            productAdapter = new ProductsRecyclerViewAdapter(this, listener, MainActivity.favorites, "FavoritesActivity", currencySymbol);
            contentGrid.setAdapter(productAdapter);

        }

    }

    @Override
    protected void onDestroy() {
        if (productAdapter != null)
            productAdapter.destroy(this);
        super.onDestroy();
    }

    /**
     * Replaces everything in listPanel with the no-favourites view. Inflating with the container
     * as parent but unattached gives the view that container's layout params before addView.
     */
    public void setFavouritesEmptyView() {
        LinearLayout viewRootContainer = (LinearLayout) findViewById(R.id.listPanel);

        View inflatedView;

        inflatedView = getLayoutInflater().inflate(R.layout.info_no_favourite, viewRootContainer, false);
        viewRootContainer.removeAllViews();
        viewRootContainer.addView(inflatedView);

    }


    @Override
    public void onStart() {
        // A screen view is sent on every start, including returns from other screens.
        super.onStart();

        // Get tracker.
        Tracker t = ((EkrandaApp) getApplication()).getTracker(EkrandaApp.TrackerName.APP_TRACKER);

        // Set screen name.
        t.setScreenName("Favorilerim");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    protected void onResume() {
        // Same fetch as on the detail page: a null body keeps the old list. The grid is redrawn
        // only if it was set up, which happens only when there were favourites at creation.
        EkrandaApp.getLidyanaClient().getLidyanaProducts().enqueue(new Callback<List<ThirdPartyProduct>>() {
            @Override
            public void onResponse(Call<List<ThirdPartyProduct>> call, Response<List<ThirdPartyProduct>> response) {
                if (response.body() != null)
                    MainActivity.lidyanaProducts = response.body();
                if (contentGrid != null && contentGrid.getAdapter() != null)
                    contentGrid.getAdapter().notifyDataSetChanged();

            }

            @Override
            public void onFailure(Call<List<ThirdPartyProduct>> call, Throwable t) {
                t.printStackTrace();
            }

        });
        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up simply finishes; this screen sets no result.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.only_shopping_cart_menu, menu);
        return true;
    }
    private final ProductsRecyclerViewAdapter.AdapterListener listener = new ProductsRecyclerViewAdapter.AdapterListener() {
        @Override
        public void onAdapterEmpty() {
            /**
             * Called when the last favourite has been removed
             * from the list, so the empty view is shown
             */
            setFavouritesEmptyView();
        }

    };
}

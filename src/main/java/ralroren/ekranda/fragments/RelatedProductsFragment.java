/*
 * Shows the related products passed in as arguments in a horizontal list, and opens a full-screen
 * detail dialog for the tapped one. onCreate rebuilds the typed array from the arguments, and
 * onCreateView either shows a "no related products" layout or binds that array to the adapter. The
 * click handler looks up each item in the same array the adapter shows, so positions match.
 */
package ralroren.ekranda.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ralroren.ekranda.R;
import ralroren.ekranda.adapters.RelatedProductsRecyclerViewAdapter;
import ralroren.ekranda.dialogs.RelatedProductDetailDialog;
import ralroren.ekranda.listeners.RecyclerViewClickListener;
import ralroren.ekranda.model.ContentDetail;

import java.util.ArrayList;

public class RelatedProductsFragment extends Fragment {

    private static final String ARG_PARAM1 = "similar_products";

    private ContentDetail.Relations[] similarProducts;
    private RecyclerView relatedItemsRecycler;
    private RelatedProductsRecyclerViewAdapter adapter;

    public RelatedProductsFragment() {
        // Required empty public constructor
    }

    public static RelatedProductsFragment newInstance(ContentDetail.Relations[] similarProducts) {
        RelatedProductsFragment fragment = new RelatedProductsFragment();
        Bundle args = new Bundle();
        args.putParcelableArray(ARG_PARAM1, similarProducts);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<ContentDetail.Relations> parcList = new ArrayList<>();

        if (getArguments() != null) {
            // The array comes back typed as Parcelable[], so each element is checked and cast one
            // at a time. Elements of any other type are dropped.
            Parcelable[] parcels = getArguments().getParcelableArray(ARG_PARAM1);

            if(parcels != null) {
                for (int i = 0; i < parcels.length; i++) {
                    if (parcels[i] instanceof ContentDetail.Relations)
                        parcList.add((ContentDetail.Relations) parcels[i]);
                }
            }
            similarProducts = parcList.toArray(new ContentDetail.Relations[0]);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A missing or empty array shows the placeholder layout, and no recycler or adapter is set
        // up.
        if(similarProducts == null || similarProducts.length == 0)
            return inflater.inflate(R.layout.info_no_related_product, container, false);


        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_related_products, container, false);
        relatedItemsRecycler = (RecyclerView) rootView.findViewById(R.id.related_products_recycler_view);

        // The layout manager comes from the inflated layout. It is only switched to horizontal
        // here.
        LinearLayoutManager horizontalLayoutManager = (LinearLayoutManager) relatedItemsRecycler.getLayoutManager();
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // The adapter is kept across view recreation, so a recreated view reuses the one built the
        // first time.
        if(adapter == null)
            adapter = new RelatedProductsRecyclerViewAdapter(getActivity(), similarProducts);

        relatedItemsRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        relatedItemsRecycler.addOnItemTouchListener(
                new RecyclerViewClickListener(getActivity(), relatedItemsRecycler, new RecyclerViewClickListener.ClickListener() {

                    @Override
                    public void onClick(View view, final int position) {

                        RelatedProductDetailDialog dialog = new RelatedProductDetailDialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                        // The position is used directly as an index into the same array the
                        // adapter was built from.
                        ContentDetail.Relations productObj = similarProducts[position];
                        dialog.show();
                        dialog.setDialogAdapter(productObj);
                    }

                    @Override
                    public void onLongClick(View view, int position) {

                    }
                }));

        return rootView;
    }
}

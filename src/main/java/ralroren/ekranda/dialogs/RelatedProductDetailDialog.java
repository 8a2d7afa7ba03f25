/*
 * Dialog that shows one related product in a non-scrolling list, with an optional description
 * block beneath it. onCreate, which Dialog runs on first show, binds the views and hides the
 * description. setDialogAdapter must come after that because it uses those views, and it reveals
 * the description only when the matching store product has one. Dismissing the dialog destroys the
 * adapter with the activity found from the dialog's context.
 */
package ralroren.ekranda.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ralroren.ekranda.R;
import ralroren.ekranda.adapters.ProductsRecyclerViewAdapter;
import ralroren.ekranda.model.ContentDetail;
import ralroren.ekranda.model.ThirdPartyProduct;
import ralroren.ekranda.utils.Helper;

import java.util.ArrayList;
import java.util.List;

public class RelatedProductDetailDialog extends Dialog{


    RecyclerView dialogRecyclerView;
    TextView productDetailTitle, productDetailText;
    ProductsRecyclerViewAdapter adapter;
    public RelatedProductDetailDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_product_details);
        dialogRecyclerView = (RecyclerView) findViewById(R.id.dialogRecyclerView);
        productDetailTitle = (TextView)findViewById(R.id.relatedProductInfoTitle) ;
        productDetailText = (TextView)findViewById(R.id.relatedProductDetailsTextView);
        // Hidden by default so a product without a description shows no empty heading or text.
        productDetailText.setVisibility(View.GONE);
        productDetailTitle.setVisibility(View.GONE);
        findViewById(R.id.dialogCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Vertical scrolling is turned off so the list never scrolls inside the dialog;
        // setDialogAdapter instead sets its height to fit all rows.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        dialogRecyclerView.setLayoutManager(linearLayoutManager);



        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Releases the adapter against the hosting activity; adapter is the one created by
                // the latest setDialogAdapter call.
                adapter.destroy(Helper.scanForActivity(RelatedProductDetailDialog.this.getContext()));
            }
        });
    }




    public void setDialogAdapter(final ContentDetail.Relations relation  ){

        // Currency list handed to the adapter alongside the relations.
        ArrayList<String> currencySymbol = new ArrayList<>();
        currencySymbol.add("₺");
        currencySymbol.add("₺");
        currencySymbol.add("₺");
        currencySymbol.add("₺");
        currencySymbol.add("₺");
        currencySymbol.add("₺");
        currencySymbol.add("₺");




        // The adapter takes a list, so the single relation is wrapped in one.
        List<ContentDetail.Relations> relations = new ArrayList<>();
        relations.add(relation);

        adapter = new ProductsRecyclerViewAdapter(getContext(), relations,  "RelatedProductDetailDialog", currencySymbol);
        dialogRecyclerView.setAdapter(adapter);



        // The cast requires the RecyclerView's parent in the dialog layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)dialogRecyclerView.getLayoutParams();
        // Height equals row count times item_product_height; with the one relation here the list
        // is exactly one row tall.
        params.height = dialogRecyclerView.getAdapter().getItemCount() * getContext().getResources().getDimensionPixelSize(R.dimen.item_product_height);
        dialogRecyclerView.setLayoutParams(params);

        // Looks the product up by its store id; a null result leaves the description hidden.
        ThirdPartyProduct product = Helper.getThirdPartProductById(relation.getIdOnStore());

        if(product != null){
            if(product.getDESCRIPTION()!=null && !product.getDESCRIPTION().isEmpty()){
                productDetailTitle.setText("Ürün Bilgisi");
                // Html.fromHtml parses the markup and toString keeps only its text, so tags and
                // styling are dropped.
                productDetailText.setText(Html.fromHtml(product.getDESCRIPTION()).toString());
                productDetailTitle.setVisibility(View.VISIBLE);
                productDetailText.setVisibility(View.VISIBLE);
            }

        }
    }
}

/*
 * Shows an array of related products as list cards. Each card gets a Glide-loaded thumbnail with a
 * stub image while loading and on error, the product type as title, the trademark as details and,
 * when present, a price. A null array gives zero items, and a null entry leaves its holder as it
 * was.
 */
package ralroren.ekranda.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import ralroren.ekranda.R;
import ralroren.ekranda.model.ContentDetail;

public class RelatedProductsRecyclerViewAdapter extends RecyclerView.Adapter<RelatedProductsRecyclerViewAdapter.RelatedProductsRecyclerViewHolder> {

    private Context context;
    /**
     * May be null; getItemCount treats that as an empty list.
     */
    private ContentDetail.Relations[] products;

    public RelatedProductsRecyclerViewAdapter(Context context, ContentDetail.Relations[] products){
        this.context = context;
        this.products = products;
    }

    @Override
    public int getItemCount() {
        return products != null ? products.length : 0;
    }

    @Override
    public void onBindViewHolder(final RelatedProductsRecyclerViewHolder mainHolder, int position) {
        final ContentDetail.Relations current = products[position];
        if (current != null && mainHolder != null) {
            // The stub drawable covers both the loading state and a failed load; the callback sets
            // the bitmap and then animates it.
            Glide.with(mainHolder.relatedProductImage.getContext()).load(current.getRelationThumbnailImageUrl()).asBitmap().crossFade().error(R.drawable.stub).placeholder(R.drawable.stub).into(new BitmapImageViewTarget(mainHolder.relatedProductImage) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                    mainHolder.relatedProductImage.setImageBitmap(resource);
                    animation.animate(resource, this);
                }
            });

            mainHolder.relatedProductTitle.setText(current.getProductType());
            mainHolder.relatedProductDetails.setText(current.getTradeMark());
            // A price is shown only when non-empty and not starting with '0': "25" shows as "25
            // ₺", while "0" or "0.00" hides the field.
            if(!current.getPrice().isEmpty() && current.getPrice().charAt(0) != '0'){
                mainHolder.relatedProductPrice.setText(current.getPrice() + " \u20ba");
                mainHolder.relatedProductPrice.setVisibility(View.VISIBLE);
            }
            else{
                // INVISIBLE keeps the view's layout space, unlike GONE.
                mainHolder.relatedProductPrice.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public RelatedProductsRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent for its layout params, but attachToRoot is false because
        // RecyclerView adds the view itself.
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_related_product, parent, false);
        return new RelatedProductsRecyclerViewHolder(view);
    }

    public static class RelatedProductsRecyclerViewHolder extends RecyclerView.ViewHolder {

        public ImageView relatedProductImage;
        public TextView relatedProductTitle;
        public TextView relatedProductDetails;
        public TextView relatedProductPrice;

        /**
         * Looks up the four child views once per holder, so binding only sets their content.
         */
        public RelatedProductsRecyclerViewHolder(View view) {
            super(view);
            relatedProductImage = (ImageView) view.findViewById(R.id.related_product_imageView);
            relatedProductTitle = (TextView) view.findViewById(R.id.relatedProductTitleTextView);
            relatedProductDetails = (TextView) view.findViewById(R.id.relatedProductDetailsTextView);
            relatedProductPrice = (TextView) view.findViewById(R.id.relatedProductPriceTextView);
        }
    }


}

/*
 * Binds a list of product relations into a RecyclerView, showing a loading row for each null entry
 * and a product card for each other entry. A card is filled from the relation and, when Helper
 * finds a third-party product for the relation's store id, also from that product's price, sizes,
 * image and description. For such products the cart button posts an add-to-cart request through
 * the app's HTTP client and lowers the local stock count on success. Relations without a match get
 * a button that opens their store link in a custom tab; the service for it is bound in the
 * constructor and unbound in destroy(). A per-position currency symbol list and a position-keyed
 * cache of size adapters persist across binds, and favourites are toggled in MainActivity's static
 * list and saved through Helper.
 */
package ralroren.ekranda.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Dimension;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fentavik.carbon.videoplayer.CarbonVideoActivity;
import com.fentavik.carbon.videoplayer.CarbonVideoConfig;

import ralroren.ekranda.R;
import ralroren.ekranda.activities.BrowserActivity;
import ralroren.ekranda.activities.FullScreenImages;
import ralroren.ekranda.activities.MainActivity;
import ralroren.ekranda.core.EkrandaApp;
import ralroren.ekranda.listeners.WebViewFallback;
import ralroren.ekranda.model.ContentDetail;
import ralroren.ekranda.model.ThirdPartyProduct;
import ralroren.ekranda.utils.CustomTabActivityHelper;
import ralroren.ekranda.utils.Helper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductsRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns VIEW_PROGRESS for a null element of products, so a null placed in
     * the list shows as a spinner row instead of a card.
     */
    private final int VIEW_PROGRESS = 0;
    private final int VIEW_CONTENT  = 1;

    /**
     * Held by reference from the constructor, so swapDataArray clears and refills the caller's own
     * list as well.
     */
    private List<ContentDetail.Relations> products;
    /**
     * Indexed by adapter position, parallel to products; onBindViewHolder pads and patches this
     * caller-supplied list in place.
     */
    private ArrayList<String> currencySymbol;
    private AdapterListener adapterListener;
    private Tracker tracker;
    /**
     * Names the hosting screen: "SearchActivity" turns on reuse of cached size adapters, and
     * "FavoritesActivity" makes unfavouriting remove the row.
     */
    String title;
    /**
     * Size spinner adapters keyed by adapter position, filled during binding.
     */
    private SparseArray<SizeArrayAdapter> adapterMap;
    /**
     * A single Toast reused by showCustomToast, which swaps its view for each new message.
     */
    Toast toast;
    CustomTabActivityHelper customTabActivityHelper;
    CustomTabsIntent customTabsIntent;
    /**
     * True only when the bind in initChromeCustomTabs succeeded; it gates the unbind in destroy
     * and is passed to every custom tab launch.
     */
    boolean isCustomTabServiceBind = false;

    /**
     * Casts the application context to EkrandaApp to get the analytics tracker, so the app's
     * Application class must be EkrandaApp. It also binds the custom tabs service right away, so
     * the owner should call destroy(activity) when finished with the adapter.
     */
    public ProductsRecyclerViewAdapter(Context context, AdapterListener listener, List<ContentDetail.Relations> products, String title, ArrayList<String> currencySymbol) {
        this.products = products;
        this.title = title;
        this.adapterListener = listener;
        this.currencySymbol = currencySymbol;

        EkrandaApp application = (EkrandaApp) context.getApplicationContext();
        tracker = application.getTracker(EkrandaApp.TrackerName.APP_TRACKER);

        adapterMap = new SparseArray<>();

        toast = new Toast(context);

        initChromeCustomTabs(context);
    }

    /**
     * Same as the main constructor with no listener, so onAdapterEmpty is never called.
     */
    public ProductsRecyclerViewAdapter(Context context, List<ContentDetail.Relations> products, String title, ArrayList<String> currencySymbol) {
        this(context, null, products, title, currencySymbol);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Content rows get the product card and its holder; every other view type gets a progress
        // row that reuses ScreenCardAdapter's holder class.
        if (viewType == VIEW_CONTENT) {
            ViewGroup view = (ViewGroup) inflater.inflate(R.layout.item_product, parent, false);
            vh = new ProductsRecyclerViewHolder(view);
        } else {
            View v = inflater.inflate(R.layout.item_progressbar, parent, false);
            vh = new ScreenCardAdapter.ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public int getItemViewType(int position) {
        return (products.get(position) == null) ? VIEW_PROGRESS : VIEW_CONTENT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Stays true only when the relation has its own non-zero price; both fallback paths clear
        // it. Example: relation price "0.0" and third-party price "49.90" shows "49.90 ₺" with no
        // special price beside it.
        boolean showSpecialPrice = true;
        if (viewHolder instanceof ProductsRecyclerViewHolder) {
            final ContentDetail.Relations current = products.get(position);
            final ProductsRecyclerViewHolder holder = (ProductsRecyclerViewHolder) viewHolder;
            // Recycled holders keep the visibility, strike-through and flipper state of the
            // previous item, so everything is reset before this item is bound.
            holder.resetViewHolder();
            // A null result means no third-party match, and this choice selects which of the two
            // branches below fills the card.
            final ThirdPartyProduct tpProduct = Helper.getThirdPartProductById(current.getIdOnStore());

            // A missing or null symbol for this position is taken as ₺.
            while (currencySymbol.size() <= position)
                currencySymbol.add("₺");
            // The loop grows the shared list to at least position+1 entries; for example, size 1
            // at position 3 appends three symbols. This check then covers a stored null.
            if(currencySymbol.get(position) == null)
                currencySymbol.set(position, "₺");

            // The price is compared as a string, so only null or exactly "0.0" falls back to the
            // third-party price; "0" or "0.00" is shown as is.
            if (current.getPrice() == null || current.getPrice().equals("0.0")) {
                if((tpProduct != null && tpProduct.getPRICE() != null && !tpProduct.getPRICE().equals("0.0"))) {
                    holder.itemPrice.setVisibility(View.VISIBLE);
                    holder.itemPrice.setText(tpProduct.getPRICE() + " " + currencySymbol.get(position));
                    showSpecialPrice = false;
                }else{
                    showSpecialPrice = false;
                }
            } else {
                holder.itemPrice.setVisibility(View.VISIBLE);
                holder.itemPrice.setText(current.getPrice() + " " + currencySymbol.get(position));
            }

            String image = "";

            // Third-party branch: image, sizes, special price, cart button and description come
            // from tpProduct.
            if (tpProduct != null) {
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Detay-Product")
                        .setAction("lidyana")
                        .build());

                image = tpProduct.getIMAGE();
                final List<ThirdPartyProduct.SIZES> productSizes = tpProduct.getSIZES();
                if (productSizes != null && productSizes.size() > 0) {
                    // A cached adapter is kept only on the search screen; on any other screen a
                    // new adapter is built on every bind. Example: title "SearchActivity" with
                    // position 2 already cached reuses that adapter, and any other title replaces
                    // it.
                    if (adapterMap.get(position) == null || (!title.equalsIgnoreCase("SearchActivity"))) {
                        SizeArrayAdapter sizeArrayAdapter = new SizeArrayAdapter(holder.itemSize.getContext(), productSizes);
                        adapterMap.put(position, sizeArrayAdapter);
                    }
                    holder.itemSize.setAdapter(adapterMap.get(position));
                    holder.itemSize.setVisibility(View.VISIBLE);
                }
                // The special price needs a value that is non-null, not the literal text "null"
                // and not empty, and a real relation price to strike through.
                if (tpProduct.getSPECIALPRICE() != null && !tpProduct.getSPECIALPRICE().equalsIgnoreCase("null") && !tpProduct.getSPECIALPRICE().isEmpty() && showSpecialPrice) {
                    holder.itemPrice.setPaintFlags(holder.itemPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.itemSpeacialPrice.setText(tpProduct.getSPECIALPRICE() + " " + currencySymbol.get(position));
                    holder.itemSpeacialPrice.setVisibility(View.VISIBLE);
                }

                holder.cartButton.setVisibility(View.VISIBLE);
                // With sizes, the spinner's selection decides: the placeholder entry (id "-1",
                // stock -1) asks the user to choose, and zero stock or an inactive child is
                // reported as sold out. Without sizes, the product itself needs positive stock and
                // IS_PARENT. Stock strings are read with Integer.parseInt, so non-numeric text
                // throws inside the click.
                holder.cartButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (productSizes != null && productSizes.size() > 0) {
                            // The spinner got an adapter during binding whenever sizes exist, so
                            // its selected item is one of those SIZES entries.
                            ThirdPartyProduct.SIZES size = (ThirdPartyProduct.SIZES) holder.itemSize.getSelectedItem();
                            if (size.getPRODUCT_ID().equals("-1") && Integer.parseInt(size.getSTOCK()) == -1) {
                                showOKDialog(view.getContext(), "Hata", "Lütfen seçenek belirtiniz");
                                return;
                            }
                            else if (Integer.parseInt(size.getSTOCK()) <= 0 || Integer.parseInt(size.getCHILD_ACTIVE()) <= 0){
                                showOKDialog(view.getContext(), "Hata", "Seçilen ürün için stok tükenmiştir...");
                                return;
                            }
                            addProductToCart(view.getContext(), size);
                        } else if (Integer.parseInt(tpProduct.getSTOCK()) > 0  && tpProduct.getIS_PARENT()){
                            addProductToCart(view.getContext(), tpProduct);
                        }else{
                            showOKDialog(view.getContext(), "Hata", "Seçilen ürün için stok tükenmiştir...");
                            return;
                        }
                        //noinspection MissingPermission
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("sepet")
                                .setAction("add")
                                .setLabel(current.getProductType() + "-" + current.getTradeMark())
                                .build());
                    }
                });
                // An empty trademark or product type on the relation falls back to the third-party
                // brand or name.
                holder.itemTitle.setText(current.getTradeMark().isEmpty() ? tpProduct.getBRAND() : current.getTradeMark());
                holder.itemDescription.setText(current.getProductType().isEmpty() ? tpProduct.getNAME() : current.getProductType());

                // The description fills the back face of the flipper. Animations are restored here
                // because resetViewHolder cleared them, so only cards with info get the flip
                // animation.
                if (!tpProduct.getDESCRIPTION().isEmpty()) {
                    holder.itemInfo.setText(Html.fromHtml(tpProduct.getDESCRIPTION()).toString());
                    holder.itemInfo.setVisibility(View.VISIBLE);
                    holder.btnInfo.setVisibility(View.VISIBLE);
                    holder.flipper.setInAnimation(holder.flipper.getContext(), R.anim.middle);
                    holder.flipper.setOutAnimation(holder.flipper.getContext(), R.anim.grow);
                }
            } else {
                // Relation-only branch: everything shown comes from the relation, and no cart
                // button or size spinner is displayed.
                image = current.getRelationThumbnailImageUrl();
                holder.itemTitle.setText(current.getTradeMark());
                holder.itemDescription.setText(current.getProductType());

                // The go button appears only for a non-empty store link and opens it in a custom
                // tab on the Activity found behind the button's context.
                if (!current.getStoreLink().isEmpty()) {
                    holder.goButton.setVisibility(View.VISIBLE);
                    holder.goButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            //noinspection MissingPermission
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("sepet")
                                    .setAction("webpage")
                                    .setLabel(current.getStoreLink())
                                    .build());

                            // getActivity returns null when no Activity is found in the context
                            // chain.
                            launchChromeCustomTabs(getActivity(holder.goButton), current.getStoreLink());
                        }
                    });
                }

                if (!current.getText().isEmpty()) {
                    holder.itemInfo.setText(Html.fromHtml(current.getText()).toString());
                    holder.itemInfo.setVisibility(View.VISIBLE);
                    holder.btnInfo.setVisibility(View.VISIBLE);
                    holder.flipper.setInAnimation(holder.flipper.getContext(), R.anim.middle);
                    holder.flipper.setOutAnimation(holder.flipper.getContext(), R.anim.grow);
                }
            }

            // URLs containing "youtube" open in the in-app BrowserActivity; any other URL plays in
            // CarbonVideoActivity.
            if (!current.getVideoUrl().isEmpty()) {
                holder.videoButton.setVisibility(View.VISIBLE);
                holder.videoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (current.getVideoUrl().contains("youtube")) {
                            Intent i = new Intent(view.getContext(), BrowserActivity.class);
                            i.putExtra("pageUrl", current.getVideoUrl());
                            i.putExtra("screenTitle", "FullPageSurvey");
                            view.getContext().startActivity(i);
                        }else{
                            CarbonVideoConfig config = CarbonVideoConfig.builder(current.getVideoUrl()).build();
                            CarbonVideoActivity.start(view.getContext(), config);
                        }
                    }
                });
            }else{
                // resetViewHolder does not touch the video button, so it has to be hidden
                // explicitly for recycled holders.
                holder.videoButton.setVisibility(View.GONE);
            }

            // Loads the image as a bitmap with the stub drawable as placeholder and error image;
            // the custom target sets the bitmap itself and then runs the cross-fade.
            Glide.with(holder.itemImage.getContext())
                    .load(image)
                    .asBitmap()
                    .crossFade()
                    .error(R.drawable.stub)
                    .placeholder(R.drawable.stub)
                    .into(new BitmapImageViewTarget(holder.itemImage) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            holder.itemImage.setImageBitmap(resource);
                            glideAnimation.animate(resource, this);
                        }
                    });

            // The photo list comes from the third-party product when the relation's thumbnail is
            // empty, otherwise from the relation's image URL. The NullPointerException catch
            // covers, for example, an empty thumbnail with no third-party product.
            holder.itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Context context = view.getContext();
                        Intent intent = new Intent(context, FullScreenImages.class);
                        intent.putExtra("photo_urls", current.getRelationThumbnailImageUrl().isEmpty() ? tpProduct.getImageAsList() : current.getRelationImageUrl());
                        context.startActivity(intent);
                    }catch (NullPointerException ignored){}
                }
            });

            // A non-negative index from Helper means the relation is already a favourite, which
            // selects the active icon.
            if (Helper.isInFavourites(current.getId()) >= 0) {
                holder.btnFav.setImageResource(R.drawable.btn_urun_favori_active);
            } else {
                holder.btnFav.setImageResource(R.drawable.btn_urun_favori);
            }
        } else {
            ((ScreenCardAdapter.ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // A null products list counts as empty.
        return (products != null) ? products.size() : 0;
    }

    /**
     * Unbinds only if the bind succeeded, and ignores any exception from it. Clearing the listener
     * stops onAdapterEmpty callbacks afterwards.
     */
    public void destroy(Activity activity) {
        try{
            if (isCustomTabServiceBind)
                customTabActivityHelper.unbindCustomTabsService(activity);
        }catch (Exception ignored){}
        adapterListener = null;
    }

    /**
     * data must not be the products list itself, because clear() would empty it before addAll
     * copies from it.
     */
    public void swapDataArray(List<ContentDetail.Relations> data) {
        products.clear();
        products.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Shows a non-cancelable progress dialog before the request so the user cannot start another
     * action meanwhile. The product may be a SIZES entry or a ThirdPartyProduct; for any other
     * type the id stays empty.
     */
    private void addProductToCart(final Context context, final Object product) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        pDialog.setTitleText("Sepete Ekle");
        pDialog.setContentText("Ürün sepete ekleniyor...");
        pDialog.setCancelable(false);
        pDialog.show();

        String productID = "";

        if (product instanceof ThirdPartyProduct.SIZES)
            productID = ((ThirdPartyProduct.SIZES) product).getPRODUCT_ID();
        else if (product instanceof ThirdPartyProduct)
            productID = ((ThirdPartyProduct) product).getID();
        // Locale.US keeps the formatting independent of the device locale; MainActivity.androidId
        // is sent as the gid parameter.
        String addToCartLink = String.format(Locale.US, "https://m.lidyana.com/cart?qadd=%s&gid=%s&act=secondscreen", productID, MainActivity.androidId);

        // The request runs asynchronously; Retrofit on Android delivers these callbacks on the
        // main thread, so the dialogs can be touched directly.
        EkrandaApp.getLidyanaClient()
                .addToLidyanaCart(addToCartLink)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // An error status means the store did not add the item.
                        if (!response.isSuccessful()) {
                            // Sending a non-2xx reply through onFailure lets both error cases
                            // share one path for closing the dialog and showing the warning.
                            onFailure(call, new RuntimeException("Response Code is: " + response.code()));
                            return;
                        }
                        // On success the progress dialog closes, the result dialog opens, and the
                        // stock string drops by one. For example, "3" becomes "2", and once it
                        // reaches "0" the cart click reports sold out. A non-numeric stock leaves
                        // the value unchanged.
                        pDialog.dismiss();
                        showSepetDialog(context, "Başarılı", "Ürün sepete başarıyla eklendi...", true);
                        //deduct a stock
                        try {
                            if (product instanceof ThirdPartyProduct.SIZES) {
                                ((ThirdPartyProduct.SIZES) product).setSTOCK("" + (Integer.parseInt(((ThirdPartyProduct.SIZES) product).getSTOCK()) - 1));
                            } else if (product instanceof ThirdPartyProduct) {
                                ((ThirdPartyProduct) product).setSTOCK("" + (Integer.parseInt(((ThirdPartyProduct) product).getSTOCK()) - 1));
                            }
                        } catch (Exception ignored) {

                        }
                    }

                    // Logs the error, closes the progress dialog and shows the warning variant of
                    // the cart dialog.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                        pDialog.dismiss();
                        showSepetDialog(context, "Hata", "Ürün sepete eklenirken hata oluştu...", false);
                    }
                });
    }

    /**
     * success selects the success or warning icon. Both variants offer a confirm button that opens
     * the cart page for this device's androidId in BrowserActivity and a cancel button that only
     * dismisses.
     */
    public void showSepetDialog(final Context context, String title, String content, boolean success) {
        new SweetAlertDialog(context, success ? SweetAlertDialog.SUCCESS_TYPE : SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(content)
                .setConfirmText("Sepete Git")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        Intent i = new Intent(context, BrowserActivity.class);
                        i.putExtra("screenTitle", "Sepetim");
                        i.putExtra("pageUrl", String.format(Locale.US, "https://m.lidyana.com/cart?gid=%s&act=secondscreen", MainActivity.androidId));
                        context.startActivity(i);
                    }
                })
                .setCancelText("Tamam")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    /**
     * Error-type dialog with only a title and text, closed with the dialog's default button.
     */
    public void showOKDialog(Context context, String title, String content) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(title)
                .setContentText(content)
                .show();
    }

    /**
     * The layout is inflated without a parent because it becomes the toast's view, and the shared
     * toast is reconfigured before each show.
     */
    public void showCustomToast(Context context, String message) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast, null);

        // set a message
        TextView text = layout.findViewById(R.id.text);
        text.setText(message);

        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Logs a share event, then offers a plain-text ACTION_SEND through a chooser; NEW_TASK is
     * added to the inner send intent.
     */
    public void shareIt(Context context, ContentDetail.Relations relations) {
        //noinspection MissingPermission
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("share")
                .setAction("android")
                .setLabel(relations.getProductType() + "-" + relations.getTradeMark())
                .build());

        String sharedBody = "Ekranda uygulamasında " + relations.getTradeMark()
                + " - " + relations.getProductType() + " ürünü beğendim.."
                + " Sen de hemen indir ! https://play.google.com/store/apps/details?id=ralroren.ekranda";
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Ekranda");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, sharedBody);
        context.startActivity(Intent.createChooser(sharingIntent, "Paylaş"));
    }

    /**
     * Binds the service through the Activity found by Helper.scanForActivity, and any exception
     * counts as not bound. The CustomTabsIntent is built once here and reused by every launch.
     */
    public void initChromeCustomTabs(Context context) {
        final int colorPrimary = context.getResources().getColor(R.color.colorPrimary);
        final int colorPrimaryDark = context.getResources().getColor(R.color.colorPrimaryDark);

        customTabActivityHelper = new CustomTabActivityHelper();
        //bind to chrome service
        try{
            isCustomTabServiceBind = customTabActivityHelper.bindCustomTabsService(Helper.scanForActivity(context));
        }catch(Exception e){
            isCustomTabServiceBind = false;
        }

        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setToolbarColor(colorPrimary)
                .setSecondaryToolbarColor(colorPrimaryDark)
                .setStartAnimations(context, R.anim.slide_in_right, R.anim.fade_out)
                .setExitAnimations(context, R.anim.fade_in, R.anim.slide_out_left);

        customTabsIntent = builder.build();
    }

    /**
     * WebViewFallback handles the case where a custom tab cannot be opened, and the bind flag is
     * passed along with the intent.
     */
    public void launchChromeCustomTabs(Activity activity, String url) {
        CustomTabActivityHelper.openCustomTab(activity, customTabsIntent,
                url, new WebViewFallback(), "Satın Al", isCustomTabServiceBind);
    }

    /**
     * Looks up child views once per holder and sets the favourite, share, info and close listeners
     * once. The listeners read getAdapterPosition at click time, so they act on whatever item the
     * holder currently shows.
     */
    class ProductsRecyclerViewHolder extends RecyclerView.ViewHolder {
        private ImageView itemImage;
        private AppCompatSpinner itemSize;
        private TextView itemPrice, itemSpeacialPrice, itemTitle, itemDescription, itemInfo;
        private ImageButton btnFav, btnShare, btnInfo, closeButton;
        private ViewFlipper flipper;
        private Button cartButton, goButton, videoButton;

        public ProductsRecyclerViewHolder(View itemView) {
            super(itemView);
            itemImage = itemView.findViewById(R.id.product_image);
            itemSize = itemView.findViewById(R.id.size_spinner);
            cartButton = itemView.findViewById(R.id.productAddToChartButton);
            itemPrice = itemView.findViewById(R.id.productPriceTextView);
            itemSpeacialPrice = itemView.findViewById(R.id.specialProductPriceTextView);
            itemTitle = itemView.findViewById(R.id.productTitleTextView);
            itemDescription = itemView.findViewById(R.id.productDetailsTextView);
            btnInfo = itemView.findViewById(R.id.productInfoButton);
            btnFav = itemView.findViewById(R.id.productFavButton);
            btnShare = itemView.findViewById(R.id.productShareButton);
            flipper = itemView.findViewById(R.id.viewFlipper);
            itemInfo = itemView.findViewById(R.id.txtInfo);
            closeButton = itemView.findViewById(R.id.closeButton);
            goButton = itemView.findViewById(R.id.button_go);
            flipper.setInAnimation(itemView.getContext(), R.anim.middle);
            flipper.setOutAnimation(itemView.getContext(), R.anim.grow);

            videoButton = itemView.findViewById(R.id.productVideoButton);

            setOnClickListeners();

            // Asking the parent not to intercept lets the info text scroll inside the
            // RecyclerView; returning false leaves the event to the scroll view itself.
            itemView.findViewById(R.id.viewSwitcherScroll).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
        }

        /**
         * The price is made INVISIBLE rather than GONE so it keeps its layout space.
         */
        public void resetViewHolder() {
            itemSize.setVisibility(View.GONE);
            itemPrice.setVisibility(View.INVISIBLE);
            itemSpeacialPrice.setVisibility(View.GONE);
            goButton.setVisibility(View.GONE);
            btnInfo.setVisibility(View.GONE);
            itemInfo.setVisibility(View.GONE);
            cartButton.setVisibility(View.GONE);
            itemInfo.setText("");
            // Animations are cleared before setDisplayedChild(0), so a recycled card jumps back to
            // its front face without animating.
            flipper.setOutAnimation(null);
            flipper.setInAnimation(null);
            flipper.setDisplayedChild(0);
            itemPrice.setPaintFlags(itemPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }

        private void setOnClickListeners() {
            btnFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION occurs while the holder is being removed or the data is
                    // changing, and the click is then ignored.
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        ContentDetail.Relations relation = products.get(pos);

                        //noinspection MissingPermission
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("favorite")
                                .setAction("add")
                                .setLabel(relation.getProductType() + "-" + relation.getTradeMark())
                                .build());

                        // Helper returns the relation's index in MainActivity.favorites, or a
                        // negative value; the static list is created here if it is still null.
                        int index = Helper.isInFavourites(relation.getId());
                        if (MainActivity.favorites == null) {
                            MainActivity.favorites = new ArrayList<>();
                        }
                        if (index >= 0) {
                            btnFav.setImageResource(R.drawable.btn_urun_favori);
                            MainActivity.favorites.remove(index);
                            showCustomToast(v.getContext(), "Ürün favorilerinizden çıkarıldı.");

                            // On the favourites screen the same index is reported as removed, and
                            // an empty products list then notifies the listener.
                            if (title.equalsIgnoreCase("FavoritesActivity")) {
                                notifyItemRemoved(index);
                                if (adapterListener != null && products.isEmpty())
                                    adapterListener.onAdapterEmpty();
                            }
                        } else {
                            MainActivity.favorites.add(relation);
                            btnFav.setImageResource(R.drawable.btn_urun_favori_active);
                            showCustomToast(v.getContext(), "Ürün favorilerinize eklendi.");
                        }
                        // Saves the changed favourites list after either an add or a removal.
                        Helper.updateFavorites(v.getContext());
                    }
                }
            });

            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) {
                        ContentDetail.Relations relation = products.get(pos);
                        shareIt(v.getContext(), relation);
                    }
                }
            });

            btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shows the info face; closeButton returns to the product face.
                    flipper.showNext();
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    flipper.showPrevious();
                }
            });
        }
    }

    /**
     * Each row is inflated fresh from item_spinner, ignoring convertView, and the same layout is
     * used for the closed spinner and its drop-down.
     */
    private class SizeArrayAdapter extends ArrayAdapter<ThirdPartyProduct.SIZES> {
        private List<ThirdPartyProduct.SIZES> sizes;

        SizeArrayAdapter(Context context, List<ThirdPartyProduct.SIZES> sizes) {
            super(context, android.R.layout.simple_list_item_1, sizes);
            this.sizes = sizes;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(parent.getContext(), position, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(parent.getContext(), position, parent);
        }

        private View getCustomView(Context context, int position, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.item_spinner, parent, false);
            TextView label = row.findViewById(R.id.text1);
            label.setText(sizes.get(position).getSIZE());
            // The first entry or any entry with id "-1" gets the small white placeholder style.
            // Other entries are struck through when their stock is 0 or below; for example, stock
            // "0" is struck and "4" is not.
            if ((position == 0 || "-1".equals(sizes.get(position).getPRODUCT_ID()))) {
                label.setTextSize(Dimension.SP, 12);
                label.setTextColor(getContext().getResources().getColor(R.color.white));
                label.setPadding(0, 0, 0, 0);
            } else {
                if (Integer.parseInt(sizes.get(position).getSTOCK()) <= 0) {
                    label.setPaintFlags(label.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    label.setPaintFlags(label.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
            return row;
        }
    }

    /**
     * Lets the host react when unfavouriting on the favourites screen leaves the list empty.
     */
    public interface AdapterListener {
        void onAdapterEmpty();
    }

    /**
     * Walks the ContextWrapper chain through base contexts until it reaches an Activity; returns
     * null if the chain contains none.
     */
    private Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}

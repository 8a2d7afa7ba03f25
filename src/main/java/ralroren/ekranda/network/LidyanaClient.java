package ralroren.ekranda.network;

import ralroren.ekranda.model.ThirdPartyProduct;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Calls to the Lidyana store: its product list, the cart and the video pages of survey items.
 */
public interface LidyanaClient {

    @GET("api/products?format=json")
    Call<List<ThirdPartyProduct>> getLidyanaProducts();

    @GET
    Call<ResponseBody> getVideoHtml(@Url String url);

    @GET
    Call<ResponseBody> addToLidyanaCart(@Url String url);
}

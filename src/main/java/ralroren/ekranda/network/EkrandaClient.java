/*
 * Declares the content API's endpoints for Retrofit. Menu items, channel containers, content
 * details, actors and search use fixed paths relative to the base URL. Feed pages, category
 * contents and likes take a full URL from the caller. Each method returns an unexecuted Call, so
 * the caller picks execute on a background thread or enqueue.
 */
package ralroren.ekranda.network;

import ralroren.ekranda.model.Actor;
import ralroren.ekranda.model.ChannelContainer;
import ralroren.ekranda.model.ContentDetail;
import ralroren.ekranda.model.LeftMenuItem;
import ralroren.ekranda.model.MainFeedItem;
import ralroren.ekranda.model.SearchParameters;
import ralroren.ekranda.model.SearchResult;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * Calls to the Ekranda content API. The @Url calls take the feed and like URLs that the screens
 * build.
 */
public interface EkrandaClient {

    @GET("api/menuitems?format=json")
    Call<List<LeftMenuItem>> getMenuItems();

    @GET("api/channelcontainers?format=json")
    Call<List<ChannelContainer>> getChannelContainers();

    @GET
    Call<List<MainFeedItem>> getMainFeedItems(@Url String url);

    @GET
    Call<List<MainFeedItem>> getContentByCategoryId(@Url String url);

    /**
     * Retrofit puts the id into the path segment and URL-encodes it.
     */
    @GET("api/supercontents/{id}?format=json")
    Call<ContentDetail> getContentDetails(@Path("id") String contentId);

    @POST
    Call<Void> addLike(@Url String url, @Body RequestBody body);

    @GET("api/actors?format=json")
    Call<List<Actor>> getActorList();

    /**
     * The converter the service was built with serializes the parameters object as the request
     * body.
     */
    @POST("api/search")
    Call<SearchResult> getSearchResults(@Body SearchParameters searchParameters);
}

/*
 * Retrofit GET to forceUpdate that sends app name, version, OS version and Wi-Fi flag as query
 * parameters and emits the UpdateConfig reply.
 */
package ralroren.ekranda.updater;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

interface UpdateApi {

    @GET("forceUpdate")
    Observable<UpdateConfig> getUpdateConfig(
            @Query("appName") String appName,
            @Query("version") String version,
            @Query("osVersion") String osVersion,
            @Query("wifi") boolean wifi);
}

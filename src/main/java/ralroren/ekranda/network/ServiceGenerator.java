/*
 * Builds Retrofit service proxies for the content API and the store API; each call makes a fresh
 * Retrofit instance with a Gson converter, and nothing is cached.
 */
package ralroren.ekranda.network;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the two APIs, both with Gson.
 */
public final class ServiceGenerator {

    public static final String EKRANDA_BASE_URL = "http://cms.example/";
    public static final String LIDYANA_BASE_URL = "https://m.lidyana.com/";

    private ServiceGenerator() {}

    public static <S> S createEkrandaService(Class<S> serviceClass) {
        return createService(EKRANDA_BASE_URL, serviceClass);
    }

    public static <S> S createLidyanaService(Class<S> serviceClass) {
        return createService(LIDYANA_BASE_URL, serviceClass);
    }

    /**
     * Relative paths in the service interfaces resolve against this base URL, which Retrofit
     * requires to end in a slash.
     */
    private static <S> S createService(String baseUrl, Class<S> serviceClass) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(serviceClass);
    }
}

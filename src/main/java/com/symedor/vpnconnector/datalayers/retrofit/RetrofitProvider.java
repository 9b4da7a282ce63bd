/*
 * Builds and caches Retrofit instances for the ad, consent and plain-string services. All of them
 * share one OkHttpClient with 60-second connect and read timeouts and full body logging. Each
 * getter creates its Retrofit on the first call and returns the cached one afterwards, and the
 * create methods turn an interface such as ApiInterface into a working service.
 * createServiceForVPNServer is the exception: it builds a new Retrofit and a default client on
 * every call.
 */
package com.symedor.vpnconnector.datalayers.retrofit;

import com.symedor.vpnconnector.utils.logging.ErrorLogger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitProvider {

    /**
     * BODY level sends the headers and the full request and response bodies of every call through
     * ErrorLogger.
     */
    private static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            ErrorLogger.log("Retrofit response :", message);
        }
    }).setLevel(HttpLoggingInterceptor.Level.BODY);

    private static OkHttpClient okHttpClient = null;

    /**
     * Built lazily once; every cached Retrofit below reuses this same client and its connection
     * pool.
     */
    public static OkHttpClient getHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(loggingInterceptor)
                    .build();
        }
        return okHttpClient;
    }

    private static Retrofit adRetrofit = null;

    private static Retrofit getAdRetrofit() {
        if (adRetrofit != null) {
            return adRetrofit;
        }

        adRetrofit = new Retrofit.Builder()
                .baseUrl("http://promo.example/")
                .client(getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return adRetrofit;
    }

    private static Retrofit retrofitIP = null;

    /**
     * Only the first baseUrl is used: once retrofitIP exists, later calls return it whatever
     * baseUrl they pass, so calling with A and then B still targets A.
     */
    private static Retrofit getRetrofitString(String baseUrl) {
        if (retrofitIP != null) {
            return retrofitIP;
        }

        retrofitIP = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getHttpClient())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
        return retrofitIP;
    }

    private static Retrofit consentRetrofit = null;

    private static Retrofit getRetrofitForConsent() {
        if (consentRetrofit != null) {
            return consentRetrofit;
        }

        consentRetrofit = new Retrofit.Builder()
                .baseUrl("http://policy.example:8081/")
                .client(getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return consentRetrofit;
    }

    public static <S> S createConsentService(Class<S> serviceClass) {
        return getRetrofitForConsent().create(serviceClass);
    }

    public static <S> S createAdService(Class<S> serviceClass) {
        return getAdRetrofit().create(serviceClass);
    }

    public static <S> S createServiceString(Class<S> serviceClass, String baseUrl) {
        return getRetrofitString(baseUrl).create(serviceClass);
    }

    public static <T> T createServiceForVPNServer(Class<T> serviceClass, String baseUrl) {
        // The new client here has OkHttp's default timeouts and no logging interceptor, and
        // nothing is cached between calls.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(new OkHttpClient.Builder().build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}

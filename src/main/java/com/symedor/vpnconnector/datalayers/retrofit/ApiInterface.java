/*
 * Retrofit endpoint declarations for the consent and ad servers, each returning a Call that the
 * caller must enqueue or execute.
 */
package com.symedor.vpnconnector.datalayers.retrofit;

import com.symedor.vpnconnector.datalayers.model.AdDataResponse;
import com.symedor.vpnconnector.datalayers.model.Consent;
import com.symedor.vpnconnector.datalayers.model.ConsentResponse;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiInterface {

    // GET Consent
    @GET("/consent/privacy-policy")
    Call<Consent> getConsent(@QueryMap HashMap<String, Object> params);

    /**
     * Without a leading slash, this path resolves under the base URL's path, while the
     * slash-prefixed paths above and below resolve from the host root.
     */
    @POST("consent/policy-button")
    Call<ConsentResponse> postSelection(@Body HashMap<String, Object> requestBody);

    // GET ADS API
    @GET("/app/getAds")
    Call<AdDataResponse> getServerAdsUsingAppKey(@Query("appKey") String appKey);
}

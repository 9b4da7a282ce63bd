/*
 * Retrofit calls that take a full URL at call time, plus one batch POST made against the base URL.
 */
package com.symedor.vpnconnector.datalayers.retrofit;

import com.symedor.vpnconnector.datalayers.model.GetCountryFromIpResponse;
import com.symedor.vpnconnector.datalayers.model.GetIPAddressResponse;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface RetrofitInterface {

    @GET
    Call<GetIPAddressResponse> getIpAddressByUrl(@Url String url);

    /**
     * Streaming leaves the body unbuffered, so the caller must read and close it.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFileByUrl(@Url String fileUrl);

    /**
     * A String result needs a scalars converter such as the one
     * RetrofitProvider.createServiceString adds.
     */
    @POST("batch")
    Call<String> getCityInfo(@Body RequestBody requestBody);

    @GET
    Call<GetCountryFromIpResponse> getCountryFromIp(@Url String url);
}

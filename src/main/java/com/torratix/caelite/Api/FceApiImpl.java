/*
 * Client for three POST calls to the app's server. Each public method stamps the shared HANDLE
 * onto the request, then returns a deferred Observable. Only when that Observable is subscribed
 * does it build a Retrofit instance through RetrofitClient, create the RetrofitFceApi proxy and
 * issue the call. Bodies travel as JSON; registerCode yields a parsed RegisterCodeResponse, while
 * the two purchase calls yield Observable<Void>.
 */
package com.torratix.caelite.Api;

import android.content.Context;

import com.torratix.caelite.Api.models.PurchaseInitiatedRequest;
import com.torratix.caelite.Api.models.RegisterCodeRequest;
import com.torratix.caelite.Api.models.RegisterCodeResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;
import rx.functions.Func0;

public class FceApiImpl implements IFceApi{


    private Context context;

    /**
     * Written into every request by the three public methods before it is sent.
     */
    private static String HANDLE = "YOUR_API_HANDLE";

    public FceApiImpl(Context context) {
        this.context = context;
    }

    @Override
    public Observable<RegisterCodeResponse> registerCode(final RegisterCodeRequest request) {
        // The handle is set at once, when registerCode is called, so the caller's request object
        // is changed even if the Observable is never subscribed.
        request.setHandle(HANDLE);
        // defer postpones building the client until subscription, and each subscription builds a
        // fresh Retrofit and proxy, so resubscribing repeats the POST.
        return Observable.defer(new Func0<Observable<RegisterCodeResponse>>() {
            @Override
            public Observable<RegisterCodeResponse> call() {
                return RetrofitClient.getRetrofit(context)
                        .create(RetrofitFceApi.class)
                        .registerCode(request);
            }
        });
    }

    @Override
    public Observable<Void> purchase(final PurchaseInitiatedRequest request) {
        request.setHandle(HANDLE);
        return Observable.defer(new Func0<Observable<Void>>() {
            @Override
            public Observable<Void> call() {
                return RetrofitClient.getRetrofit(context)
                    .create(RetrofitFceApi.class)
                     .purchase(request);
            }
        });
    }

    @Override
    public Observable<Void> purchaseCancelled(final PurchaseInitiatedRequest request) {
        request.setHandle(HANDLE);
        return Observable.defer(new Func0<Observable<Void>>() {
            @Override
            public Observable<Void> call() {
                return RetrofitClient.getRetrofit(context)
                        .create(RetrofitFceApi.class)
                        .purchaseCancelled(request);
            }
        });
    }

    /**
     * Paths begin with "/", so Retrofit resolves them from the host root of the base URL rather
     * than appending them to any path the base URL carries.
     */
    public interface RetrofitFceApi {

        @POST("/api/registerCode")
        Observable<RegisterCodeResponse> registerCode(@Body RegisterCodeRequest request);

        @POST("/api/purchase")
        Observable<Void> purchase(@Body PurchaseInitiatedRequest request);

        @POST("/api/purchaseCancelled")
        Observable<Void> purchaseCancelled(@Body PurchaseInitiatedRequest request);
    }


}

/*
 * Builds the Retrofit instance behind every FceApiImpl call. It combines an OkHttp client with a
 * 30-second read timeout, Gson for JSON conversion, and an RxJava call adapter, and points them at
 * the address endpoint() returns.
 */
package com.torratix.caelite.Api;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

public class RetrofitClient {

    private static final String ENDPOINT = "http://203.0.113.10/";

    /**
     * The system property "caelite.endpoint" points the client at another server, such as the
     * stand-in on this machine; ENDPOINT stays the default.
     */
    private static String endpoint() {
        return System.getProperty("caelite.endpoint", ENDPOINT);
    }

    public static Retrofit getRetrofit(Context context){
        // Calls made through this adapter are subscribed on the io scheduler, so callers need no
        // subscribeOn of their own.
        final RxJavaCallAdapterFactory rxAdapter = RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io());
        final HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level NONE makes the interceptor log nothing; raise it to see request and response
        // traffic.
        logging.level(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS);
        httpClient.addInterceptor(logging);
        OkHttpClient client = httpClient.build();

        // Nothing is cached: each call builds a new OkHttpClient and Retrofit.
        return new Retrofit.Builder()
                .client(client)
                .baseUrl(endpoint())
                .addCallAdapterFactory(rxAdapter)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

}

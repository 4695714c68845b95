package com.nornetec.data.net.api;

import android.content.Context;

import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ApiService. Every model field carries @Expose, so only exposed fields are mapped.
 */
public class ApiProxy {

    /**
     * Read on each call from the system property nornetec.api.base_url, so a run or a test can
     * point the app at another server. Ends with a slash, since the API paths are relative.
     */
    public static String getBaseUrl() {
        return System.getProperty("nornetec.api.base_url", "https://service.example/");
    }

    public static ApiService newApiService(Context context) {
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(
                        new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()))
                .build()
                .create(ApiService.class);
    }
}

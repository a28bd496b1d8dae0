/*
 * Sends courier position updates to the backend as JSON POST requests. updateLocation serializes
 * the update with Gson on a new background thread and passes it to makeRequest. makeRequest posts
 * it through one shared OkHttp client with 30-second connect, write and read timeouts. Failures
 * are only logged, and nothing is reported back to the caller.
 */
package com.pellavio.service;

import android.util.Log;

import com.pellavio.constant.Properties;
import com.pellavio.domain.CourierGeoUpdate;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BackendService {

    private static OkHttpClient client;

    private static int REQUEST_TIME = 30;

    static {
        // The client is built once when the class loads, and every request uses it.
        client = new OkHttpClient.Builder()
                .connectTimeout(REQUEST_TIME, TimeUnit.SECONDS)
                .writeTimeout(REQUEST_TIME, TimeUnit.SECONDS)
                .readTimeout(REQUEST_TIME, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Returns at once and starts a new thread for each call, so the caller gets no result or error
     * and several calls can be in flight together.
     */
    public static void updateLocation(CourierGeoUpdate courierGeoUpdate, String token, String baseUrl) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    String json = new GsonBuilder().create().toJson(courierGeoUpdate);
                    makeRequest(baseUrl + "/mobile/p/courier/updatelocation", json, token);
                } catch (Exception err) {
                    Log.e(Properties.TAG, err.getMessage(), err);
                }
            }
        };

        new Thread(runnable).start();
    }

    private static String makeRequest(String url, String json, String token) throws IOException {
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Authorization", token)
                .post(body)
                .build();

        Response response = client.newCall(request).execute();
        // Any status other than 200, including other 2xx codes, is only logged, and the body is
        // still read and returned.
        if (response.code() != 200) {
            Log.e(Properties.TAG, response.message());
        }

        return response.body().string();
    }

}

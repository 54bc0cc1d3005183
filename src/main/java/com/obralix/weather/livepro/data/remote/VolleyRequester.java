/*
 * Sends GET requests through the app-wide Volley queue and hands each outcome to a caller-supplied
 * AsyncTask. That task then runs on the thread pool with one argument, either the response text or
 * the VolleyError. requestDecoded first unpacks the body with WeatherUtils.decodeCompressed for
 * gateway replies, while requestRaw passes the body on unchanged. An AsyncTask can be executed
 * only once, so each request needs a new task.
 */
package com.obralix.weather.livepro.data.remote;

import android.os.AsyncTask;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.utility.Logger;
import com.obralix.weather.livepro.BaseApplication;
import com.obralix.weather.livepro.util.WeatherUtils;

public class VolleyRequester {

    public void requestDecoded(String url, String tag, boolean isSearch,
                               final AsyncTask<Object, Object, Object[]> task) {
        Logger.info("URL: " + url);

        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String decoded = WeatherUtils.decodeCompressed(response);
                // When decodeCompressed returns null the task gets an empty string instead, so
                // callers can test the text with isEmpty.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, decoded == null ? "" : decoded);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("VolleyError:\n" + error);
                error.printStackTrace();
                // Errors go to the same task as its parameter, so doInBackground has to tell a
                // VolleyError apart from text.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, error);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String jsonString = null;
                try {
                    jsonString = new String(response.data, "UTF-8");
                    return Response.success(
                            jsonString,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        // A 15000 ms timeout with zero retries and backoff multiplier 1.0 means a request fails
        // after a single 15-second attempt.
        sr.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        // Volley's response cache is turned off, so every call reaches the network.
        sr.setShouldCache(false);
        // For searches, requests still queued under the same tag are cancelled first; a cancelled
        // request calls neither listener, so its task never runs and only the newest request
        // delivers.
        if (isSearch) {
            BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
        }
        BaseApplication.getInstance().addToRequestQueue(sr, tag);
    }

    public void requestRaw(String url, String tag, boolean isSearch,
                           final AsyncTask<Object, Object, Object[]> task) {
        // The auth value in the query is a key, so it is masked in the log
        Logger.info("URL: " + (url == null ? null : url.replaceAll("auth=[^&]*", "auth=***")));

        StringRequest sr = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw body goes to the task as is, with a null body mapped to an empty string.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response == null ? "" : response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.debug("VolleyError:\n" + error);
                error.printStackTrace();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, error);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String jsonString = null;
                try {
                    jsonString = new String(response.data, "UTF-8");
                    return Response.success(
                            jsonString,
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        sr.setShouldCache(false);
        if (isSearch) {
            BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
        }
        BaseApplication.getInstance().addToRequestQueue(sr, tag);
    }
}

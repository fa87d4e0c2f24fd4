/*
 * Sends HTTP GET requests through a shared Volley request queue and reports the parsed JSON back
 * through a ResultInterface. fetchSong expects a JSON array and calls Success; fetchSongOnline
 * expects a JSON object and calls OnlineSuccess; both route failures to Error. Each request waits
 * up to 100 seconds and is never retried.
 */
package com.pelnotra.online.offline.bestquality.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelnotra.online.offline.bestquality.presenters.ResultInterface;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongFetch {
    public static void fetchSong(Context context, final ResultInterface resultInterface, String url) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An exception thrown by the Success handler is caught and printed here,
                        // so it never reaches Volley or the Error callback.
                        try {
                            resultInterface.Success(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts, HTTP errors and responses that fail to parse as a JSON array all
                // arrive here.
                resultInterface.Error(error);
            }
        });

        int socketTimeout = 100000;//100 seconds
        // Zero retries means a single attempt, so the backoff multiplier never takes effect.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsonArrayRequest.setRetryPolicy(policy);
        // Adding the request to the queue starts it; this method returns at once and results
        // arrive later through the callbacks.
        VolleySingleton.getInstance(context).getRequestQueue().add(jsonArrayRequest);
    }


    public static void fetchSongOnline(Context context, final ResultInterface resultInterface, String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            resultInterface.OnlineSuccess(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Also receives responses whose body does not parse as a JSON object.
                resultInterface.Error(error);
            }
        });

        int socketTimeout = 100000;//100 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        jsonObjectRequest.setRetryPolicy(policy);
        VolleySingleton.getInstance(context).getRequestQueue().add(jsonObjectRequest);
    }
}

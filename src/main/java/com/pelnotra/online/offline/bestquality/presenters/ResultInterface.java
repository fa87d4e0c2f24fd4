/*
 * Callbacks for request outcomes: one takes a JSONObject response, one takes a VolleyError, and
 * one takes a JSONArray response.
 */
package com.pelnotra.online.offline.bestquality.presenters;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface ResultInterface {
    void OnlineSuccess(JSONObject response);
    void Error( VolleyError error);
    /**
     * Unlike the other two, this callback may throw JSONException, so its caller must catch or
     * declare that exception.
     */
    void Success(JSONArray response) throws JSONException;
}

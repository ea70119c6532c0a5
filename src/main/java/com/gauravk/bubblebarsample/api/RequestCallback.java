/*
 * Receives a request's outcome as a JSON object, a JSON array or an error text.
 */
package com.gauravk.bubblebarsample.api;

import org.json.JSONArray;
import org.json.JSONObject;

public interface RequestCallback {

    void onSuccess(JSONObject jsonObject);

    void onSuccess(JSONArray jsonArray);

    void onError(String error);

}

package com.gauravk.bubblebarsample.backend;

import com.google.gson.JsonElement;

/** Part of the stand-in REST backend: one endpoint, which computes the JSON answer (an object, or an array where the app expects one). */
@FunctionalInterface
public interface Endpoint {
    JsonElement handle(ApiRequest request);
}

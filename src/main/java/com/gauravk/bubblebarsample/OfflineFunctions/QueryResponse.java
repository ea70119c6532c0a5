/*
 * Callback carrying either a typed result or a failure message.
 */
package com.gauravk.bubblebarsample.OfflineFunctions;

public interface QueryResponse<T> {
    void onSuccess(T object);

    void onFailure(String message);

}

/*
 * Callback interface that receives a request's response body and status code, or its failure.
 */
package com.melralor.unab.office365.network;

public interface Office365NetworkResponse {
    void onResponse(String response, int code);
    void onError(Exception e);
}

package com.melralor.zubron.api;

import java.util.Map;

/**
 * Receives the headers of an answer, on Volley's network thread.
 */
public interface ZubronHeadersResponse {

    void onHeadersResponse(Map<String, String> headers);
}

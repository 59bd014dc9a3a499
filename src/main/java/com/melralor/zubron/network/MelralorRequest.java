/*
 * Sends a POST StringRequest with headers and form parameters from maps the caller supplies.
 * Before the usual string parsing, it passes the raw response headers to an optional listener. The
 * setters should run before the request is queued, because Volley reads these maps when it sends
 * the request.
 */
package com.melralor.zubron.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.melralor.zubron.api.ZubronHeadersResponse;

import java.util.HashMap;
import java.util.Map;

public class MelralorRequest extends StringRequest {

    /**
     * Both maps start empty, so a request sent without the setters carries no extra headers or
     * parameters. The setters replace the map rather than copying it.
     */
    private Map<String, String> headers = new HashMap<>();
    private Map<String, String> params = new HashMap<>();
    private ZubronHeadersResponse headersResponse;

    public MelralorRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // This runs on Volley's worker thread, so onHeadersResponse is called off the main thread
        // and before the listener gets the parsed body.
        if(headersResponse != null){
            headersResponse.onHeadersResponse(response.headers);
        }
        return super.parseNetworkResponse(response);
    }

    public void setParameters(Map<String, String> params) {
        this.params = params;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public void setHeadersResponse(ZubronHeadersResponse headersResponse) {
        this.headersResponse = headersResponse;
    }
}

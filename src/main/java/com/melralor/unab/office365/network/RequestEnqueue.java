/*
 * Holds one queued request's method, URL, content type and body as a serializable value that
 * PendingRequestManager saves to its file and replays later. The constructor sets the fields once;
 * afterwards they are only read.
 */
package com.melralor.unab.office365.network;

import java.io.Serializable;

public class RequestEnqueue implements Serializable {

    private static final long serialVersionUID = 7076630641446390643L;
    private String method;
    private String requestUrl;
    private String body;
    private String contentType;

    /**
     * The argument order puts contentType before body, unlike the field order.
     */
    public RequestEnqueue(String method, String requestUrl, String contentType, String body) {
        this.method = method;
        this.requestUrl = requestUrl;
        this.contentType = contentType;
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public String getBody() {
        return body;
    }
}

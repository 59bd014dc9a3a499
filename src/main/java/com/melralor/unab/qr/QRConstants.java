/*
 * String constants for the QR feature: URI scheme prefixes, a service function name and the key of
 * the QR response object.
 */
package com.melralor.unab.qr;

public class QRConstants {

    public static final String QR_ACTION_HTTP = "http";
    public static final String QR_ACTION_HTTPS = "https";
    public static final String QR_ACTION_CEL = "tel";
    public static final String QR_ACTION_SMS = "smsto";
    public static final String QR_ACTION_MAILTO = "mailto";
    public static final String QR_ACTION_MATMSG = "matmsg";

    public static final String QR_GET_URL_CLIENT = "QRgetURLClientV2";
    /**
     * QRTastk reads this key as the wrapper object of the QR lookup reply.
     */
    public static final String QR_RESPONSE = "qrResponse";
}

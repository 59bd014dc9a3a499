/*
 * Static helpers for talking to the API: they pick a device identifier, build encrypted tokens
 * with marked sections, decide whether a response body counts as an error, and URL-encode every
 * string inside a JSON tree. The JSON encoders recurse into each other through nested objects and
 * arrays. They change the given structure in place rather than building a copy.
 */
package com.melralor.zubron.api;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.melralor.zubron.exception.MooSecurityException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ApiHelper {
    private static String unsMarker = "*UNS*";
    private static String uneMarker = "*UNE*";
    private static String nssMarker = "*NSS*";
    private static String nseMarker = "*NSE*";
    private static String tssMarker = "*TSS*";
    private static String tseMarker = "*TSE*";

    /**
     * Prefers ANDROID_ID and falls back to the Wi-Fi adapter's MAC address only when the secure
     * setting returns null.
     */
    static String getDeviceId(Context context){
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if(deviceId != null) {
            return deviceId;
        }

        WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    /**
     * Encrypts "*UNS*content*UNE**NSS*Melralor*NSE**TSS*millis*TSE*" with signingKey; e.g. content
     * "abc" gives "*UNS*abc*UNE**NSS*Melralor*NSE**TSS*<current millis>*TSE*", so two calls almost
     * never produce the same token.
     */
    static String createSignedToken(String content, String signingKey) throws MooSecurityException {

        StringBuffer sb = new StringBuffer();
        sb.append(unsMarker).append(content)
                .append(uneMarker)
                .append(nssMarker).append("Melralor").append(nseMarker)
                .append(tssMarker).append(String.valueOf(System.currentTimeMillis())).append(tseMarker);

        // The marked plaintext and key go to SecurityHelper.encrypt, and its result is returned as
        // is; a MooSecurityException it throws reaches the caller.
        return SecurityHelper.encrypt(sb.toString(), signingKey);
    }

    /**
     * Any body that does not parse as a JSON object counts as an error. For example, "[]" or plain
     * text returns true, while {"ok":1} returns false because it lacks an "error" key.
     */
    static boolean isErrorResponse(String response){
        try {
            JSONObject responseObj = new JSONObject(response);
            return responseObj.has("error");
        }
        catch (JSONException e){
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Rewrites string values in place and returns the same object. For example, {"a":"x
     * y","b":["é"]} becomes {"a":"x+y","b":["%C3%A9"]}, while numbers, booleans and nulls stay as
     * they were.
     */
    public static JSONObject encodeJsonValues (JSONObject input) {
        Iterator keys = input.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            try {
                // A JSONException on one key is printed and skipped, so the remaining keys are
                // still encoded.
                Object value = input.get(key);
                if(value instanceof String) {
                    input.put(key, encodeString(value.toString()));
                } else if(value instanceof JSONObject) {
                    input.put(key, encodeJsonValues((JSONObject) value));
                }  else if(value instanceof JSONArray) {
                    input.put(key, encodeArrayValues((JSONArray) value));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return input;
    }

    private static  JSONArray encodeArrayValues(JSONArray input){
        // The length is read once; put(i, ...) only replaces existing slots, so the array never
        // grows during the loop.
        int len = input.length();
        for(int i = 0; i < len; i++){
            try {
                Object value = input.get(i);
                if(value instanceof String) {
                    input.put(i, encodeString(value.toString()));
                } else if(value instanceof JSONObject) {
                    input.put(i, encodeJsonValues((JSONObject) value));
                }  else if(value instanceof JSONArray) {
                    input.put(i, encodeArrayValues((JSONArray) value));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return input;
    }

    private static String encodeQuotedString(String input){
        String res = input;
        try {
            // Trace for a"b: escaping gives a\"b, encoding gives a%5C%22b, and the last replace
            // turns %5C%22 back into a bare quote, giving a"b. Quotes therefore come out literal
            // while every other character is percent-encoded.
            res = res.replaceAll("\"", "\\\\\"");
            res = URLEncoder.encode(res, "UTF-8");
            res = res.replaceAll("%5C%22", "\\\"");
        }catch (UnsupportedEncodingException e) {
            Log.d(VolleyLog.TAG, "Cannot encode the string with quote: " + res + ". Error: " + e.getMessage());
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Strings containing a double quote take the quote-preserving path; all others are plainly
     * form-encoded, so spaces become '+'.
     */
    private static String encodeString(String input) {
        String res = input;
        try {
            if(input.contains("\"")){
                res = encodeQuotedString(input);
            } else{
                res = URLEncoder.encode(input, "UTF-8");
            }
        }
        catch (UnsupportedEncodingException e) {
            Log.d(VolleyLog.TAG, "Cannot encode the string: " + input + ". Error: " + e.getMessage());
            e.printStackTrace();
        }
        return res;
    }
}

/*
 * Part of the backend stand-in (see BackendStandIn): its data, loaded from the plain seed file
 * stubs/seed.json and changed by the handlers' writes while the server runs.
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class Store {

    private final JSONObject data;

    public Store(JSONObject data) {
        this.data = data;
    }

    /**
     * The seed file: the system property "stub.seed", else stubs/seed.json.
     */
    public static Store load() throws IOException, JSONException {
        Path seed = Path.of(System.getProperty("stub.seed", "stubs/seed.json"));
        return new Store(new JSONObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)));
    }

    /**
     * A named list of the store; an absent one is created empty.
     */
    public JSONArray list(String name) throws JSONException {
        if (!data.has(name)) {
            data.put(name, new JSONArray());
        }
        return data.getJSONArray(name);
    }

    /**
     * The first entry of a list whose field has that value, or null.
     */
    public JSONObject find(String name, String field, String value) throws JSONException {
        JSONArray list = list(name);
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optString(field).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * The user a call names by its userId or userNC param, or null.
     */
    public JSONObject user(JSONObject params) throws JSONException {
        JSONObject user = find("users", "userId", params.optString("userId"));
        return user != null ? user : find("users", "userNC", params.optString("userNC"));
    }

    public JSONObject object(String name) throws JSONException {
        return data.getJSONObject(name);
    }
}

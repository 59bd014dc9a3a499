/*
 * Part of the backend stand-in (see BackendStandIn): its data, loaded from the plain seed file
 * the plain seed files in stubs/seed/ and changed by the handlers' writes while the server runs.
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class Store {

    private final JSONObject data;

    public Store(JSONObject data) {
        this.data = data;
    }

    /**
     * The seed files: every *.json in the folder named by the system property "stub.seed", else
     * stubs/seed; their lists are joined, one file a feature.
     */
    public static Store load() throws IOException, JSONException {
        JSONObject data = new JSONObject();
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> seeds = Files.newDirectoryStream(Path.of(System.getProperty("stub.seed", "stubs/seed")), "*.json")) {
            seeds.forEach(files::add);
        }
        Collections.sort(files);
        for (Path file : files) {
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = seed.get(key);
                if (value instanceof JSONArray && data.has(key)) {
                    JSONArray joined = data.getJSONArray(key);
                    for (int i = 0; i < ((JSONArray) value).length(); i++) {
                        joined.put(((JSONArray) value).get(i));
                    }
                } else {
                    data.put(key, value);
                }
            }
        }
        return new Store(data);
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

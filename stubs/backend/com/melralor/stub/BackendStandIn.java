/*
 * Stand-in for the app's backend, which can't be had here: a small HTTP server that speaks the
 * wire format of the zubron client (com.melralor.zubron.api.Zubron) and answers each server
 * function a job calls from the store in Store (seeded from the files in stubs/seed/).
 */
package com.melralor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * POST /mashup (form: appKey, project, deviceId, function, params, token) runs the handler named by
 * function with the URL-decoded params; POST /register registers a device. A call whose token
 * does not decrypt with the secret key to a token for that function gets {"error": ...}.
 */
public class BackendStandIn {

    /**
     * A server function: takes the call's params, answers the JSON body.
     */
    public interface Handler {
        JSONObject handle(JSONObject params, Store store) throws JSONException;
    }

    private final Map<String, Handler> handlers = new HashMap<>();
    private final String secretKey;
    private final Store store;
    private HttpServer server;
    /**
     * The last mashup call's form, for checks of what reached the server.
     */
    public volatile Map<String, String> lastCall;

    public BackendStandIn(Store store, String secretKey) {
        this.store = store;
        this.secretKey = secretKey;
        Handlers.registerAll(handlers);
    }

    /**
     * Starts on 127.0.0.1 at the given port (0 takes a free one); returns the base URL.
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mashup", this::mashup);
        server.createContext("/register", this::register);
        server.createContext("/common/oauth2", exchange -> Office365StandIn.signIn(exchange, store));
        server.createContext("/v1.0", exchange -> Office365StandIn.graph(exchange, store));
        server.createContext(ImageUploadHandler.PATH, exchange -> ImageUploadHandler.handle(exchange, store));
        server.createContext("/", this::page);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public Store getStore() {
        return store;
    }

    private void mashup(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        lastCall = form;
        String function = form.get("function");
        JSONObject answer;
        try {
            Handler handler = handlers.get(function);
            if (!isValidToken(form.get("token"), function)) {
                answer = error("invalid token");
            } else if (handler == null) {
                answer = error("unknown function " + function);
            } else {
                synchronized (store) {
                    answer = handler.handle(decode(new JSONObject(form.getOrDefault("params", "{}"))), store);
                }
            }
        } catch (JSONException e) {
            answer = error("bad request: " + e.getMessage());
        }
        send(exchange, 200, answer.toString());
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        try {
            JSONObject device = new JSONObject().put("deviceId", form.get("deviceId")).put("service", form.get("service"));
            synchronized (store) {
                store.list("devices").put(device);
            }
            send(exchange, 200, new JSONObject().put("status", "OK").toString());
        } catch (JSONException e) {
            send(exchange, 200, "{\"error\":\"bad request\"}");
        }
    }

    /**
     * Any other path: a plain page, for links the app opens.
     */
    private void page(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(exchange, 200, "<html><body><p>" + exchange.getRequestURI().getPath() + "</p></body></html>");
    }

    private boolean isValidToken(String token, String function) {
        if (token == null || function == null) {
            return false;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(secretKey.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hash, 0, 16, "AES"));
            String plain = new String(cipher.doFinal(Base64.getDecoder().decode(token)), StandardCharsets.UTF_8);
            return plain.startsWith("*UNS*" + function + "*UNE**NSS*Melralor*NSE**TSS*") && plain.endsWith("*TSE*");
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return false;
        }
    }

    /**
     * Undoes the client's URL-encoding of every string value, inside objects and arrays too
     * (ApiHelper.encodeJsonValues encodes both).
     */
    private static JSONObject decode(JSONObject params) throws JSONException {
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            String key = it.next();
            params.put(key, decodeValue(params.get(key)));
        }
        return params;
    }

    private static Object decodeValue(Object value) throws JSONException {
        if (value instanceof String) {
            return URLDecoder.decode((String) value, StandardCharsets.UTF_8);
        } else if (value instanceof JSONObject) {
            return decode((JSONObject) value);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                array.put(i, decodeValue(array.get(i)));
            }
        }
        return value;
    }

    static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

/*
 * Part of the backend stand-in (see BackendStandIn): the upload service of profile photos at
 * /upload_image.php. A multipart/form-data POST with the picture under "image" is kept in the store
 * and answered {"status": "OK", "link": ...}; a GET of that link (?id=N) gives the picture back.
 */
package com.melralor.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Pattern;

final class ImageUploadHandler {

    static final String PATH = "/upload_image.php";
    private static final String FIELD = "image";

    private ImageUploadHandler() {
    }

    static void handle(HttpExchange exchange, Store store) throws IOException {
        try {
            synchronized (store) {
                if ("POST".equals(exchange.getRequestMethod())) {
                    upload(exchange, store);
                } else {
                    download(exchange, store);
                }
            }
        } catch (JSONException e) {
            send(exchange, 500, "application/json", error("bad request").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void upload(HttpExchange exchange, Store store) throws IOException, JSONException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = contentType.indexOf("boundary=");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        // ISO-8859-1 maps every byte to one char, so the picture's bytes survive the split.
        String data = body.toString(StandardCharsets.ISO_8859_1);
        byte[] picture = null;
        String storedImage = "";
        if (at >= 0) {
            String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "");
            for (String part : data.split(Pattern.quote(boundary))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                if (headersEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headersEnd);
                String content = part.substring(headersEnd + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                if (headers.contains("name=\"" + FIELD + "\"")) {
                    picture = content.getBytes(StandardCharsets.ISO_8859_1);
                } else if (headers.contains("name=\"storedImage\"")) {
                    storedImage = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                }
            }
        }
        if (picture == null || picture.length == 0) {
            send(exchange, 200, "application/json", new JSONObject().put("status", "NOK")
                    .put("message", "No se recibió la imagen").toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONArray images = store.list("uploadedImages");
        String id = String.valueOf(images.length() + 1);
        images.put(new JSONObject().put("id", id).put("storedImage", storedImage)
                .put("data", Base64.getEncoder().encodeToString(picture)));
        String link = "http://" + exchange.getRequestHeaders().getFirst("Host") + PATH + "?id=" + id;
        send(exchange, 200, "application/json",
                new JSONObject().put("status", "OK").put("link", link).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void download(HttpExchange exchange, Store store) throws IOException, JSONException {
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        JSONObject image = query.startsWith("id=") ? store.find("uploadedImages", "id", query.substring(3)) : null;
        if (image == null) {
            send(exchange, 404, "application/json", error("not found").getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/jpeg", Base64.getDecoder().decode(image.getString("data")));
    }

    private static String error(String message) {
        return BackendStandIn.error(message).toString();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

/*
 * Part of the backend stand-in (see BackendStandIn): stands in for the two outside services of the
 * Office 365 mail, which the app reaches at the addresses of the system properties
 * "office365.login" (AuthenticationManager) and "office365.graph" (Office365RequestManager).
 * - Sign-in, /common/oauth2/v2.0/authorize and /token: plain OAuth 2 authorization code with PKCE
 *   for the clients of the store. There is no login page: the authorize endpoint redirects back at
 *   once with a code for the mailbox named by login_hint, else the store's first mailbox. The token
 *   endpoint trades a code or a refresh token for new tokens.
 * - Mail, /v1.0/me/...: the Microsoft Graph calls the app makes (folders, messages of a folder
 *   page by page, a message, its attachments, read/unread, delete, reply, reply all, forward,
 *   send), answered from the mailboxes, folders and messages of the store (stubs/seed/office365.json)
 *   for the mailbox of the request's access token. Sent mail goes to the sender's Sent Items and
 *   to the Inbox of every recipient that is a mailbox of the store.
 */
package com.melralor.stub;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Office365StandIn {

    private static final long TOKEN_SECONDS = 3600;
    private static final int PAGE_SIZE = 10;

    private Office365StandIn() {
    }

    /**
     * Thrown for a request Graph or the token endpoint refuses: answered with code and body.
     */
    private static final class Refusal extends Exception {
        final int code;
        final JSONObject body;

        Refusal(int code, JSONObject body) {
            super(body.toString());
            this.code = code;
            this.body = body;
        }
    }

    // ---------------------------------------------------------------- sign-in

    static void signIn(HttpExchange exchange, Store store) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            synchronized (store) {
                if (path.endsWith("/authorize") && "GET".equals(exchange.getRequestMethod())) {
                    authorize(exchange, store);
                } else if (path.endsWith("/token") && "POST".equals(exchange.getRequestMethod())) {
                    sendJson(exchange, 200, token(parseForm(readBody(exchange)), store));
                } else {
                    sendJson(exchange, 404, oauthError("invalid_request", "Unknown endpoint " + path));
                }
            }
        } catch (Refusal refusal) {
            sendJson(exchange, refusal.code, refusal.body);
        } catch (JSONException e) {
            sendJson(exchange, 400, graphError("BadRequest", e.getMessage()));
        }
    }

    /**
     * A registered client and its redirect address get a code (or an error) back at that
     * address; anything else gets an error page, as redirecting there would not be safe.
     */
    private static void authorize(HttpExchange exchange, Store store) throws IOException, JSONException {
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        JSONObject client = store.find("o365Clients", "clientId", query.getOrDefault("client_id", ""));
        String redirectUri = query.getOrDefault("redirect_uri", "");
        if (client == null || !client.getString("redirectUri").equals(redirectUri)) {
            byte[] page = "<html><body><p>unauthorized_client</p></body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(400, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
            return;
        }
        String state = query.get("state");
        JSONArray mailboxes = store.list("o365Mailboxes");
        JSONObject mailbox = query.containsKey("login_hint")
                ? store.find("o365Mailboxes", "address", query.get("login_hint"))
                : mailboxes.length() > 0 ? mailboxes.getJSONObject(0) : null;
        String answer;
        if (!"code".equals(query.get("response_type"))) {
            answer = "error=unsupported_response_type";
        } else if (mailbox == null) {
            answer = "error=access_denied";
        } else {
            String code = newId("C");
            // Codes are stored with no expiry and stay good until they are redeemed, whereas the
            // authorization codes of the Microsoft identity platform are short-lived. The
            // requested scope is stored as given and is not checked against consented permissions,
            // a check that Microsoft's sign-in does make.
            store.list("o365Codes").put(new JSONObject()
                    .put("code", code)
                    .put("clientId", client.getString("clientId"))
                    .put("redirectUri", redirectUri)
                    .put("mailbox", mailbox.getString("address"))
                    .put("scope", query.getOrDefault("scope", ""))
                    .put("codeChallenge", query.getOrDefault("code_challenge", ""))
                    .put("codeChallengeMethod", query.getOrDefault("code_challenge_method", "plain")));
            answer = "code=" + code;
        }
        if (state != null) {
            answer += "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Location", redirectUri + (redirectUri.contains("?") ? "&" : "?") + answer);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /**
     * grant_type authorization_code (code, redirect_uri, code_verifier) or refresh_token; each
     * code and refresh token is good once.
     */
    private static JSONObject token(Map<String, String> form, Store store) throws JSONException, Refusal {
        String clientId = form.getOrDefault("client_id", "");
        if (store.find("o365Clients", "clientId", clientId) == null) {
            throw new Refusal(400, oauthError("invalid_client", "Unknown client " + clientId));
        }
        String grant = form.getOrDefault("grant_type", "");
        if ("authorization_code".equals(grant)) {
            JSONObject code = take(store, "o365Codes", "code", form.getOrDefault("code", ""));
            if (code == null || !code.getString("clientId").equals(clientId)
                    || !code.getString("redirectUri").equals(form.getOrDefault("redirect_uri", ""))) {
                throw new Refusal(400, oauthError("invalid_grant", "The code is not valid"));
            }
            if (!code.getString("codeChallenge").isEmpty()
                    && !code.getString("codeChallenge").equals(challenge(form.getOrDefault("code_verifier", ""), code.getString("codeChallengeMethod")))) {
                throw new Refusal(400, oauthError("invalid_grant", "The code verifier does not match"));
            }
            return issueTokens(store, code.getString("mailbox"), clientId, code.getString("scope"));
        } else if ("refresh_token".equals(grant)) {
            JSONObject token = take(store, "o365Tokens", "refreshToken", form.getOrDefault("refresh_token", ""));
            if (token == null || !token.getString("clientId").equals(clientId)) {
                throw new Refusal(400, oauthError("invalid_grant", "The refresh token is not valid"));
            }
            return issueTokens(store, token.getString("mailbox"), clientId, token.getString("scope"));
        }
        throw new Refusal(400, oauthError("unsupported_grant_type", "Unsupported grant type " + grant));
    }

    private static JSONObject issueTokens(Store store, String mailbox, String clientId, String scope) throws JSONException {
        String access = newId("T");
        String refresh = newId("R");
        // Only the access token gets an expiry here. The refresh token stays good until it is used
        // once, unlike Microsoft's refresh tokens, which also expire after a time even when
        // unused.
        store.list("o365Tokens").put(new JSONObject()
                .put("accessToken", access)
                .put("refreshToken", refresh)
                .put("clientId", clientId)
                .put("mailbox", mailbox)
                .put("scope", scope)
                .put("expires", System.currentTimeMillis() + TOKEN_SECONDS * 1000));
        return new JSONObject()
                .put("token_type", "Bearer")
                .put("scope", scope)
                .put("expires_in", TOKEN_SECONDS)
                .put("access_token", access)
                .put("refresh_token", refresh);
    }

    /**
     * PKCE: S256 is the unpadded base64url of the verifier's SHA-256; plain is the verifier.
     */
    private static String challenge(String verifier, String method) {
        if (!"S256".equals(method)) {
            return verifier;
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- Graph

    static void graph(HttpExchange exchange, Store store) throws IOException {
        try {
            synchronized (store) {
                // Any unexpired access token reaches every mail endpoint, because the token's
                // stored scope is never consulted. Graph instead answers 403 when the token lacks
                // the permission a call needs.
                String mailbox = mailboxOf(exchange, store);
                String[] path = exchange.getRequestURI().getRawPath().replaceFirst("^/v1\\.0/me/?", "").split("/");
                for (int i = 0; i < path.length; i++) {
                    path[i] = URLDecoder.decode(path[i], StandardCharsets.UTF_8);
                }
                Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
                String method = exchange.getRequestMethod();
                String resource = path[0];
                if ("mailFolders".equals(resource) && path.length == 1 && "GET".equals(method)) {
                    sendJson(exchange, 200, folders(store, mailbox));
                } else if ("mailFolders".equals(resource) && path.length == 3 && "messages".equals(path[2]) && "GET".equals(method)) {
                    String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/v1.0/me/mailFolders/" + path[1] + "/messages";
                    sendJson(exchange, 200, messages(store, mailbox, path[1], query, base));
                } else if ("messages".equals(resource) && path.length == 2 && "GET".equals(method)) {
                    sendJson(exchange, 200, graphMessage(message(store, mailbox, path[1])));
                } else if ("messages".equals(resource) && path.length == 2 && "PATCH".equals(method)) {
                    sendJson(exchange, 200, update(store, mailbox, path[1], new JSONObject(readBody(exchange))));
                } else if ("messages".equals(resource) && path.length == 2 && "DELETE".equals(method)) {
                    delete(store, mailbox, path[1]);
                    sendEmpty(exchange, 204);
                } else if ("messages".equals(resource) && path.length == 3 && "attachments".equals(path[2]) && "GET".equals(method)) {
                    sendJson(exchange, 200, attachments(message(store, mailbox, path[1])));
                } else if ("messages".equals(resource) && path.length == 3 && "POST".equals(method)
                        && (path[2].equals("reply") || path[2].equals("replyAll") || path[2].equals("forward"))) {
                    respond(store, mailbox, message(store, mailbox, path[1]), path[2], new JSONObject(readBody(exchange)));
                    sendEmpty(exchange, 202);
                } else if ("sendMail".equals(resource) && path.length == 1 && "POST".equals(method)) {
                    sendMail(store, mailbox, new JSONObject(readBody(exchange)));
                    sendEmpty(exchange, 202);
                } else {
                    throw new Refusal(400, graphError("BadRequest", "Unsupported request " + method + " " + exchange.getRequestURI()));
                }
            }
        } catch (Refusal refusal) {
            sendJson(exchange, refusal.code, refusal.body);
        } catch (JSONException e) {
            sendJson(exchange, 400, graphError("BadRequest", e.getMessage()));
        }
    }

    /**
     * The mailbox of the bearer token, which must be one the token endpoint issued and still
     * valid.
     */
    private static String mailboxOf(HttpExchange exchange, Store store) throws JSONException, Refusal {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String access = header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
        JSONObject token = store.find("o365Tokens", "accessToken", access);
        if (token == null || token.getLong("expires") < System.currentTimeMillis()) {
            throw new Refusal(401, graphError("InvalidAuthenticationToken", "Access token has expired or is not yet valid."));
        }
        return token.getString("mailbox");
    }

    /**
     * The mailbox's folders with their counts of messages and of unread ones.
     */
    private static JSONObject folders(Store store, String mailbox) throws JSONException {
        JSONArray value = new JSONArray();
        JSONArray all = store.list("o365Folders");
        for (int i = 0; i < all.length(); i++) {
            JSONObject folder = all.getJSONObject(i);
            if (mailbox.equals(folder.getString("mailbox"))) {
                List<JSONObject> messages = messagesOf(store, mailbox, folder.getString("id"));
                int unread = 0;
                for (JSONObject message : messages) {
                    unread += message.optBoolean("isRead") ? 0 : 1;
                }
                // childFolderCount is fixed at 0 because this stub serves no nested folders. Graph
                // reports the real number of child folders.
                value.put(new JSONObject()
                        .put("id", folder.getString("id"))
                        .put("displayName", folder.getString("displayName"))
                        .put("childFolderCount", 0)
                        .put("unreadItemCount", unread)
                        .put("totalItemCount", messages.size()));
            }
        }
        // Every folder of the mailbox comes back in this one response, with no @odata.nextLink.
        // Graph pages folder lists as it pages messages.
        return new JSONObject().put("value", value);
    }

    /**
     * A page of a folder's messages, newest first: $top of them (10 by default) from $skip on,
     * with the link to the next page while there are more.
     */
    private static JSONObject messages(Store store, String mailbox, String folderName, Map<String, String> query, String base)
            throws JSONException, Refusal {
        JSONObject folder = folder(store, mailbox, folderName);
        List<JSONObject> messages = messagesOf(store, mailbox, folder.getString("id"));
        messages.sort((a, b) -> b.optString("receivedDateTime").compareTo(a.optString("receivedDateTime")));
        // Only $skip and $top are read, and the order is always newest received first. Other OData
        // options such as $select, $filter and $orderby are ignored here, whereas Graph applies
        // them.
        int skip = number(query, "$skip", 0);
        int top = number(query, "$top", PAGE_SIZE);
        JSONArray value = new JSONArray();
        for (int i = skip; i < Math.min(skip + top, messages.size()); i++) {
            value.put(graphMessage(messages.get(i)));
        }
        JSONObject page = new JSONObject().put("value", value);
        if (skip + top < messages.size()) {
            page.put("@odata.nextLink", base + "?$skip=" + (skip + top) + (query.containsKey("$top") ? "&$top=" + top : ""));
        }
        return page;
    }

    /**
     * Only isRead can be changed.
     */
    private static JSONObject update(Store store, String mailbox, String id, JSONObject changes) throws JSONException, Refusal {
        JSONObject message = message(store, mailbox, id);
        // Fields other than isRead are ignored without an error. Graph would update writable
        // properties such as categories or flag.
        if (changes.has("isRead")) {
            message.put("isRead", changes.getBoolean("isRead"));
        }
        return graphMessage(message);
    }

    /**
     * A message goes to Deleted Items; one that is there already is removed.
     */
    private static void delete(Store store, String mailbox, String id) throws JSONException, Refusal {
        JSONObject message = message(store, mailbox, id);
        JSONObject deleted = folder(store, mailbox, "deleteditems");
        if (deleted.getString("id").equals(message.getString("folderId"))) {
            take(store, "o365Messages", "id", id);
        } else {
            message.put("folderId", deleted.getString("id"));
        }
    }

    private static JSONObject attachments(JSONObject message) throws JSONException {
        JSONArray value = new JSONArray();
        JSONArray all = message.optJSONArray("attachments");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject attachment = all.getJSONObject(i);
            String bytes = attachment.optString("contentBytes");
            value.put(new JSONObject()
                    .put("@odata.type", "#microsoft.graph.fileAttachment")
                    .put("id", attachment.optString("id"))
                    .put("name", attachment.optString("name"))
                    .put("contentType", attachment.optString("contentType", "application/octet-stream"))
                    .put("size", Base64.getDecoder().decode(bytes).length)
                    .put("isInline", attachment.optBoolean("isInline"))
                    .put("contentId", attachment.has("contentId") ? attachment.getString("contentId") : JSONObject.NULL)
                    .put("contentBytes", bytes));
        }
        return new JSONObject().put("value", value);
    }

    /**
     * reply: to the sender; replyAll: to the sender and the other recipients, copying the
     * original's copy list; forward: to the toRecipients given, with the original's files (as in
     * Graph, reply and replyAll take no toRecipients). The comment comes first, then the original,
     * whose inline images go along.
     */
    private static void respond(Store store, String mailbox, JSONObject original, String kind, JSONObject request)
            throws JSONException, Refusal {
        JSONObject me = store.find("o365Mailboxes", "address", mailbox);
        JSONArray to = "forward".equals(kind) ? fromGraph(request.optJSONArray("toRecipients")) : new JSONArray();
        JSONArray cc = new JSONArray();
        JSONArray attachments = new JSONArray();
        JSONArray files = original.optJSONArray("attachments");
        for (int i = 0; files != null && i < files.length(); i++) {
            if ("forward".equals(kind) || files.getJSONObject(i).optBoolean("isInline")) {
                attachments.put(new JSONObject(files.getJSONObject(i).toString()));
            }
        }
        if (!"forward".equals(kind)) {
            to.put(original.getJSONObject("from"));
            if ("replyAll".equals(kind)) {
                addOthers(to, original.optJSONArray("toRecipients"), mailbox);
                addOthers(cc, original.optJSONArray("ccRecipients"), mailbox);
            }
        }
        if (to.length() == 0) {
            throw new Refusal(400, graphError("ErrorInvalidRecipients", "At least one recipient is required."));
        }
        String body = "<p>" + escape(request.optString("comment")).replace("\n", "<br>") + "</p><hr>"
                + "<p><b>De:</b> " + escape(original.getJSONObject("from").optString("name")) + "<br><b>Asunto:</b> "
                + escape(original.optString("subject")) + "</p>" + original.optString("body");
        JSONObject message = new JSONObject()
                .put("subject", ("forward".equals(kind) ? "RV: " : "RE: ") + original.optString("subject"))
                .put("body", body)
                .put("from", new JSONObject().put("name", me.optString("name")).put("address", mailbox))
                .put("toRecipients", to)
                .put("ccRecipients", cc)
                .put("bccRecipients", new JSONArray())
                .put("attachments", attachments);
        deliver(store, mailbox, message, true);
    }

    /**
     * {"message": {subject, body {contentType, content}, to/cc/bccRecipients, attachments},
     * "saveToSentItems"}; a text body is kept as HTML, as Graph returns it.
     */
    private static void sendMail(Store store, String mailbox, JSONObject request) throws JSONException, Refusal {
        JSONObject me = store.find("o365Mailboxes", "address", mailbox);
        JSONObject sent = request.getJSONObject("message");
        JSONObject body = sent.optJSONObject("body");
        String content = body == null ? "" : body.optString("content");
        if (body == null || !"html".equalsIgnoreCase(body.optString("contentType"))) {
            content = "<p>" + escape(content).replace("\n", "<br>") + "</p>";
        }
        JSONArray attachments = new JSONArray();
        JSONArray files = sent.optJSONArray("attachments");
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            attachments.put(new JSONObject()
                    .put("id", newId("AAMkAtt"))
                    .put("name", file.optString("name"))
                    .put("contentType", file.optString("contentType", "application/octet-stream"))
                    .put("isInline", false)
                    .put("contentBytes", file.optString("contentBytes")));
        }
        JSONObject message = new JSONObject()
                .put("subject", sent.optString("subject"))
                .put("body", content)
                .put("from", new JSONObject().put("name", me.optString("name")).put("address", mailbox))
                .put("toRecipients", fromGraph(sent.optJSONArray("toRecipients")))
                .put("ccRecipients", fromGraph(sent.optJSONArray("ccRecipients")))
                .put("bccRecipients", fromGraph(sent.optJSONArray("bccRecipients")))
                .put("attachments", attachments);
        if (message.getJSONArray("toRecipients").length() + message.getJSONArray("ccRecipients").length()
                + message.getJSONArray("bccRecipients").length() == 0) {
            throw new Refusal(400, graphError("ErrorInvalidRecipients", "At least one recipient is required."));
        }
        deliver(store, mailbox, message, request.optBoolean("saveToSentItems", true));
    }

    /**
     * A copy in the sender's Sent Items (when kept) and an unread one in the Inbox of each
     * recipient that has a mailbox here. Every address must be well formed.
     */
    private static void deliver(Store store, String mailbox, JSONObject message, boolean keepSent) throws JSONException, Refusal {
        List<String> recipients = new ArrayList<>();
        for (String list : new String[]{"toRecipients", "ccRecipients", "bccRecipients"}) {
            JSONArray addresses = message.getJSONArray(list);
            for (int i = 0; i < addresses.length(); i++) {
                String address = addresses.getJSONObject(i).optString("address");
                if (!address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    throw new Refusal(400, graphError("ErrorInvalidRecipients", "The recipient " + address + " is not valid."));
                }
                if (!recipients.contains(address)) {
                    recipients.add(address);
                }
            }
        }
        String now = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        message.put("receivedDateTime", now);
        if (keepSent) {
            store.list("o365Messages").put(copy(message, mailbox, folder(store, mailbox, "sentitems").getString("id"), true));
        }
        for (String address : recipients) {
            if (store.find("o365Mailboxes", "address", address) != null) {
                store.list("o365Messages").put(copy(message, address, folder(store, address, "inbox").getString("id"), false));
            }
        }
    }

    private static JSONObject copy(JSONObject message, String mailbox, String folderId, boolean read) throws JSONException {
        return new JSONObject(message.toString())
                .put("id", newId("AAMk"))
                .put("mailbox", mailbox)
                .put("folderId", folderId)
                .put("isRead", read);
    }

    private static void addOthers(JSONArray into, JSONArray recipients, String mailbox) throws JSONException {
        for (int i = 0; recipients != null && i < recipients.length(); i++) {
            if (!mailbox.equalsIgnoreCase(recipients.getJSONObject(i).optString("address"))) {
                into.put(new JSONObject(recipients.getJSONObject(i).toString()));
            }
        }
    }

    /**
     * A folder of the mailbox by id or by its well-known name ("Inbox", "sentitems", ...).
     */
    private static JSONObject folder(Store store, String mailbox, String name) throws JSONException, Refusal {
        JSONArray all = store.list("o365Folders");
        for (int i = 0; i < all.length(); i++) {
            JSONObject folder = all.getJSONObject(i);
            if (mailbox.equals(folder.getString("mailbox"))
                    && (name.equals(folder.getString("id")) || name.equalsIgnoreCase(folder.optString("wellKnownName")))) {
                return folder;
            }
        }
        throw new Refusal(404, graphError("ErrorItemNotFound", "The folder " + name + " was not found."));
    }

    private static JSONObject message(Store store, String mailbox, String id) throws JSONException, Refusal {
        JSONObject message = store.find("o365Messages", "id", id);
        if (message == null || !mailbox.equals(message.getString("mailbox"))) {
            throw new Refusal(404, graphError("ErrorItemNotFound", "The specified object was not found in the store."));
        }
        return message;
    }

    private static List<JSONObject> messagesOf(Store store, String mailbox, String folderId) throws JSONException {
        List<JSONObject> messages = new ArrayList<>();
        JSONArray all = store.list("o365Messages");
        for (int i = 0; i < all.length(); i++) {
            JSONObject message = all.getJSONObject(i);
            if (mailbox.equals(message.getString("mailbox")) && folderId.equals(message.getString("folderId"))) {
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * A stored message in Graph's shape. hasAttachments counts the files, not the inline images.
     */
    private static JSONObject graphMessage(JSONObject message) throws JSONException {
        boolean files = false;
        JSONArray attachments = message.optJSONArray("attachments");
        for (int i = 0; attachments != null && i < attachments.length(); i++) {
            files |= !attachments.getJSONObject(i).optBoolean("isInline");
        }
        String body = message.optString("body");
        String preview = body.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        JSONObject from = new JSONObject().put("emailAddress", message.getJSONObject("from"));
        // The body is always returned as HTML, because request headers other than Authorization
        // and Host are not read. Graph returns plain text when the request sends Prefer:
        // outlook.body-content-type="text".
        return new JSONObject()
                .put("id", message.getString("id"))
                .put("receivedDateTime", message.optString("receivedDateTime"))
                .put("hasAttachments", files)
                .put("subject", message.optString("subject"))
                .put("bodyPreview", preview.length() > 255 ? preview.substring(0, 255) : preview)
                .put("isRead", message.optBoolean("isRead"))
                .put("parentFolderId", message.getString("folderId"))
                .put("body", new JSONObject().put("contentType", "html").put("content", body))
                .put("from", from)
                .put("sender", from)
                .put("toRecipients", toGraph(message.optJSONArray("toRecipients")))
                .put("ccRecipients", toGraph(message.optJSONArray("ccRecipients")))
                .put("bccRecipients", toGraph(message.optJSONArray("bccRecipients")));
    }

    /**
     * [{name, address}] as [{"emailAddress": {name, address}}].
     */
    private static JSONArray toGraph(JSONArray recipients) throws JSONException {
        JSONArray graph = new JSONArray();
        for (int i = 0; recipients != null && i < recipients.length(); i++) {
            graph.put(new JSONObject().put("emailAddress", recipients.getJSONObject(i)));
        }
        return graph;
    }

    private static JSONArray fromGraph(JSONArray recipients) throws JSONException {
        JSONArray plain = new JSONArray();
        for (int i = 0; recipients != null && i < recipients.length(); i++) {
            JSONObject address = recipients.getJSONObject(i).getJSONObject("emailAddress");
            plain.put(new JSONObject().put("name", address.optString("name", address.optString("address")))
                    .put("address", address.optString("address")));
        }
        return plain;
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Removes and returns the first entry of a list whose field has that value, or null.
     */
    private static JSONObject take(Store store, String list, String field, String value) throws JSONException {
        JSONArray all = store.list(list);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString(field).equals(value)) {
                return (JSONObject) all.remove(i);
            }
        }
        return null;
    }

    private static int number(Map<String, String> query, String name, int defaultValue) {
        try {
            return query.containsKey(name) ? Integer.parseInt(query.get(name)) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static String newId(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JSONObject graphError(String code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject oauthError(String error, String description) {
        try {
            return new JSONObject().put("error", error).put("error_description", description);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, int code, JSONObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendEmpty(HttpExchange exchange, int code) throws IOException {
        exchange.sendResponseHeaders(code, -1);
        exchange.close();
    }
}

/*
 * Part of the backend stand-in (see BackendStandIn): messages between entrepreneurs. A
 * conversation joins two users and holds their messages; the inbox shows one row per
 * conversation, named by the partner.
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class EntrepreneurMessageHandlers {

    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    private EntrepreneurMessageHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("entreprenuarMessageListUserClient", EntrepreneurMessageHandlers::inbox);
        handlers.put("entreprenuarMessageConversationClient", EntrepreneurMessageHandlers::conversation);
        handlers.put("entreprenuarMessageReplyClient", EntrepreneurMessageHandlers::reply);
        handlers.put("entreprenurMessageNewClient", EntrepreneurMessageHandlers::newMessage);
        handlers.put("particiantGetEntreprenuerListClient", EntrepreneurMessageHandlers::recipients);
        handlers.put("getConversationIdBySenderAndRecipentEntrepreneur", EntrepreneurMessageHandlers::conversationId);
    }

    /**
     * The caller's conversations, latest first, at most numMax: the partner, the last message
     * and its date.
     */
    private static JSONObject inbox(JSONObject params, Store store) throws JSONException {
        JSONObject user = store.user(params);
        if (user == null) {
            return new JSONObject().put("messageListResponse", new JSONObject().put("status", "failed")
                    .put("message", "Usuario no encontrado").put("list", new JSONArray()));
        }
        String userId = user.optString("userId");
        List<JSONObject> conversations = new ArrayList<>();
        JSONArray all = store.list("entrepreneurConversations");
        for (int i = 0; i < all.length(); i++) {
            JSONObject conversation = all.getJSONObject(i);
            if (isMember(conversation, userId) && conversation.getJSONArray("messages").length() > 0) {
                conversations.add(conversation);
            }
        }
        conversations.sort((a, b) -> last(b).optString("date").compareTo(last(a).optString("date")));
        int max = parseInt(EntrepreneurHandlers.param(params, "numMax"), 20);
        JSONArray list = new JSONArray();
        for (JSONObject conversation : conversations.subList(0, Math.min(max, conversations.size()))) {
            JSONObject partner = store.find("users", "userId", partnerOf(conversation, userId));
            JSONObject profile = partner == null ? null : EntrepreneurHandlers.profile(store, partner.optString("userId"));
            String image = profile == null || profile.optString("imgUrl").isEmpty() ? "noImage.png" : profile.optString("imgUrl");
            JSONObject message = last(conversation);
            list.put(new JSONObject()
                    .put("user_id_from", partnerOf(conversation, userId))
                    .put("user_name_from", partner == null ? "" : partner.optString("name"))
                    .put("message_text", message.optString("text"))
                    .put("message_date", shown(message.optString("date")))
                    .put("type", conversation.optString("messageSource"))
                    .put("typeName", profile == null ? "" : profile.optString("startupName"))
                    .put("imgUrl", image));
        }
        return new JSONObject().put("messageListResponse", new JSONObject().put("status", "success").put("list", list));
    }

    /**
     * The messages of one conversation, oldest first; the partner's on the left.
     */
    private static JSONObject conversation(JSONObject params, Store store) throws JSONException {
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok("conversationResponse", "Usuario no encontrado");
        }
        String userId = user.optString("userId");
        JSONObject conversation = find(store, userId, params);
        JSONArray list = new JSONArray();
        if (conversation != null) {
            JSONArray messages = conversation.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                list.put(new JSONObject()
                        .put("messageDisplayBreak", message.optString("text"))
                        .put("message_text", message.optString("text"))
                        .put("message_date", shown(message.optString("date")))
                        .put("cell_id", userId.equals(message.optString("from")) ? "userCell" : "partnerCell"));
            }
        }
        return new JSONObject().put("conversationResponse", new JSONObject().put("status", "success").put("list", list));
    }

    private static JSONObject reply(JSONObject params, Store store) throws JSONException {
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok("replyResponse", "Usuario no encontrado");
        }
        String text = EntrepreneurHandlers.param(params, "messageText").trim();
        if (text.isEmpty()) {
            return Answers.nok("replyResponse", "El mensaje está vacío");
        }
        JSONObject conversation = find(store, user.optString("userId"), params);
        if (conversation == null) {
            return Answers.nok("replyResponse", "Conversación no encontrada");
        }
        add(conversation, user.optString("userId"), text);
        return new JSONObject().put("replyResponse", new JSONObject().put("status", "success"));
    }

    /**
     * Sends the text to every recipient (by username, else by user id), in the conversation the
     * two already have or a new one; answers the last conversation's id.
     */
    private static JSONObject newMessage(JSONObject params, Store store) throws JSONException {
        JSONObject user = store.user(params);
        if (user == null) {
            return Answers.nok("newMessageResponse", "Usuario no encontrado");
        }
        String text = EntrepreneurHandlers.param(params, "messageText").trim();
        JSONObject recipients = params.optJSONObject("messageRecipients");
        JSONArray to = recipients == null ? null : recipients.optJSONArray("messageTo");
        if (text.isEmpty()) {
            return Answers.nok("newMessageResponse", "El mensaje está vacío");
        }
        if (to == null || to.length() == 0) {
            return Answers.nok("newMessageResponse", "Debe elegir al menos un destinatario");
        }
        String userId = user.optString("userId");
        List<JSONObject> partners = new ArrayList<>();
        for (int i = 0; i < to.length(); i++) {
            JSONObject roster = to.getJSONObject(i);
            JSONObject partner = resolve(store, roster.optString("roster_username"));
            if (partner == null) {
                partner = resolve(store, roster.optString("roster_id"));
            }
            if (partner == null || partner.optString("userId").equals(userId)) {
                return Answers.nok("newMessageResponse", "Destinatario no válido: " + roster.optString("roster_name"));
            }
            partners.add(partner);
        }
        String conversationId = "";
        for (JSONObject partner : partners) {
            JSONObject conversation = between(store, userId, partner.optString("userId"));
            if (conversation == null) {
                conversation = new JSONObject()
                        .put("conversationId", nextId(store.list("entrepreneurConversations"), "conversationId", "ec-"))
                        .put("members", new JSONArray().put(userId).put(partner.optString("userId")))
                        .put("messageSource", EntrepreneurHandlers.param(params, "messageSource"))
                        .put("messages", new JSONArray());
                store.list("entrepreneurConversations").put(conversation);
            }
            add(conversation, userId, text);
            conversationId = conversation.optString("conversationId");
        }
        return Answers.ok("newMessageResponse", new JSONObject().put("conversationID", conversationId));
    }

    /**
     * The registered entrepreneurs one can write to.
     */
    private static JSONObject recipients(JSONObject params, Store store) throws JSONException {
        if (store.user(params) == null) {
            return Answers.nok("recipentResponse", "Usuario no encontrado");
        }
        JSONArray list = new JSONArray();
        JSONArray profiles = store.list("entrepreneurProfiles");
        for (int i = 0; i < profiles.length(); i++) {
            JSONObject profile = profiles.getJSONObject(i);
            JSONObject user = store.find("users", "userId", profile.optString("userId"));
            if (user == null || !"1".equals(profile.optString("regStatus"))) {
                continue;
            }
            list.put(new JSONObject()
                    .put("userId", user.optString("userId"))
                    .put("fullName", user.optString("name"))
                    .put("userName", user.optString("username"))
                    .put("email", profile.optString("email", user.optString("email")))
                    .put("imageIconURL", profile.optString("imgUrl"))
                    .put("lastSeen", user.optString("lastSeen", "-"))
                    .put("profileName", profile.optString("startupName"))
                    .put("deltaSeconds", user.optString("deltaSeconds", "-1"))
                    .put("statusIcon", user.optString("statusIcon", "userInactive.png")));
        }
        return Answers.ok("recipentResponse", new JSONObject().put("list", list));
    }

    /**
     * The conversation of sender (userNC) and recipent (username): OK with its id, NOK when they
     * have none yet, ERR when either is unknown.
     */
    private static JSONObject conversationId(JSONObject params, Store store) throws JSONException {
        String root = "getConversationIdBySenderAndRecipentResponse";
        JSONObject sender = store.find("users", "userNC", EntrepreneurHandlers.param(params, "sender"));
        JSONObject recipient = resolve(store, EntrepreneurHandlers.param(params, "recipent"));
        if (sender == null || recipient == null) {
            return new JSONObject().put(root, new JSONObject().put("status", "ERR").put("message", "Usuario no encontrado"));
        }
        JSONObject conversation = between(store, sender.optString("userId"), recipient.optString("userId"));
        if (conversation == null) {
            return Answers.nok(root, "Aún no hay una conversación");
        }
        return Answers.ok(root, new JSONObject().put("conversationID", conversation.optString("conversationId")));
    }

    /**
     * The caller's conversation named by conversationId, else the one with the user named by
     * partnerId (the inbox passes the partner's id as both).
     */
    private static JSONObject find(Store store, String userId, JSONObject params) throws JSONException {
        JSONObject conversation = store.find("entrepreneurConversations", "conversationId",
                EntrepreneurHandlers.param(params, "conversationId"));
        if (conversation != null && isMember(conversation, userId)) {
            return conversation;
        }
        JSONObject partner = resolve(store, EntrepreneurHandlers.param(params, "partnerId"));
        return partner == null ? null : between(store, userId, partner.optString("userId"));
    }

    private static JSONObject between(Store store, String userId, String partnerId) throws JSONException {
        JSONArray all = store.list("entrepreneurConversations");
        for (int i = 0; i < all.length(); i++) {
            JSONObject conversation = all.getJSONObject(i);
            if (isMember(conversation, userId) && isMember(conversation, partnerId) && !userId.equals(partnerId)) {
                return conversation;
            }
        }
        return null;
    }

    /**
     * A user named by username or by user id.
     */
    private static JSONObject resolve(Store store, String name) throws JSONException {
        if (name.isEmpty()) {
            return null;
        }
        JSONObject user = store.find("users", "username", name);
        return user != null ? user : store.find("users", "userId", name);
    }

    private static boolean isMember(JSONObject conversation, String userId) throws JSONException {
        JSONArray members = conversation.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getString(i).equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private static String partnerOf(JSONObject conversation, String userId) throws JSONException {
        JSONArray members = conversation.getJSONArray("members");
        return members.getString(0).equals(userId) ? members.getString(1) : members.getString(0);
    }

    private static JSONObject last(JSONObject conversation) {
        JSONArray messages = conversation.optJSONArray("messages");
        return messages == null || messages.length() == 0 ? new JSONObject() : messages.optJSONObject(messages.length() - 1);
    }

    private static void add(JSONObject conversation, String from, String text) throws JSONException {
        conversation.getJSONArray("messages").put(new JSONObject().put("from", from).put("text", text)
                .put("date", EntrepreneurHandlers.now()));
    }

    /**
     * The stored "yyyy-MM-dd HH:mm:ss" as dd/MM/yyyy HH:mm.
     */
    private static String shown(String date) {
        try {
            return LocalDateTime.parse(date, EntrepreneurHandlers.SERVER_TIME).format(SHOWN);
        } catch (RuntimeException e) {
            return date;
        }
    }

    /**
     * prefix plus the next number after the highest one used in the list's field.
     */
    static String nextId(JSONArray list, String field, String prefix) {
        int max = 0;
        for (int i = 0; i < list.length(); i++) {
            String id = list.optJSONObject(i) == null ? "" : list.optJSONObject(i).optString(field);
            if (id.startsWith(prefix)) {
                max = Math.max(max, parseInt(id.substring(prefix.length()), 0));
            }
        }
        return prefix + (max + 1);
    }

    static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}

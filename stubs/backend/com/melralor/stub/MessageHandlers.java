/*
 * Part of the backend stand-in (see BackendStandIn): messages between users. The conversation
 * list (all of the caller's, or those with the members of one course), one conversation, a reply,
 * a new message to chosen recipients, and the id of a conversation with a coordinator (seed:
 * stubs/seed/messages.json).
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MessageHandlers {

    private MessageHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("msgListUserClientV3", (params, store) -> conversations(params, store, false));
        handlers.put("msgListCourseClientV2", (params, store) -> conversations(params, store, true));
        handlers.put("msgConversationClientV3", MessageHandlers::conversation);
        handlers.put("msgReplyClientV3", MessageHandlers::reply);
        handlers.put("msgNewClientV3", MessageHandlers::create);
        handlers.put("getConversationIdBySenderAndRecipent", MessageHandlers::conversationId);
    }

    /**
     * One row per partner the caller has written with, newest first, with the last message. For a
     * course, only partners who are members of it.
     */
    private static JSONObject conversations(JSONObject params, Store store, boolean byCourse) throws JSONException {
        String root = "messageListResponse";
        JSONObject user = store.user(params);
        if (user == null) {
            return failed(root, "Usuario no encontrado");
        }
        String userId = user.optString("userId");
        JSONObject course = null;
        if (byCourse) {
            course = CourseHandlers.course(params, store);
            if (course == null || !CourseHandlers.isMember(course, userId)) {
                return failed(root, "No perteneces a este curso");
            }
        }
        Map<String, JSONObject> last = new LinkedHashMap<>();
        for (JSONObject message : sorted(store)) {
            String partner = partner(message, userId);
            if (partner != null && (course == null || CourseHandlers.isMember(course, partner))) {
                last.put(partner, message);
            }
        }
        List<Map.Entry<String, JSONObject>> rows = new ArrayList<>(last.entrySet());
        rows.sort(Comparator.comparing((Map.Entry<String, JSONObject> e) -> e.getValue().optString("date")).reversed());
        JSONArray list = new JSONArray();
        int max = params.optInt("numMax", 20);
        for (Map.Entry<String, JSONObject> row : rows.subList(0, Math.min(max, rows.size()))) {
            JSONObject partner = store.find("users", "userId", row.getKey());
            list.put(new JSONObject()
                    .put("user_id_from", row.getKey())
                    .put("user_name_from", partner == null ? row.getKey() : partner.optString("name"))
                    .put("message_text", row.getValue().optString("text"))
                    .put("message_date", CourseHandlers.display(row.getValue().optString("date")))
                    .put("type", params.optString("messageSource", "MOODLE")));
        }
        return new JSONObject().put(root, new JSONObject().put("status", "success").put("list", list));
    }

    /**
     * The messages between the caller and the partner, oldest first; the partner's are
     * "partnerCell".
     */
    private static JSONObject conversation(JSONObject params, Store store) throws JSONException {
        String root = "conversationResponse";
        JSONObject user = store.user(params);
        JSONObject partner = partner(params, store);
        if (user == null || partner == null) {
            return Answers.nok(root, "Conversación no encontrada");
        }
        String userId = user.optString("userId");
        JSONArray list = new JSONArray();
        for (JSONObject message : sorted(store)) {
            if (partner.optString("userId").equals(partner(message, userId))) {
                boolean fromPartner = message.optString("fromId").equals(partner.optString("userId"));
                list.put(new JSONObject()
                        .put("messageDisplayBreak", message.optString("text"))
                        .put("message_text", message.optString("text"))
                        .put("message_date", CourseHandlers.display(message.optString("date")))
                        .put("cell_id", fromPartner ? "partnerCell" : "userCell"));
            }
        }
        return new JSONObject().put(root, new JSONObject().put("status", "success").put("list", list));
    }

    private static JSONObject reply(JSONObject params, Store store) throws JSONException {
        String root = "replyResponse";
        JSONObject user = store.user(params);
        JSONObject partner = partner(params, store);
        String text = params.optString("messageText").trim();
        if (user == null || partner == null) {
            return Answers.nok(root, "Conversación no encontrada");
        }
        if (text.isEmpty()) {
            return Answers.nok(root, "El mensaje está vacío");
        }
        add(store, user, partner, text);
        return new JSONObject().put(root, new JSONObject().put("status", "success"));
    }

    /**
     * Sends the text to every recipient of messageRecipients.messageTo; each must be a user.
     */
    private static JSONObject create(JSONObject params, Store store) throws JSONException {
        String root = "newMessageResponse";
        JSONObject user = store.user(params);
        String text = params.optString("messageText").trim();
        JSONObject recipients = params.optJSONObject("messageRecipients");
        JSONArray to = recipients == null ? null : recipients.optJSONArray("messageTo");
        if (user == null) {
            return Answers.nok(root, "Usuario no encontrado");
        }
        if (text.isEmpty()) {
            return Answers.nok(root, "El mensaje está vacío");
        }
        if (to == null || to.length() == 0) {
            return Answers.nok(root, "Elige al menos un destinatario");
        }
        List<JSONObject> partners = new ArrayList<>();
        for (int i = 0; i < to.length(); i++) {
            JSONObject roster = to.getJSONObject(i);
            JSONObject partner = userByAnyId(store, roster.optString("roster_id"), roster.optString("roster_username"));
            if (partner == null) {
                return Answers.nok(root, "Destinatario no encontrado: " + roster.optString("roster_name"));
            }
            partners.add(partner);
        }
        for (JSONObject partner : partners) {
            add(store, user, partner, text);
        }
        return Answers.ok(root, new JSONObject().put("conversationID", partners.get(0).optString("userId")));
    }

    /**
     * OK with the coordinator's user id when sender and recipient (userNCs) have written before.
     */
    private static JSONObject conversationId(JSONObject params, Store store) throws JSONException {
        String root = "getConversationIdBySenderAndRecipentResponse";
        JSONObject sender = store.find("users", "userNC", params.optString("sender"));
        JSONObject recipient = store.find("users", "userNC", params.optString("recipent"));
        if (sender == null || recipient == null) {
            return Answers.nok(root, "Usuario no encontrado");
        }
        for (JSONObject message : sorted(store)) {
            if (recipient.optString("userId").equals(partner(message, sender.optString("userId")))) {
                return Answers.ok(root, new JSONObject().put("conversationID", recipient.optString("userId")));
            }
        }
        return Answers.nok(root, "Sin conversación");
    }

    private static void add(Store store, JSONObject from, JSONObject to, String text) throws JSONException {
        store.list("courseMessages").put(new JSONObject()
                .put("fromId", from.optString("userId"))
                .put("toId", to.optString("userId"))
                .put("date", CourseHandlers.now())
                .put("text", text));
    }

    /**
     * The other user of a message the user is part of, else null.
     */
    private static String partner(JSONObject message, String userId) {
        if (message.optString("fromId").equals(userId)) {
            return message.optString("toId");
        }
        if (message.optString("toId").equals(userId)) {
            return message.optString("fromId");
        }
        return null;
    }

    /**
     * The partner a conversation call names: partnerId (a user id), else recipent (a userNC).
     */
    private static JSONObject partner(JSONObject params, Store store) throws JSONException {
        JSONObject partner = userByAnyId(store, params.optString("partnerId"), params.optString("conversationId"));
        return partner != null ? partner : store.find("users", "userNC", params.optString("recipent"));
    }

    /**
     * The first of the values that names a user, by userId or by userNC.
     */
    private static JSONObject userByAnyId(Store store, String... ids) throws JSONException {
        for (String id : ids) {
            if (id == null || id.isEmpty()) {
                continue;
            }
            JSONObject user = store.find("users", "userId", id);
            if (user == null) {
                user = store.find("users", "userNC", id);
            }
            if (user != null) {
                return user;
            }
        }
        return null;
    }

    private static List<JSONObject> sorted(Store store) throws JSONException {
        List<JSONObject> messages = new ArrayList<>();
        JSONArray all = store.list("courseMessages");
        for (int i = 0; i < all.length(); i++) {
            messages.add(all.getJSONObject(i));
        }
        messages.sort(Comparator.comparing(m -> m.optString("date")));
        return messages;
    }

    /**
     * The list functions answer "failed" where the others answer "NOK".
     */
    private static JSONObject failed(String root, String message) throws JSONException {
        return new JSONObject().put(root, new JSONObject().put("status", "failed").put("message", message));
    }
}

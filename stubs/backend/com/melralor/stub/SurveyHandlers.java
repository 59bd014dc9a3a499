/*
 * Part of the backend stand-in (see BackendStandIn): the surveys. A survey (surveys) is addressed
 * to profiles (general) or to named users (userNCs: professor evaluations, self-evaluations,
 * director evaluations), one entry per subject and professor; its questions are in
 * surveyQuestions. Each user's answers are kept in surveyResponses with the server time (in
 * seconds) they were saved, so a client's sync is compared with what changed since its last one.
 */
package com.melralor.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class SurveyHandlers {

    private SurveyHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("surveyGetListClientV2", (params, store) -> list(params, store, "general"));
        handlers.put("surveyProfessorGetListClientV2", (params, store) -> list(params, store, "professor"));
        // Self-evaluations and director evaluations, told apart by surveyType.
        handlers.put("surveyDirectorGetListClientV2", (params, store) -> list(params, store, params.optString("surveyType")));
        handlers.put("surveyQuestionGetListClientV2", SurveyHandlers::questions);
        handlers.put("surveySyncQuestionsClientV2", SurveyHandlers::sync);
        handlers.put("sendSurveyClient", SurveyHandlers::send);
    }

    /**
     * The open surveys of that type addressed to the caller, with their state for them: pending,
     * answering (answers saved) or answered (sent). Answers {"surveyListClient": {"status": "OK",
     * "list": [...]}}.
     */
    private static JSONObject list(JSONObject params, Store store, String type) throws JSONException {
        String root = "surveyListClient";
        JSONObject user = store.find("users", "userNC", params.optString("userNC"));
        if (user == null) {
            return Answers.nok(root, "Usuario no encontrado");
        }
        if (!Arrays.asList("general", "professor", "autoevaluation", "director").contains(type)) {
            return Answers.nok(root, "Tipo de encuesta no válido");
        }
        JSONArray list = new JSONArray();
        JSONArray surveys = store.list("surveys");
        for (int i = 0; i < surveys.length(); i++) {
            JSONObject survey = surveys.getJSONObject(i);
            if (!type.equals(survey.optString("type")) || isClosed(survey) || !addressedTo(survey, user)) {
                continue;
            }
            JSONObject response = response(store, user, survey, false);
            String status = response == null ? "pending" : response.getString("status");
            list.put(new JSONObject()
                    .put("id", survey.getString("id"))
                    .put("name", survey.getString("name"))
                    .put("description", survey.optString("description"))
                    .put("questions", String.join(",", ids(questionsOf(store, survey))))
                    .put("url", survey.optString("url"))
                    .put("closeOn", "Hasta el " + survey.getString("closeOn"))
                    .put("subjectId", survey.optString("subjectId"))
                    .put("subjectName", survey.optString("subjectName"))
                    .put("subjectType", survey.optString("subjectType"))
                    .put("professorId", survey.optString("professorId"))
                    .put("professorName", survey.optString("professorName"))
                    .put("programCode", survey.optString("programCode"))
                    .put("programName", survey.optString("programName"))
                    .put("userStatus", status)
                    .put("statusDisplay", "answered".equals(status) ? "Respondida" : "answering".equals(status) ? "En curso" : "Pendiente"));
        }
        return Answers.ok(root, new JSONObject().put("list", list));
    }

    /**
     * The survey's questions with the caller's saved answers and which of them show, the index of
     * the first one still to answer and the server time. Answers {"questionClient": {"status":
     * "OK", "list": [...], "startIndex", "timestamp"}}.
     */
    private static JSONObject questions(JSONObject params, Store store) throws JSONException {
        String root = "questionClient";
        JSONObject user = store.find("users", "userNC", params.optString("userNC"));
        JSONObject survey = survey(store, params);
        if (user == null || survey == null || !addressedTo(survey, user)) {
            return Answers.nok(root, "Encuesta no encontrada");
        }
        JSONObject response = response(store, user, survey, false);
        JSONObject answers = response == null ? new JSONObject() : response.getJSONObject("answers");
        List<JSONObject> questions = questionsOf(store, survey);
        Map<String, Boolean> hidden = hidden(questions, answers);
        List<String> ids = ids(questions);
        JSONArray list = new JSONArray();
        int startIndex = -1;
        for (int i = 0; i < questions.size(); i++) {
            JSONObject question = questions.get(i);
            String id = question.getString("id");
            JSONObject saved = answers.optJSONObject(id);
            String answer = saved == null ? "" : saved.optString("answer");
            Set<String> selected = new HashSet<>(Arrays.asList(answer.split("\\|")));
            JSONArray options = new JSONArray();
            JSONArray names = question.optJSONArray("options");
            for (int j = 0; names != null && j < names.length(); j++) {
                options.put(new JSONObject()
                        .put("optionName", names.getString(j))
                        .put("optionSelected", String.valueOf(selected.contains(names.getString(j)))));
            }
            String dependsOn = question.optString("dependsOn", "");
            boolean hasDependents = false;
            for (JSONObject other : questions) {
                hasDependents |= id.equals(other.optString("dependsOn"));
            }
            if (startIndex < 0 && !hidden.get(id) && answer.isEmpty() && !"description".equals(question.optString("qtype"))) {
                startIndex = i;
            }
            list.put(new JSONObject()
                    .put("id", id)
                    .put("questionId", id)
                    .put("surveyId", survey.getString("id"))
                    .put("order", String.valueOf(question.optInt("order")))
                    .put("qtype", question.getString("qtype"))
                    .put("category", question.optString("category"))
                    .put("questionStatement", question.getString("questionStatement"))
                    .put("questionStatementDisplay", question.optString("questionStatementDisplay", "MelralorNull"))
                    .put("mandatory", question.optString("mandatory", "0"))
                    .put("hidden", String.valueOf(hidden.get(id)))
                    .put("hasDependency", String.valueOf(hasDependents))
                    .put("dependsOn", dependsOn.isEmpty() ? "null" : dependsOn)
                    .put("dependsComparator", question.optString("dependsComparator"))
                    .put("dependsValue", question.optString("dependsValue"))
                    .put("indexParent", String.valueOf(ids.indexOf(dependsOn)))
                    .put("options", options)
                    .put("answer", answer.isEmpty() ? "MelralorNull" : answer)
                    .put("answered", new JSONArray())
                    .put("sync", true)
                    .put("timestamp", String.valueOf(saved == null ? 0 : saved.optLong("timestamp"))));
        }
        return Answers.ok(root, new JSONObject()
                .put("list", list)
                .put("startIndex", String.valueOf(Math.max(startIndex, 0)))
                .put("timestamp", String.valueOf(now())));
    }

    /**
     * Keeps the caller's answers in step with the client's. timestamp is the server time of the
     * client's last sync; answers are the client's unsynced ones. Statuses: surveyClosed, and
     * surveyChanged when the survey was edited since (the answers are kept either way);
     * surveyUnsync when an answer sent was also changed here since, unless force is
     * FORCE_UPLOAD; syncToClient with the answers changed here since; else upToDate. Answers
     * {"syncClient": {"status", "timestampLastUpdate", ...}}.
     */
    private static JSONObject sync(JSONObject params, Store store) throws JSONException {
        String root = "syncClient";
        JSONObject user = store.find("users", "userNC", params.optString("userNC"));
        JSONObject survey = survey(store, params);
        if (user == null || survey == null || !addressedTo(survey, user)) {
            return Answers.nok(root, "Encuesta no encontrada");
        }
        long clientTimestamp = params.optLong("timestamp", 0);
        JSONObject body = new JSONObject().put("timestampLastUpdate", String.valueOf(now()));
        JSONObject response = response(store, user, survey, false);
        if (response != null && "answered".equals(response.getString("status"))) {
            return new JSONObject().put(root, body.put("status", "upToDate"));
        }
        if (isClosed(survey)) {
            return new JSONObject().put(root, body.put("status", "surveyClosed").put("message", "La encuesta ya cerró"));
        }
        List<JSONObject> uploads = uploads(params.optJSONArray("answers"));
        if (survey.optLong("updatedAt") > clientTimestamp) {
            save(store, user, survey, uploads, false);
            return new JSONObject().put(root, body.put("status", "surveyChanged"));
        }
        JSONObject newer = newerAnswers(response, clientTimestamp);
        boolean conflict = false;
        for (JSONObject upload : uploads) {
            JSONObject server = newer.optJSONObject(upload.getString("id"));
            conflict |= server != null && !server.optString("answer").equals(upload.getString("answer"));
            newer.remove(upload.getString("id"));
        }
        if (conflict && !"FORCE_UPLOAD".equals(params.optString("force"))) {
            return new JSONObject().put(root, body.put("status", "surveyUnsync")
                    .put("message", "Tus respuestas cambiaron en otro dispositivo. ¿Cuáles quieres conservar?"));
        }
        save(store, user, survey, uploads, false);
        if (newer.length() > 0) {
            return new JSONObject().put(root, body.put("status", "syncToClient").put("answers", newer));
        }
        return new JSONObject().put(root, body.put("status", "upToDate"));
    }

    /**
     * Sends the survey with all the client's answers: closed, changed and newer answers here are
     * told as in a sync (nothing is saved); every mandatory question that shows must have an
     * answer; then the survey counts as answered. Answers {"sendSurveyClient": {"status", ...}}.
     */
    private static JSONObject send(JSONObject params, Store store) throws JSONException {
        String root = "sendSurveyClient";
        JSONObject user = store.find("users", "userNC", params.optString("userNC"));
        JSONObject survey = survey(store, params);
        if (user == null || survey == null || !addressedTo(survey, user)) {
            return Answers.nok(root, "Encuesta no encontrada");
        }
        JSONObject response = response(store, user, survey, false);
        if (response != null && "answered".equals(response.getString("status"))) {
            return Answers.nok(root, "La encuesta ya fue enviada");
        }
        long clientTimestamp = params.optLong("timestamp", 0);
        JSONObject body = new JSONObject().put("timestampLastUpdate", String.valueOf(now()));
        if (isClosed(survey)) {
            return new JSONObject().put(root, body.put("status", "surveyClosed").put("message", "La encuesta ya cerró"));
        }
        if (survey.optLong("updatedAt") > clientTimestamp) {
            return new JSONObject().put(root, body.put("status", "surveyChanged"));
        }
        List<JSONObject> uploads = uploads(params.optJSONArray("answers"));
        JSONObject newer = newerAnswers(response, clientTimestamp);
        for (JSONObject upload : uploads) {
            JSONObject server = newer.optJSONObject(upload.getString("id"));
            if (server != null && server.optString("answer").equals(upload.getString("answer"))) {
                newer.remove(upload.getString("id"));
            }
        }
        if (newer.length() > 0) {
            return new JSONObject().put(root, body.put("status", "syncToClient").put("answers", newer));
        }
        JSONObject answers = new JSONObject(response == null ? "{}" : response.getJSONObject("answers").toString());
        for (JSONObject upload : uploads) {
            answers.put(upload.getString("id"), new JSONObject().put("answer", upload.getString("answer")));
        }
        List<JSONObject> questions = questionsOf(store, survey);
        Map<String, Boolean> hidden = hidden(questions, answers);
        for (JSONObject question : questions) {
            String id = question.getString("id");
            JSONObject answer = answers.optJSONObject(id);
            if ("1".equals(question.optString("mandatory")) && !hidden.get(id)
                    && (answer == null || answer.optString("answer").trim().isEmpty())) {
                return Answers.nok(root, "Falta responder: " + question.getString("questionStatement"));
            }
        }
        save(store, user, survey, uploads, true);
        return new JSONObject().put(root, body.put("status", "upToDate"));
    }

    /**
     * The survey entry with the call's surveyId, subjectId, professorId and programCode.
     */
    private static JSONObject survey(Store store, JSONObject params) throws JSONException {
        JSONArray surveys = store.list("surveys");
        for (int i = 0; i < surveys.length(); i++) {
            JSONObject survey = surveys.getJSONObject(i);
            if (survey.getString("id").equals(params.optString("surveyId"))
                    && survey.optString("subjectId").equals(params.optString("subjectId"))
                    && survey.optString("professorId").equals(params.optString("professorId"))
                    && survey.optString("programCode").equals(params.optString("programCode"))) {
                return survey;
            }
        }
        return null;
    }

    private static boolean addressedTo(JSONObject survey, JSONObject user) {
        JSONArray profiles = survey.optJSONArray("profiles");
        if (profiles != null) {
            return profiles.toString().contains("\"" + user.optString("profile") + "\"");
        }
        JSONArray userNCs = survey.optJSONArray("userNCs");
        return userNCs != null && userNCs.toString().contains("\"" + user.optString("userNC") + "\"");
    }

    /**
     * Closed after its closeOn day (dd-MM-yyyy).
     */
    private static boolean isClosed(JSONObject survey) throws JSONException {
        try {
            Date closeOn = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).parse(survey.getString("closeOn"));
            return new Date().getTime() >= closeOn.getTime() + 24L * 60 * 60 * 1000;
        } catch (ParseException e) {
            throw new JSONException("bad closeOn " + survey.getString("closeOn"));
        }
    }

    /**
     * The caller's answers to this survey entry; created (pending, no answers) when asked to.
     */
    private static JSONObject response(Store store, JSONObject user, JSONObject survey, boolean create) throws JSONException {
        JSONArray responses = store.list("surveyResponses");
        for (int i = 0; i < responses.length(); i++) {
            JSONObject response = responses.getJSONObject(i);
            if (response.getString("userNC").equals(user.getString("userNC"))
                    && response.getString("surveyId").equals(survey.getString("id"))
                    && response.getString("subjectId").equals(survey.optString("subjectId"))
                    && response.getString("professorId").equals(survey.optString("professorId"))
                    && response.getString("programCode").equals(survey.optString("programCode"))) {
                return response;
            }
        }
        if (!create) {
            return null;
        }
        JSONObject response = new JSONObject()
                .put("userNC", user.getString("userNC"))
                .put("surveyId", survey.getString("id"))
                .put("subjectId", survey.optString("subjectId"))
                .put("professorId", survey.optString("professorId"))
                .put("programCode", survey.optString("programCode"))
                .put("status", "pending")
                .put("answers", new JSONObject());
        responses.put(response);
        return response;
    }

    /**
     * Saves the answers with the server time; the survey becomes answering, or answered when sent.
     */
    private static void save(Store store, JSONObject user, JSONObject survey, List<JSONObject> uploads, boolean sent) throws JSONException {
        if (uploads.isEmpty() && !sent) {
            return;
        }
        JSONObject response = response(store, user, survey, true);
        long now = now();
        for (JSONObject upload : uploads) {
            response.getJSONObject("answers").put(upload.getString("id"), new JSONObject()
                    .put("answer", upload.getString("answer"))
                    .put("hidden", upload.optString("hidden", "false"))
                    .put("timestamp", now));
        }
        response.put("status", sent ? "answered" : "answering");
        if (sent) {
            response.put("sentAt", now);
        }
    }

    /**
     * The answers saved after the client's last sync, as {id: {answer, timestamp}}.
     */
    private static JSONObject newerAnswers(JSONObject response, long since) throws JSONException {
        JSONObject newer = new JSONObject();
        if (response == null) {
            return newer;
        }
        JSONObject answers = response.getJSONObject("answers");
        for (Iterator<String> it = answers.keys(); it.hasNext(); ) {
            String id = it.next();
            JSONObject answer = answers.getJSONObject(id);
            if (answer.optLong("timestamp") > since) {
                newer.put(id, new JSONObject()
                        .put("answer", answer.optString("answer").isEmpty() ? "null" : answer.optString("answer"))
                        .put("timestamp", String.valueOf(answer.optLong("timestamp"))));
            }
        }
        return newer;
    }

    /**
     * The client's answers: {id, answer, hidden}, "MelralorNull" meaning no answer.
     */
    private static List<JSONObject> uploads(JSONArray answers) throws JSONException {
        List<JSONObject> uploads = new ArrayList<>();
        for (int i = 0; answers != null && i < answers.length(); i++) {
            JSONObject answer = answers.getJSONObject(i);
            String text = answer.optString("answer");
            uploads.add(new JSONObject()
                    .put("id", answer.getString("id"))
                    .put("answer", "MelralorNull".equals(text) ? "" : text)
                    .put("hidden", answer.optString("hidden", "false")));
        }
        return uploads;
    }

    /**
     * The questions of the survey in their order.
     */
    private static List<JSONObject> questionsOf(Store store, JSONObject survey) throws JSONException {
        List<JSONObject> questions = new ArrayList<>();
        JSONArray all = store.list("surveyQuestions");
        for (int i = 0; i < all.length(); i++) {
            if (survey.getString("id").equals(all.getJSONObject(i).optString("surveyId"))) {
                questions.add(all.getJSONObject(i));
            }
        }
        questions.sort((a, b) -> Integer.compare(a.optInt("order"), b.optInt("order")));
        return questions;
    }

    private static List<String> ids(List<JSONObject> questions) throws JSONException {
        List<String> ids = new ArrayList<>();
        for (JSONObject question : questions) {
            ids.add(question.getString("id"));
        }
        return ids;
    }

    /**
     * Which questions are hidden, by the app's rule: a dependent question shows when its parent
     * shows, the parent's answer selects (=) or leaves out (!=) dependsValue, and a mandatory
     * parent has an answer. Parents come before their dependents.
     */
    private static Map<String, Boolean> hidden(List<JSONObject> questions, JSONObject answers) throws JSONException {
        Map<String, Boolean> hidden = new HashMap<>();
        Map<String, JSONObject> byId = new HashMap<>();
        for (JSONObject question : questions) {
            String id = question.getString("id");
            byId.put(id, question);
            String parentId = question.optString("dependsOn", "");
            if (parentId.isEmpty()) {
                hidden.put(id, false);
                continue;
            }
            JSONObject parent = byId.get(parentId);
            JSONObject parentAnswer = answers.optJSONObject(parentId);
            String answer = parentAnswer == null ? "" : parentAnswer.optString("answer");
            boolean selected = Arrays.asList(answer.split("\\|")).contains(question.optString("dependsValue"));
            boolean matches = "=".equals(question.optString("dependsComparator")) ? selected
                    : "!=".equals(question.optString("dependsComparator")) && !selected;
            boolean shows = parent != null && !hidden.get(parentId) && matches
                    && !("1".equals(parent.optString("mandatory")) && answer.trim().isEmpty());
            hidden.put(id, !shows);
        }
        return hidden;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}

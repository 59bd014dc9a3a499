/*
 * Part of the backend stand-in (see BackendStandIn): sign-in, the daily re-login, the profile
 * choice of a multiprofile user and the "how to log in" help.
 */
package com.melralor.stub;

import org.json.JSONObject;

import java.util.Map;

final class LoginHandlers {

    private LoginHandlers() {
    }

    static void register(Map<String, BackendStandIn.Handler> handlers) {
        handlers.put("authLoginClientV7", (params, store) -> {
            JSONObject user = signedIn(params, store);
            if (user == null) {
                return Answers.nok("loginResponse", "Usuario o contraseña incorrectos");
            }
            return Answers.ok("loginResponse", session(user));
        });
        // NOK (with statusCheck) when the stored credentials no longer sign in.
        handlers.put("authLoginLightClientV7", (params, store) -> {
            JSONObject user = signedIn(params, store);
            if (user == null) {
                return new JSONObject().put("loginResponse", new JSONObject().put("status", "NOK")
                        .put("statusCheck", "OK").put("message", "Tu sesión expiró"));
            }
            return Answers.ok("loginResponse", session(user));
        });
        handlers.put("authLoginMultiprofileClientV2", (params, store) -> {
            JSONObject user = signedIn(params, store);
            String profile = params.optString("profile");
            if (user == null || user.optJSONArray("profiles") == null || !user.getJSONArray("profiles").toString().contains("\"" + profile + "\"")) {
                return Answers.nok("loginMultiprofileResponse", "Perfil no disponible");
            }
            JSONObject answer = new JSONObject().put("userTokens", user.getJSONObject("userTokens"))
                    .put("carrerCode", params.optString("carrerCode"));
            return Answers.ok("loginMultiprofileResponse", answer);
        });
        handlers.put("authLoginHelpV2", (params, store) ->
                Answers.ok("helpResponse", new JSONObject(store.object("loginHelp").toString())));
    }

    private static JSONObject signedIn(JSONObject params, Store store) throws org.json.JSONException {
        JSONObject user = store.find("users", "username", params.optString("username"));
        return user != null && user.optString("password").equals(params.optString("password")) ? user : null;
    }

    /**
     * What the app stores on sign-in, from the user's record (the password stays here).
     */
    private static JSONObject session(JSONObject user) throws org.json.JSONException {
        JSONObject answer = new JSONObject(user.toString());
        answer.remove("password");
        answer.remove("profiles");
        answer.put("user_type", user.optString("userType"));
        answer.put("student_user_type", user.optString("userType"));
        answer.put("professor_user_type", user.optString("userType"));
        return answer;
    }
}

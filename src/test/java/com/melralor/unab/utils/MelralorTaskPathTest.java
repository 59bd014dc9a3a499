/*
 * Checks MelralorTask's round trip to the server. RecordingTask sends a call straight through
 * callMashup and records whether the answer came back on the response or the error callback. The
 * tests then compare what the server last received with what the task kept.
 */
package com.melralor.unab.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.melralor.unab.support.StandIn;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MelralorTaskPathTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** Records which callback the answer came to. */
    static class RecordingTask extends MelralorTask {
        String callback;
        Object body;

        RecordingTask() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public boolean executeTask(Action action, String functionName, HashMap<String, Object> parameters) {
            // The Action is ignored, so the tests can pass null and reach callMashup directly.
            return callMashup(functionName, parameters);
        }

        @Override
        public void mashupFinishedWithResponse(Object result) {
            callback = "response";
            try {
                // The parent's handling still runs so that the task's response field gets filled;
                // any exception it throws fails the test as an AssertionError.
                super.mashupFinishedWithResponse(result);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void mashupFinishedWithError(Object result) {
            callback = "error";
            // Does not call the parent, so the error body is kept exactly as received.
            body = result;
        }
    }

    @Test
    public void paramsAndTokenReachTheServerAndTheAnswerIsParsed() throws Exception {
        RecordingTask task = new RecordingTask();
        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", "minidash");
        // The query mixes quotes, an ampersand and accented letters; only the function name,
        // userId and the token are checked on the server's side.
        params.put("query", "año \"nuevo\" & más");
        task.executeTask(null, "newsGetNewsClientV2", params);
        StandIn.waitFor(() -> task.callback != null);

        assertEquals("response", task.callback);
        assertNotNull(task.response.getJSONObject("responseTidings").getJSONArray("news"));
        assertEquals("newsGetNewsClientV2", standIn.server.lastCall.get("function"));
        // The server records the parameters as one JSON string, so they are parsed back before
        // reading userId.
        JSONObject sent = new JSONObject(standIn.server.lastCall.get("params"));
        assertEquals("minidash", sent.getString("userId"));
        assertNotNull(standIn.server.lastCall.get("token"));
    }

    @Test
    public void errorBodyEndsInMashupFinishedWithError() throws Exception {
        RecordingTask task = new RecordingTask();
        task.executeTask(null, "noSuchFunction", new HashMap<>());
        StandIn.waitFor(() -> task.callback != null);

        assertEquals("error", task.callback);
        // On the error path the response field stays null, and the server's message arrives inside
        // an "error" object.
        assertNull(task.response);
        assertEquals("unknown function noSuchFunction",
                new JSONObject(task.body.toString()).getJSONObject("error").getString("message"));
    }
}

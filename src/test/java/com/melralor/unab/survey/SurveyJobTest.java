/*
 * Drives the survey screens end to end under Robolectric. Each test signs in through AppDriver,
 * opens a SurveyActivity from a dashboard button, and walks its list, description, question and
 * summary fragments by clicking views, then checks texts, counts and model state. Several tests
 * change the shared server store before or during a flow to exercise syncing, closing and refused
 * sends. Two waiting styles are used: idle() runs what a click posted to the main looper, while
 * StandIn.waitFor polls conditions that depend on loading finished elsewhere. The survey and
 * question models come from getInstance(), so they are emptied before every test.
 */
package com.melralor.unab.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melralor.unab.R;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;
import com.melralor.unab.survey.model.SurveyModel;
import com.melralor.unab.survey.model.SurveyOptionVO;
import com.melralor.unab.survey.model.SurveyQuestionModel;
import com.melralor.unab.survey.model.SurveyVO;

import com.melralor.stub.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SurveyJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * getInstance() hands back one shared model, so without this a survey list, question list or
     * timestamp loaded by one test would still be there in the next and change its counts and sync
     * decisions.
     */
    @Before
    public void clearModels() {
        SurveyModel.getInstance().removeModel();
        SurveyQuestionModel.getInstance().removeModel();
    }

    /**
     * Runs the tasks already queued on the main looper, such as a fragment transaction posted by a
     * click, so the next findViewById sees the new screen; conditions that need loading to finish
     * first are polled with StandIn.waitFor instead.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Tests compare the class of the fragment now in main_container to tell which of the list,
     * question or summary screens is showing.
     */
    private static Fragment shown(SurveyActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Signs in as the student and opens a survey list from the dashboard's button. */
    private static SurveyActivity fromStudentDashboard(int button) throws Exception {
        Activity home = AppDriver.show(AppDriver.signIn("a.perez", "clave123"));
        // The dashboard's buttons are pressed only once the general student list has arrived, so
        // the list they open is not empty.
        StandIn.waitFor(() -> !SurveyModel.getInstance().getSurveyList("dashStudent-general").isEmpty());
        home.findViewById(button).performClick();
        // The cast assumes the pressed button starts a SurveyActivity; any other activity makes it
        // throw ClassCastException.
        return (SurveyActivity) AppDriver.follow();
    }

    private static ListView surveyList(SurveyActivity activity) {
        return activity.findViewById(R.id.survey_list);
    }

    private static SurveyVO survey(SurveyActivity activity, String name) {
        ListView list = surveyList(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((SurveyVO) list.getAdapter().getItem(i)).getSurveyName())) {
                return (SurveyVO) list.getAdapter().getItem(i);
            }
        }
        return null;
    }

    /** Opens the description of the survey of that name. */
    private static void open(SurveyActivity activity, String name) {
        ListView list = surveyList(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((SurveyVO) list.getAdapter().getItem(i)).getSurveyName())) {
                // The loop keeps going after a match, so every row carrying that name gets a
                // click; with no match nothing is clicked and the caller fails later on a missing
                // view.
                shadowOf(list).performItemClick(i);
            }
        }
        // Commits the description fragment that the row click posted, so the caller can find
        // survey_beginbutton right away.
        idle();
    }

    /** Opens the survey of that name and presses its start button. */
    private static void start(SurveyActivity activity, String name) throws Exception {
        open(activity, name);
        activity.findViewById(R.id.survey_beginbutton).performClick();
        // Depending on what the app finds for the survey, starting opens either a question or the
        // summary, and the questions may have to load first, so this polls rather than idling
        // once.
        StandIn.waitFor(() -> shown(activity) instanceof SurveyQuestionFragment || shown(activity) instanceof SurveySummaryFragment);
    }

    private static void choose(SurveyActivity activity, String option) {
        ListView options = activity.findViewById(R.id.survey_question_options);
        Adapter adapter = options.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (option.equals(((SurveyOptionVO) adapter.getItem(i)).getOptionName())) {
                // Clicks the ListView itself with a null row view and the position as id, the same
                // call the summary test uses on its own list. It stops at the first option with
                // that name, and a missing option ends the test with a message naming it.
                options.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    private static void next(SurveyActivity activity) {
        activity.findViewById(R.id.survey_question_next).performClick();
        // Lets the fragment for the next question, the summary or the mandatory alert come up
        // before the caller checks it.
        idle();
    }

    @Test
    public void dashboardCountsTheUnreadSurveysAndOpensTheirList() throws Exception {
        Activity home = AppDriver.show(AppDriver.signIn("a.perez", "clave123"));
        // The badges fill in after loading, so the test polls until the total reads 4 and then
        // checks that it splits as 2 general plus 2 for professors.
        StandIn.waitFor(() -> "4".equals(text(home, R.id.dashs_badge_surveys)));
        assertEquals("2", text(home, R.id.dashs_badge_survey));
        assertEquals("2", text(home, R.id.dashs_badge_survey_professor));

        home.findViewById(R.id.dash_survey_professor_btn).performClick();
        SurveyActivity surveys = (SurveyActivity) AppDriver.follow();
        ListView list = surveyList(surveys);
        assertEquals(2, list.getAdapter().getCount());
        // populateItems makes the ListView build its child rows, so getChildAt(0) and
        // getChildAt(1) return views with their course text.
        shadowOf(list).populateItems();
        assertEquals("Cálculo I", ((TextView) list.getChildAt(0).findViewById(R.id.survey_list_course)).getText().toString());
        assertEquals("Física General", ((TextView) list.getChildAt(1).findViewById(R.id.survey_list_course)).getText().toString());
    }

    @Test
    public void answerEveryKindOfQuestionAndSend() throws Exception {
        SurveyActivity activity = fromStudentDashboard(R.id.dash_survey_btn);
        start(activity, "Satisfacción con los servicios");
        // The first screen only states something: next is pressed without choosing, and the
        // summary later leaves it out.
        assertEquals("Esta encuesta es anónima.", text(activity, R.id.survey_question_statement));
        next(activity);
        choose(activity, "Sí");
        next(activity);
        // Shown because of the "Sí" before.
        assertEquals("¿Cómo evalúas la atención de la biblioteca?", text(activity, R.id.survey_question_statement));
        choose(activity, "Buena");
        next(activity);
        // Both services are chosen on the same question; the summary joins them as "Casino,
        // Gimnasio" in the order they were picked.
        choose(activity, "Casino");
        choose(activity, "Gimnasio");
        next(activity);
        ((TextView) activity.findViewById(R.id.survey_question_answer)).setText("Más horario en el casino");
        next(activity);

        assertTrue(shown(activity) instanceof SurveySummaryFragment);
        assertEquals("100% respondido", text(activity, R.id.survey_summary_percentage));
        // After "Sí" the summary has four rows, 0 library use, 1 library rating, 2 services and 3
        // free text, so position 2 holds the two services.
        assertEquals("Casino, Gimnasio", summaryAnswer(activity, 2));
        activity.findViewById(R.id.survey_summary_send).performClick();

        // Sent: back on the list, which reloads it; the survey no longer counts as unread.
        StandIn.waitFor(() -> shown(activity) instanceof SurveyListFragment
                && SurveyModel.getInstance().getTotalUnread("dashStudent-general") == 1);
        // The sent survey is expected as the first row of the reloaded list, with its user status
        // now "answered".
        SurveyVO sent = (SurveyVO) surveyList(activity).getAdapter().getItem(0);
        assertEquals("answered", sent.getUserStatus());
    }

    private static String summaryAnswer(SurveyActivity activity, int position) {
        ListView list = activity.findViewById(R.id.survey_summary_list);
        // The row is built through the adapter with no view to reuse, so any position can be read
        // even when the ListView has laid out no rows.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.survey_summary_answer)).getText().toString();
    }

    @Test
    public void continueOpensTheFirstQuestionStillToAnswer() throws Exception {
        // Answered elsewhere: the first question, saved on the server.
        standIn.server.getStore().list("surveyResponses").put(new JSONObject()
                .put("userNC", "a.perez").put("surveyId", "S2").put("subjectId", "").put("professorId", "").put("programCode", "")
                .put("status", "answering")
                .put("answers", new JSONObject().put("q201", new JSONObject().put("answer", "Regular").put("timestamp", 1704067200L))));
        SurveyActivity activity = fromStudentDashboard(R.id.dash_survey_btn);
        open(activity, "Bienestar estudiantil");
        // A saved "answering" response already exists for S2, so the description's button reads
        // "Continuar" instead of offering a fresh start.
        assertEquals("Continuar", text(activity, R.id.survey_beginbutton));
        activity.findViewById(R.id.survey_beginbutton).performClick();
        StandIn.waitFor(() -> shown(activity) instanceof SurveyQuestionFragment);
        assertEquals("¿Qué apoyo te serviría?", text(activity, R.id.survey_question_statement));
    }

    /**
     * Starts the survey (its questions are then kept on the phone), goes back to its description,
     * lets the server's copy change and starts it again, which syncs with the server.
     */
    private SurveyActivity startAgainAfter(String name, ServerChange change) throws Exception {
        SurveyActivity activity = fromStudentDashboard(R.id.dash_survey_btn);
        start(activity, name);
        // Goes back from the question to the survey's description at once, so survey_beginbutton
        // is on screen again for the second start.
        activity.getSupportFragmentManager().popBackStackImmediate();
        // The change is made while holding the store's monitor, so any server code that also locks
        // the store sees it whole.
        synchronized (standIn.server.getStore()) {
            // Hands over the timestamp the phone keeps for S2, so the change can be stamped
            // phoneCopy + 1, one unit newer than the phone's copy.
            change.apply(standIn.server.getStore(), SurveyQuestionModel.getInstance().getTimestamp("S2"));
        }
        // Only clicks; each caller polls for the result it expects from the sync.
        activity.findViewById(R.id.survey_beginbutton).performClick();
        return activity;
    }

    /**
     * A local interface lets the lambdas throw the checked JSONException from JSONObject.put,
     * which Runnable does not allow.
     */
    private interface ServerChange {
        void apply(Store store, long phoneCopy) throws Exception;
    }

    @Test
    public void syncBringsAnswersGivenElsewhere() throws Exception {
        SurveyActivity activity = startAgainAfter("Bienestar estudiantil", (store, phoneCopy) ->
                store.list("surveyResponses").put(new JSONObject()
                        .put("userNC", "a.perez").put("surveyId", "S2").put("subjectId", "").put("professorId", "").put("programCode", "")
                        .put("status", "answering")
                        .put("answers", new JSONObject().put("q201", new JSONObject().put("answer", "Sobrecargado").put("timestamp", phoneCopy + 1)))));
        // The server's answer for q201 is stamped one past the phone's copy, so after syncing the
        // first question's answer reads "Sobrecargado".
        StandIn.waitFor(() -> "Sobrecargado".equals(SurveyQuestionModel.getInstance().getQuestionList("S2").get(0).getAnswer()));
        // The summary is opened from the options menu; idle commits its fragment before the row is
        // read.
        shadowOf(activity).clickMenuItem(R.id.menu_survey_summary);
        idle();
        assertEquals("Sobrecargado", summaryAnswer(activity, 0));
    }

    @Test
    public void syncOfAChangedSurveyDownloadsItsQuestionsAgain() throws Exception {
        SurveyActivity activity = startAgainAfter("Bienestar estudiantil", (store, phoneCopy) -> {
            // Raising updatedAt above the phone's timestamp makes S2 count as changed, so its
            // questions are downloaded again and the added q203 takes the count from 2 to 3.
            store.find("surveys", "id", "S2").put("updatedAt", phoneCopy + 1);
            store.list("surveyQuestions").put(new JSONObject().put("surveyId", "S2").put("id", "q203").put("order", 3)
                    .put("qtype", "text").put("mandatory", "0").put("questionStatement", "¿Participas en algún taller?"));
        });
        StandIn.waitFor(() -> SurveyQuestionModel.getInstance().getQuestionList("S2").size() == 3);
        shadowOf(activity).clickMenuItem(R.id.menu_survey_summary);
        idle();
        ListView summary = activity.findViewById(R.id.survey_summary_list);
        assertEquals(3, summary.getAdapter().getCount());
    }

    @Test
    public void syncOfAClosedSurveyLeavesItAndReloadsTheList() throws Exception {
        SurveyActivity activity = startAgainAfter("Bienestar estudiantil", (store, phoneCopy) ->
                store.find("surveys", "id", "S2").put("closeOn", "01-01-2020"));
        StandIn.waitFor(() -> shown(activity) instanceof SurveyListFragment && surveyList(activity).getAdapter().getCount() == 1);
        assertEquals("La encuesta ya cerró", ShadowToast.getTextOfLatestToast());
        assertEquals("Satisfacción con los servicios", ((SurveyVO) surveyList(activity).getAdapter().getItem(0)).getSurveyName());
    }

    @Test
    public void professorSelfAndDirectorListsAreToldApart() throws Exception {
        Activity home = AppDriver.show(AppDriver.signIn("c.rojas", "clave456"));
        // The director badge is polled because the counts arrive after loading; the
        // self-evaluation badge is then checked directly.
        StandIn.waitFor(() -> "1".equals(text(home, R.id.dashp_badge_survey_director)));
        assertEquals("1", text(home, R.id.dashp_badge_survey_auto));
        // Both among the dashboard's shown buttons (c.rojas is a director).
        assertTrue(home.findViewById(R.id.dash_survey_auto_btn).isShown() && home.findViewById(R.id.dash_survey_director_btn).isShown());

        home.findViewById(R.id.dash_survey_auto_btn).performClick();
        SurveyActivity auto = (SurveyActivity) AppDriver.follow();
        assertEquals("Autoevaluación docente", ((SurveyVO) surveyList(auto).getAdapter().getItem(0)).getSurveyName());
        home.findViewById(R.id.dash_survey_director_btn).performClick();
        SurveyActivity director = (SurveyActivity) AppDriver.follow();
        // The director list holds exactly one survey, which is not the self-evaluation shown first
        // in the other list.
        assertEquals(1, surveyList(director).getAdapter().getCount());
        assertEquals("Evaluación de la dirección de carrera", ((SurveyVO) surveyList(director).getAdapter().getItem(0)).getSurveyName());
    }

    @Test
    public void answersDecideWhichQuestionsShowAndMandatoryOnesAreAsked() throws Exception {
        SurveyActivity activity = fromStudentDashboard(R.id.dash_survey_btn);
        start(activity, "Satisfacción con los servicios");
        next(activity);
        // The first press passes the statement screen; the second finds the mandatory library
        // question unanswered, so an alert appears and the same question stays on screen.
        next(activity);
        assertEquals(activity.getString(R.string.survey_mandatory_question), alertMessage());
        assertEquals("¿Usaste la biblioteca este semestre?", text(activity, R.id.survey_question_statement));

        // "No": the library question is skipped, and the summary does not list it.
        choose(activity, "No");
        next(activity);
        assertEquals("¿Qué servicios usas?", text(activity, R.id.survey_question_statement));
        shadowOf(activity).clickMenuItem(R.id.menu_survey_summary);
        idle();
        // Three rows: library use, services and free text. The statement screen and the skipped
        // library rating are not listed.
        assertEquals(3, ((ListView) activity.findViewById(R.id.survey_summary_list)).getAdapter().getCount());
    }

    @Test
    public void anAnswerChangedJustBeforeTheSummaryMenuDecidesWhichQuestionsItLists() throws Exception {
        SurveyActivity activity = fromStudentDashboard(R.id.dash_survey_btn);
        start(activity, "Satisfacción con los servicios");
        next(activity);
        choose(activity, "Sí");
        next(activity);
        assertEquals("¿Cómo evalúas la atención de la biblioteca?", text(activity, R.id.survey_question_statement));

        // Back to the library question: "No" hides the next one, and the summary is opened at once.
        activity.findViewById(R.id.survey_question_previous).performClick();
        idle();
        choose(activity, "No");
        // The menu is used without pressing next, so the summary has to count the "No" just
        // chosen: 3 rows instead of the 4 that "Sí" gives.
        shadowOf(activity).clickMenuItem(R.id.menu_survey_summary);
        idle();
        assertEquals(3, ((ListView) activity.findViewById(R.id.survey_summary_list)).getAdapter().getCount());
    }

    @Test
    public void sendWithAMandatoryAnswerMissingIsRefusedAndAServerNokShowsItsMessage() throws Exception {
        SurveyActivity activity = fromStudentDashboard(R.id.dash_survey_btn);
        start(activity, "Bienestar estudiantil");
        shadowOf(activity).clickMenuItem(R.id.menu_survey_summary);
        idle();
        activity.findViewById(R.id.survey_summary_send).performClick();
        // S2's mandatory question has no answer yet, so sending is stopped with an alert before
        // anything reaches the server.
        assertEquals(activity.getString(R.string.survey_mandatory_missing), alertMessage());

        // Answered from the summary; meanwhile the survey was sent from another device.
        ((ListView) activity.findViewById(R.id.survey_summary_list)).performItemClick(null, 0, 0);
        idle();
        choose(activity, "Bien");
        shadowOf(activity).clickMenuItem(R.id.menu_survey_summary);
        idle();
        synchronized (standIn.server.getStore()) {
            // The server now holds an "answered" response for S2, so the next send gets refused
            // and its message is shown as a toast.
            standIn.server.getStore().list("surveyResponses").put(new JSONObject()
                    .put("userNC", "a.perez").put("surveyId", "S2").put("subjectId", "").put("professorId", "").put("programCode", "")
                    .put("status", "answered").put("answers", new JSONObject()));
        }
        activity.findViewById(R.id.survey_summary_send).performClick();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("La encuesta ya fue enviada", ShadowToast.getTextOfLatestToast());
    }

    private static String alertMessage() {
        android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown, so the assertion reports an unequal message
        // instead of throwing NullPointerException.
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }
}

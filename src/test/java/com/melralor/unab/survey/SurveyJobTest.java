package com.melralor.unab.survey;

import static org.junit.Assert.assertEquals;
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
import com.melralor.unab.survey.model.SurveyQuestionVO;
import com.melralor.unab.survey.model.SurveyVO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Before
    public void clearModels() {
        SurveyModel.getInstance().removeModel();
        SurveyQuestionModel.getInstance().removeModel();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Fragment shown(SurveyActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Signs in as the student and opens a survey list from the dashboard's button. */
    private static SurveyActivity fromStudentDashboard(int button) throws Exception {
        Activity home = AppDriver.show(AppDriver.signIn("a.perez", "clave123"));
        StandIn.waitFor(() -> !SurveyModel.getInstance().getSurveyList("dashStudent-general").isEmpty());
        home.findViewById(button).performClick();
        return (SurveyActivity) AppDriver.follow();
    }

    private static ListView surveyList(SurveyActivity activity) {
        return activity.findViewById(R.id.survey_list);
    }

    /** Opens the survey of that name and presses its start button. */
    private static void start(SurveyActivity activity, String name) throws Exception {
        ListView list = surveyList(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((SurveyVO) list.getAdapter().getItem(i)).getSurveyName())) {
                shadowOf(list).performItemClick(i);
            }
        }
        idle();
        activity.findViewById(R.id.survey_beginbutton).performClick();
        StandIn.waitFor(() -> shown(activity) instanceof SurveyQuestionFragment || shown(activity) instanceof SurveySummaryFragment);
    }

    private static void choose(SurveyActivity activity, String option) {
        ListView options = activity.findViewById(R.id.survey_question_options);
        Adapter adapter = options.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (option.equals(((SurveyOptionVO) adapter.getItem(i)).getOptionName())) {
                options.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    private static void next(SurveyActivity activity) {
        activity.findViewById(R.id.survey_question_next).performClick();
        idle();
    }

    @Test
    public void dashboardCountsTheUnreadSurveysAndOpensTheirList() throws Exception {
        Activity home = AppDriver.show(AppDriver.signIn("a.perez", "clave123"));
        StandIn.waitFor(() -> "4".equals(text(home, R.id.dashs_badge_surveys)));
        assertEquals("2", text(home, R.id.dashs_badge_survey));
        assertEquals("2", text(home, R.id.dashs_badge_survey_professor));

        home.findViewById(R.id.dash_survey_professor_btn).performClick();
        SurveyActivity surveys = (SurveyActivity) AppDriver.follow();
        ListView list = surveyList(surveys);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        assertEquals("Cálculo I", ((TextView) list.getChildAt(0).findViewById(R.id.survey_list_course)).getText().toString());
        assertEquals("Física General", ((TextView) list.getChildAt(1).findViewById(R.id.survey_list_course)).getText().toString());
    }

    @Test
    public void answerEveryKindOfQuestionAndSend() throws Exception {
        SurveyActivity activity = fromStudentDashboard(R.id.dash_survey_btn);
        start(activity, "Satisfacción con los servicios");
        assertEquals("Esta encuesta es anónima.", text(activity, R.id.survey_question_statement));
        next(activity);
        choose(activity, "Sí");
        next(activity);
        // Shown because of the "Sí" before.
        assertEquals("¿Cómo evalúas la atención de la biblioteca?", text(activity, R.id.survey_question_statement));
        choose(activity, "Buena");
        next(activity);
        choose(activity, "Casino");
        choose(activity, "Gimnasio");
        next(activity);
        ((TextView) activity.findViewById(R.id.survey_question_answer)).setText("Más horario en el casino");
        next(activity);

        SurveySummaryFragment summary = (SurveySummaryFragment) shown(activity);
        assertEquals("100% respondido", text(activity, R.id.survey_summary_percentage));
        assertEquals("Casino, Gimnasio", summaryAnswer(activity, 2));
        activity.findViewById(R.id.survey_summary_send).performClick();

        // Sent: back on the list, which reloads it; the survey no longer counts as unread.
        StandIn.waitFor(() -> shown(activity) instanceof SurveyListFragment
                && SurveyModel.getInstance().getTotalUnread("dashStudent-general") == 1);
        SurveyVO sent = (SurveyVO) surveyList(activity).getAdapter().getItem(0);
        assertEquals("answered", sent.getUserStatus());
    }

    private static String summaryAnswer(SurveyActivity activity, int position) {
        ListView list = activity.findViewById(R.id.survey_summary_list);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.survey_summary_answer)).getText().toString();
    }
}

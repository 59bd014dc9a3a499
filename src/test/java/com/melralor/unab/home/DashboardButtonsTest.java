/*
 * Checks, for a student, a professor and a coordinator account, that tapping each dashboard button
 * starts the activity expected for it. Each test lists button view-id names and activity short
 * class names in pairs, and buttons() turns them into an ordered map. assertOpens then grants the
 * camera permission, signs in, shows the home screen and taps the buttons in map order. After each
 * tap it compares the activity that tap started with the one listed. Clicks and checks alternate,
 * so every started activity is matched to the button just tapped.
 */
package com.melralor.unab.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every dashboard button opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardButtonsTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * Runs the whole check on one home screen, so every button is tapped on the same activity one
     * after another rather than each on a fresh sign-in.
     */
    private static void assertOpens(String username, String password, Map<String, String> buttons) throws Exception {
        // The grant comes before the home screen exists, so any button that checks the camera
        // permission finds it already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity home = AppDriver.show(AppDriver.signIn(username, password));
        for (Map.Entry<String, String> button : buttons.entrySet()) {
            // The id is resolved from its resource name at run time so the map can hold plain
            // strings; an unknown name gives 0, no view is found and the click below fails with an
            // exception.
            int id = home.getResources().getIdentifier(button.getKey(), "id", home.getPackageName());
            home.findViewById(id).performClick();
            // The button name is the assertion message, so a failure says which button opened the
            // wrong screen; short class names are relative to the app package, hence the leading
            // dots in the expected values.
            assertEquals(button.getKey(), button.getValue(), AppDriver.nextStarted().getComponent().getShortClassName());
        }
    }

    /**
     * Takes alternating id and screen names, e.g. ("a", ".A", "b", ".B") gives {a=.A, b=.B}; an
     * odd count throws ArrayIndexOutOfBoundsException at i + 1, and a repeated id keeps its first
     * position but the last screen.
     */
    private static Map<String, String> buttons(String... idsAndScreens) {
        Map<String, String> buttons = new LinkedHashMap<>();
        for (int i = 0; i < idsAndScreens.length; i += 2) {
            // LinkedHashMap keeps insertion order, which makes the tap order the order written in
            // the test.
            buttons.put(idsAndScreens[i], idsAndScreens[i + 1]);
        }
        return buttons;
    }

    @Test
    public void studentDashboard() throws Exception {
        // Both the course and the grades button expect CourseActivity; only the class is compared,
        // so what either passes to it is not checked here.
        assertOpens("a.perez", "clave123", buttons(
                "dash_msg_btn", ".message.MessageActivity",
                "dash_ann_btn", ".announcement.AnnouncementActivity",
                "dash_course_btn", ".course.CourseActivity",
                "dash_grades_btn", ".course.CourseActivity",
                "dash_historical_btn", ".historicalcourse.HistoricalCourseActivity",
                "dash_survey_btn", ".survey.SurveyActivity",
                "dash_survey_professor_btn", ".survey.SurveyActivity",
                "dash_news_btn", ".news.NewsActivity",
                "dash_events_btn", ".event.EventActivity",
                "dash_profile_btn", ".profile.ProfileActivity",
                "dash_notification_btn", ".notification.NotificationActivity",
                "dash_social_btn", ".social.SocialActivity",
                "dash_adjustments_btn", ".settings.SettingsActivity",
                "dash_program_summary_btn", ".programsummary.ProgramSummaryActivity",
                "dash_schedule_btn", ".schedule.ScheduleActivity",
                "dash_calender_btn", ".calendar.CalendarActivity",
                "dash_directory_btn", ".directory.DirectoryActivity",
                "dash_emergency_btn", ".emergencytelephone.EmergencyTelephoneActivity",
                "dash_campus_btn", ".campus.CampusActivity",
                "dash_qr_btn", ".qr.QrActivity",
                "dash_office_365_btn", ".office365.EmailActivity",
                "dash_entrepreneurship_btn", ".entrepreneurtimeline.TimelineActivity",
                "dash_finance_btn", ".finance.ui.activity.FinanceModeSelectionActivity"));
    }

    @Test
    public void professorDashboard() throws Exception {
        // The professor dashboard has three survey entries, all expected to open SurveyActivity,
        // and its settings button id differs from the student's adjustments id.
        assertOpens("c.rojas", "clave456", buttons(
                "dash_msg_btn", ".message.MessageActivity",
                "dash_ann_btn", ".announcement.AnnouncementActivity",
                "dash_course_btn", ".course.CourseActivity",
                "dash_grades_btn", ".course.CourseActivity",
                "dash_container_surveys_btn", ".survey.SurveyActivity",
                "dash_survey_auto_btn", ".survey.SurveyActivity",
                "dash_survey_director_btn", ".survey.SurveyActivity",
                "dash_news_btn", ".news.NewsActivity",
                "dash_events_btn", ".event.EventActivity",
                "dash_notification_btn", ".notification.NotificationActivity",
                "dash_social_btn", ".social.SocialActivity",
                "dash_settings_btn", ".settings.SettingsActivity",
                "dash_profile_btn", ".profile.ProfileActivity",
                "dash_schedule_btn", ".schedule.ScheduleActivity",
                "dash_entrepreneurship_btn", ".entrepreneurtimeline.TimelineActivity",
                "dash_emergency_btn", ".emergencytelephone.EmergencyTelephoneActivity",
                "dash_campus_btn", ".campus.CampusActivity",
                "dash_qr_btn", ".qr.QrActivity",
                "dash_office_365_btn", ".office365.EmailActivity"));
    }

    @Test
    public void coordinatorDashboard() throws Exception {
        // The coordinator list is the shortest and is the only one with the ciade button.
        assertOpens("m.soto", "clave789", buttons(
                "dash_news_btn", ".news.NewsActivity",
                "dash_notification_btn", ".notification.NotificationActivity",
                "dash_social_btn", ".social.SocialActivity",
                "dash_adjustments_btn", ".settings.SettingsActivity",
                "dash_ciade_btn", ".ciade.CiadeActivity",
                "dash_entrepreneurship_btn", ".entrepreneurtimeline.TimelineActivity",
                "dash_emergency_btn", ".emergencytelephone.EmergencyTelephoneActivity",
                "dash_campus_btn", ".campus.CampusActivity",
                "dash_qr_btn", ".qr.QrActivity",
                "dash_office_365_btn", ".office365.EmailActivity"));
    }
}

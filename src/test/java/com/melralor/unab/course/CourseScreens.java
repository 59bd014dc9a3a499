package com.melralor.unab.course;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.melralor.unab.announcement.model.AnnouncementModel;
import com.melralor.unab.calendar.CalenderListFragment;
import com.melralor.unab.calendar.model.CalenderModel;
import com.melralor.unab.course.model.CourseModel;
import com.melralor.unab.grades.model.GradesActivityModel;
import com.melralor.unab.grades.model.GradesModel;
import com.melralor.unab.grades.model.GradesProfessorStudentsModel;
import com.melralor.unab.historicalcourse.model.HistoricalCourseModel;
import com.melralor.unab.message.model.MessageModel;
import com.melralor.unab.participant.model.ParticipantModel;
import com.melralor.unab.schedule.model.ScheduleModel;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

/**
 * Shared steps of the course cluster's tests: a signed-in user's dashboard button, a tap on a
 * list row, and a fresh start of the cached lists (the models are singletons that outlive a test).
 */
public final class CourseScreens {

    private CourseScreens() {
    }

    /**
     * Signs in as the seed user through the login screen and taps the dashboard button; returns
     * the screen it opens, shown.
     */
    public static Activity fromDashboard(String user, String password, int button) throws InterruptedException {
        Intent home = AppDriver.signIn(user, password);
        AppDriver.show(home).findViewById(button).performClick();
        return AppDriver.follow();
    }

    /**
     * Waits until the list holds rows, then taps the first row showing the text.
     */
    public static void tap(ListView list, String text) throws InterruptedException {
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        int position = shadowOf(list).findIndexOfItemContainingText(text);
        if (position < 0) {
            throw new AssertionError("no row shows " + text);
        }
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts the list's rows show, one a line.
     */
    public static String rows(ListView list) {
        shadowOf(list).populateItems();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), texts);
        }
        return texts.toString();
    }

    private static void collect(android.view.View view, StringBuilder texts) {
        if (view.getVisibility() != android.view.View.VISIBLE) {
            return;
        }
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
            texts.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Empties the cluster's cached lists, as a fresh install has them, and marks the calendar list
     * as not on show (an earlier test's screen is never paused, and the dashboard's calendar task
     * refreshes a calendar on show instead of opening one).
     */
    public static void forgetCachedLists() {
        CalenderListFragment.isVisible = false;
        CourseModel.getInstance().removeModel();
        ScheduleModel.getInstance().removeModel();
        CalenderModel.getInstance().removeModel();
        GradesModel.getInstance().removeModel();
        GradesProfessorStudentsModel.getInstance().removeModel();
        GradesActivityModel.getInstance().removeModel();
        HistoricalCourseModel.getInstance().removeModel();
        AnnouncementModel.getInstance().removeModel();
        MessageModel.getInstance().removeModel();
        ParticipantModel.getInstance().removeModel();
    }
}

/*
 * Builds the student home screen: it picks a layout from the stored user type, wires the icons to
 * the screens or tasks they open, and groups some icons into four pop-up panels over a shared
 * backdrop. Badges are painted from NotificationCore and SurveyModel, and repainted when the
 * NotificationCore or SurveyTask observables call update() between registration in onCreateView
 * and removal in onDetach. A static isVisible flag, set in onCreateView and onResume and cleared
 * in onPause and onDetach, makes the survey badge painters return early. The QR icon passes a
 * network check and then a camera permission flow that uses request code 4041.
 */
package com.melralor.unab.home;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.melralor.unab.R;
import com.melralor.unab.announcement.AnnouncementActivity;
import com.melralor.unab.announcement.AnnouncementConstants;
import com.melralor.unab.app.Constants;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.calendar.CalendarTask;
import com.melralor.unab.campus.CampusActivity;
import com.melralor.unab.ciade.CiadeActivity;
import com.melralor.unab.course.CourseActivity;
import com.melralor.unab.course.CourseConstants;
import com.melralor.unab.directory.DirectoryActivity;
import com.melralor.unab.emergencytelephone.EmergencyTelephoneActivity;
import com.melralor.unab.entrepreneursearch.SearchActivity;
import com.melralor.unab.entrepreneurtimeline.TimelineActivity;
import com.melralor.unab.event.EventActivity;
import com.melralor.unab.event.EventConstants;
import com.melralor.unab.finance.ui.activity.FinanceModeSelectionActivity;
import com.melralor.unab.grades.GradesActivity;
import com.melralor.unab.grades.GradesConstants;
import com.melralor.unab.historicalcourse.HistoricalCourseActivity;
import com.melralor.unab.message.MessageActivity;
import com.melralor.unab.message.MessageConstants;
import com.melralor.unab.news.NewsActivity;
import com.melralor.unab.notification.NotificationActivity;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.notificationcore.RegisterUser;
import com.melralor.unab.office365.EmailActivity;
import com.melralor.unab.policy.PrivacyPolicyDialogFragment;
import com.melralor.unab.profile.ProfileActivity;
import com.melralor.unab.programsummary.ProgramSummaryActivity;
import com.melralor.unab.qr.QrActivity;
import com.melralor.unab.schedule.ScheduleActivity;
import com.melralor.unab.schedule.ScheduleConstants;
import com.melralor.unab.settings.SettingsActivity;
import com.melralor.unab.social.SocialActivity;
import com.melralor.unab.survey.SurveyActivity;
import com.melralor.unab.survey.SurveyConstants;
import com.melralor.unab.survey.SurveyTask;
import com.melralor.unab.survey.model.SurveyModel;
import com.melralor.unab.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements Observer so that the notification and survey observables it registers with in
 * onCreateView can push badge refreshes through update().
 */
public class DashboardStudentFragment extends FragmentMelralor implements Observer {

    /**
     * Copied into the inherited screenName field in onCreate, before the superclass runs its own
     * onCreate.
     */
    private final static String SCREEN_NAME = "DASHBOARD";

    /**
     * The app's private preferences file, named after the package. It supplies the user type,
     * display name, ids, program list and policy fields, and also stores the camera "asked before"
     * flag.
     */
    private SharedPreferences user;
    /**
     * Set up in onCreateView as an indeterminate dialog the user cannot cancel; the calendar click
     * builds a separate dialog of its own.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Full-screen backdrop behind the pop-up panels. Tapping it closes all four panels at once.
     */
    private RelativeLayout mGroupedContainer;
    private LinearLayout mAcademicInfoContainer;
    private LinearLayout mSocialsContainer;
    private LinearLayout mSurveysContainer;
    private LinearLayout mStudentSericesContainer;
    /**
     * True while a panel is open. The back key is consumed only when this is true, so otherwise
     * back keeps its normal behaviour.
     */
    private boolean popupIsUp;
    /**
     * Maps notification keys to their badge views and is handed to
     * NotificationCore.highlightingIcon. The "act" entry is added only for focalized and
     * first-year users.
     */
    private HashMap<String, TextView> resourcesToPaint = new HashMap<>();
    /**
     * List of keys handed to NotificationCore together with the badge map. It holds entries
     * ("asg", "fil") that have no badge view in this fragment.
     */
    private ArrayList<String> resourcesCourseDetail = new ArrayList<>();
    /**
     * Per-list unread badges on the professor survey and general survey icons, filled by
     * countSurvey(key, badge).
     */
    private TextView surveyProfessorCorner;
    private TextView surveyCorner;
    /**
     * Combined survey unread badges on the surveys panel button and the student services panel
     * button, filled by countSurvey().
     */
    private TextView mSurveysBadge;
    private TextView mStudentServiceBadge;
    /**
     * Guards the nudge dialog in onResume so that it opens at most once for this fragment
     * instance, even across several resumes.
     */
    private Boolean nudgePopupShowed = false;

    /**
     * Static, so one flag is shared by every instance of this fragment; the two countSurvey
     * methods do nothing while it is false.
     */
    private static boolean isVisible;

    /**
     * Picks the layout, registers with the observers, paints the cached badges, wires the icon and
     * panel listeners, and then starts the two survey list requests. It must be called before
     * update(), because update() uses the badge fields assigned here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        // Same preferences file and mode as the rest of the fragment reads, keyed by the package
        // name.
        this.user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        // A missing key and an empty value both fall back to "studentUserType". If both are empty,
        // the comparisons below fail and the standard layout is used.
        String userType = user.getString("userType", "");
        if (userType.isEmpty()) {
            userType = user.getString("studentUserType", "");
        }

        // These three types get the layout that has the CIADE button. "tutor" gets the button but,
        // unlike the other two, no "act" badge further down.
        if (userType.equalsIgnoreCase("focalized") || userType.equalsIgnoreCase("first_year") || userType.equalsIgnoreCase("tutor")) {
            view = inflater.inflate(R.layout.dashboard_bnastudent_view_normal_p_style1, container, false);
            ImageView ciadeBtn = view.findViewById(R.id.dash_ciade_btn);
            ciadeBtn.setOnClickListener(loadCiade);
            // The pressed-state feedback in onTouch uses View.setAlpha, which requires API 11 or
            // higher, hence the check that the level is above GINGERBREAD_MR1 (API 10).
            if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
                ciadeBtn.setOnTouchListener(onTouch);
            }
        } else {
            view = inflater.inflate(R.layout.dashboard_student_view_normal_p_style1, container, false);
        }

        // The cast requires an AppCompatActivity host. The action bar is hidden on the host
        // activity itself, so it stays hidden after this fragment is gone unless something else
        // shows it again.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.hide();

        TextView welcome = view.findViewById(R.id.dash_welcome);
        welcome.setText(user.getString("dashboardName", ""));

        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.access_dashboard_desc);

        // Observers are added before any survey request starts, so the results of the getSurveys
        // calls at the end of this method can reach update().
        RegisterUser.registerForPushNotification(getActivity());
        NotificationCore.getObservableObject().addObserver(this);
        SurveyTask.getObservableObject().addObserver(this);

        // The keys match the notification keys NotificationCore paints. Each value is the badge
        // TextView that sits on the matching icon.
        resourcesToPaint.put("gnr", (TextView) view.findViewById(R.id.dashs_badge_notifications));
        resourcesToPaint.put("msg", (TextView) view.findViewById(R.id.dashs_badge_messages));
        resourcesToPaint.put("ann", (TextView) view.findViewById(R.id.dashs_badge_ann));
        resourcesToPaint.put("evt", (TextView) view.findViewById(R.id.dashs_badge_events));
        resourcesToPaint.put("grd", (TextView) view.findViewById(R.id.dashs_badge_grades));
        resourcesToPaint.put("emp", (TextView) view.findViewById(R.id.dashs_badge_entrepreneurship));
        resourcesToPaint.put("fin", (TextView) view.findViewById(R.id.dashs_badge_finance));
        // Only these two types get a CIADE badge entry; the tutor layout has the CIADE button but
        // its badge is never registered here.
        if (userType.equalsIgnoreCase("focalized") || userType.equalsIgnoreCase("first_year")) {
            resourcesToPaint.put("act", (TextView) view.findViewById(R.id.dashs_badge_ciade));
        }

        resourcesCourseDetail.add("ann");
        resourcesCourseDetail.add("evt");
        resourcesCourseDetail.add("grd");
        resourcesCourseDetail.add("asg");
        resourcesCourseDetail.add("fil");
        resourcesCourseDetail.add("emp");

        // First paint from the state NotificationCore already holds. Later repaints come through
        // update() and onResume.
        NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail);

        ImageView messageIcon = view.findViewById(R.id.dash_msg_btn);

        ImageView announcementIcon = view.findViewById(R.id.dash_ann_btn);

        ImageView coursesIcon = view.findViewById(R.id.dash_course_btn);

        ImageView gradesIcon = view.findViewById(R.id.dash_grades_btn);


        ImageView historicalIcon = view.findViewById(R.id.dash_historical_btn);

        ImageView surveyIcon = view.findViewById(R.id.dash_survey_btn);

        ImageView surveyProfessorIcon = view.findViewById(R.id.dash_survey_professor_btn);

        ImageView newsIcon = view.findViewById(R.id.dash_news_btn);


        ImageView eventsIcon = view.findViewById(R.id.dash_events_btn);

        ImageView profileIcon = view.findViewById(R.id.dash_profile_btn);

        ImageView notificationsIcon = view.findViewById(R.id.dash_notification_btn);

        ImageView socialIcon = view.findViewById(R.id.dash_social_btn);


        ImageView adjustmentsIcon = view.findViewById(R.id.dash_adjustments_btn);

        ImageView programSummaryIcon = view.findViewById(R.id.dash_program_summary_btn);

        ImageView scheduleIcon = view.findViewById(R.id.dash_schedule_btn);

        ImageView directoryIcon = view.findViewById(R.id.dash_directory_btn);


        ImageView emergencyIcon = view.findViewById(R.id.dash_emergency_btn);

        ImageView campusIcon = view.findViewById(R.id.dash_campus_btn);

        ImageView qrIcon = view.findViewById(R.id.dash_qr_btn);

        ImageView entrepreneurshipIcon = view.findViewById(R.id.dash_entrepreneurship_btn);

        ImageView office365Icon = view.findViewById(R.id.dash_office_365_btn);

        ImageView financeIcon = view.findViewById(R.id.dash_finance_btn);

        ImageView calenderIcon = view.findViewById(R.id.dash_calender_btn);
        /*
         *
         *  Notificaciones paneles
         */
        mSurveysBadge = view.findViewById(R.id.dashs_badge_surveys);
        mStudentServiceBadge = view.findViewById(R.id.dashs_badge_student_services);

        // The four panel buttons each open their own panel over the shared backdrop, using the
        // show* listeners below.
        ImageView containerAcademicInfo = view.findViewById(R.id.dash_container_academic_info_btn);
        containerAcademicInfo.setOnClickListener(showAcademicInfo);

        ImageView containerSocials = view.findViewById(R.id.dash_container_socials_btn);
        containerSocials.setOnClickListener(showSocials);

        ImageView containerSurveys = view.findViewById(R.id.dash_container_surveys_btn);
        containerSurveys.setOnClickListener(showSurveys);

        ImageView containerStudentServices = view.findViewById(R.id.dash_student_services_btn);
        containerStudentServices.setOnClickListener(showStudentServices);

        // The backdrop starts hidden. Its click closes every panel rather than only the open one,
        // so it does not need to know which panel is showing.
        mGroupedContainer = view.findViewById(R.id.dash_grouped_container);
        mGroupedContainer.setVisibility(View.INVISIBLE);
        mGroupedContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGroupedContainer.setVisibility(View.INVISIBLE);
                mAcademicInfoContainer.setVisibility(View.INVISIBLE);
                mSocialsContainer.setVisibility(View.INVISIBLE);
                mSurveysContainer.setVisibility(View.INVISIBLE);
                mStudentSericesContainer.setVisibility(View.INVISIBLE);
                popupIsUp = false;
            }
        });
        mAcademicInfoContainer = view.findViewById(R.id.dash_academic_info_container);
        mAcademicInfoContainer.setVisibility(View.INVISIBLE);
        // The empty listener makes the panel clickable, so a tap on the panel's empty area stops
        // at the panel instead of reaching a view behind it, such as the backdrop that would close
        // it.
        mAcademicInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mStudentSericesContainer = view.findViewById(R.id.dash_student_services_container);
        mStudentSericesContainer.setVisibility(View.INVISIBLE);
        mStudentSericesContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mSocialsContainer = view.findViewById(R.id.dash_socials_container);
        mSocialsContainer.setVisibility(View.INVISIBLE);
        mSocialsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mSurveysContainer = view.findViewById(R.id.dash_surveys_container);
        mSurveysContainer.setVisibility(View.INVISIBLE);
        mSurveysContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Key events reach this listener only while the root view has focus. Returning false when
        // no panel is open lets the host handle back as usual.
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && popupIsUp) {
                    mGroupedContainer.setVisibility(View.INVISIBLE);
                    mAcademicInfoContainer.setVisibility(View.INVISIBLE);
                    mSocialsContainer.setVisibility(View.INVISIBLE);
                    mSurveysContainer.setVisibility(View.INVISIBLE);
                    mStudentSericesContainer.setVisibility(View.INVISIBLE);
                    popupIsUp = false;
                    return true;
                }
                return false;
            }
        });

        // Attaches the click handlers defined as fields below. The ciade button was wired earlier,
        // and only in the special layouts.
        messageIcon.setOnClickListener(loadMessages);
        announcementIcon.setOnClickListener(loadAnnouncement);
        coursesIcon.setOnClickListener(loadCourses);
        gradesIcon.setOnClickListener(loadGrades);
        historicalIcon.setOnClickListener(loadHistorical);
        surveyIcon.setOnClickListener(loadSurvey);
        surveyProfessorIcon.setOnClickListener(loadSurveyProfessor);
        newsIcon.setOnClickListener(loadNews);
        eventsIcon.setOnClickListener(loadEvents);
        profileIcon.setOnClickListener(loadProfile);
        notificationsIcon.setOnClickListener(loadNotifications);
        socialIcon.setOnClickListener(loadSocial);
        adjustmentsIcon.setOnClickListener(loadSettings);
        programSummaryIcon.setOnClickListener(programSummary);
        scheduleIcon.setOnClickListener(loadSchedule);
        directoryIcon.setOnClickListener(loadDirectory);
        emergencyIcon.setOnClickListener(loadPhoneEmergency);
        campusIcon.setOnClickListener(loadCampus);
        qrIcon.setOnClickListener(loadQR);
        office365Icon.setOnClickListener(loadEmail365);
        entrepreneurshipIcon.setOnClickListener(loadVidaU);
        financeIcon.setOnClickListener(loadFinance);
        calenderIcon.setOnClickListener(loadCalendar);

        // Touch feedback is attached to these twenty icons only. The office 365, finance and
        // calendar icons respond to clicks without the dimming effect.
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            messageIcon.setOnTouchListener(onTouch);
            announcementIcon.setOnTouchListener(onTouch);
            coursesIcon.setOnTouchListener(onTouch);
            gradesIcon.setOnTouchListener(onTouch);
            historicalIcon.setOnTouchListener(onTouch);
            surveyIcon.setOnTouchListener(onTouch);
            surveyProfessorIcon.setOnTouchListener(onTouch);
            newsIcon.setOnTouchListener(onTouch);
            eventsIcon.setOnTouchListener(onTouch);
            profileIcon.setOnTouchListener(onTouch);
            notificationsIcon.setOnTouchListener(onTouch);
            socialIcon.setOnTouchListener(onTouch);
            adjustmentsIcon.setOnTouchListener(onTouch);
            programSummaryIcon.setOnTouchListener(onTouch);
            scheduleIcon.setOnTouchListener(onTouch);
            directoryIcon.setOnTouchListener(onTouch);
            entrepreneurshipIcon.setOnTouchListener(onTouch);
            emergencyIcon.setOnTouchListener(onTouch);
            campusIcon.setOnTouchListener(onTouch);
            qrIcon.setOnTouchListener(onTouch);
        }

        // Configured here but never passed to a task by any method of this fragment.
        String loadingText = getString(R.string.loading);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loadingText);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // Set before the countSurvey calls below, which would otherwise return early and leave the
        // badges unpainted.
        isVisible = true;

        surveyProfessorCorner = (TextView) view.findViewById(R.id.dashs_badge_survey_professor);
        surveyCorner = (TextView) view.findViewById(R.id.dashs_badge_survey);
        // Paints whatever counts SurveyModel already holds, so badges show right away. The
        // requests below later refresh them through update() under the same two key strings.
        countSurvey("dashStudent-professor", surveyProfessorCorner);
        countSurvey("dashStudent-general", surveyCorner);
        countSurvey();
        // forceRefresh is false for both lists. Each request is tagged with the key that update()
        // compares against when it repaints.
        getSurveys("dashStudent-professor", "surveyProfessorGetListClientV2", false);
        getSurveys("dashStudent-general", "surveyGetListClientV2", false);

        return view;
    }

    /**
     * The dialog cannot be dismissed by back or by tapping outside it. It receives the
     * "dashStudent" key and is added under the tag "PRIVACY_POLICY".
     */
    private void loadPrivacyDialog() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        PrivacyPolicyDialogFragment dialog = new PrivacyPolicyDialogFragment();
        dialog.setCancelable(false);
        Bundle bundle = new Bundle();
        bundle.putString("key", "dashStudent");
        dialog.setArguments(bundle);
        dialog.show(fm, "PRIVACY_POLICY");
    }

    /**
     * Shows the unread count for one key only when it is above 0, with no cap; a count of 0 hides
     * the badge.
     */
    private void countSurvey(String key, TextView badge) {
        // While paused or detached the badge is left exactly as it was, not hidden.
        if (!isVisible) {
            return;
        }

        int unread = SurveyModel.getInstance().getTotalUnread(key);
        // Hiding first means a count that drops to 0 clears a badge that was visible earlier.
        badge.setVisibility(View.INVISIBLE);
        if (unread > 0) {
            badge.setVisibility(View.VISIBLE);
            badge.setText(Integer.toString(unread));
        }
    }

    /**
     * Writes the combined professor and general unread count to both the surveys badge and the
     * student services badge. For example, 40 + 70 = 110 shows "+99", while 60 + 39 = 99 shows
     * "99". A total of 0 hides both badges.
     */
    private void countSurvey() {
        // Same early return as the keyed version, so an update() that arrives while paused changes
        // neither combined badge.
        if (!isVisible) {
            return;
        }

        int unreadProfessor = SurveyModel.getInstance().getTotalUnread("dashStudent-professor");
        int unreadGeneral = SurveyModel.getInstance().getTotalUnread("dashStudent-general");
        int total = unreadProfessor + unreadGeneral;
        mSurveysBadge.setVisibility(View.INVISIBLE);
        mStudentServiceBadge.setVisibility(View.INVISIBLE);
        if (total > 0) {
            mSurveysBadge.setVisibility(View.VISIBLE);
            mStudentServiceBadge.setVisibility(View.VISIBLE);
            if (total > 99) {
                mSurveysBadge.setText("+99");
                mStudentServiceBadge.setText("+99");
            } else {
                mSurveysBadge.setText(String.valueOf(total));
                mStudentServiceBadge.setText(String.valueOf(total));
            }
        }
    }

    /**
     * userNC and roleId are read from preferences and become null in the map when missing. The key
     * tags the task so the fragment can tell the two lists apart when SurveyTask notifies.
     */
    private void getSurveys(String key, String listMethod, boolean forceRefresh) {
        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("userNC", user.getString("userNC", null));
        parameters.put("roleId", user.getString("profile", null));

        SurveyTask task = new SurveyTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setFragment(this);
        task.setKey(key);
        task.executeTask(Action.GET_SURVEY_LIST, listMethod, parameters);
    }

    /**
     * Sends the dashboard key and the DASH type inside a HashMap extra, plus a separate
     * FROMDASHBOARD marker extra.
     */
    private View.OnClickListener loadMessages = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MessageActivity.class);
            HashMap<String, Object> content = new HashMap<>();
            content.put("key", "dashStudent");
            content.put("type", MessageConstants.TYPE.DASH);
            intent.putExtra("com.melralor.unab.content", content);
            intent.putExtra("FROMDASHBOARD", "FROMDASHBOARD");
            startActivity(intent);
        }
    };

    /**
     * Starts no activity directly. It sends a CalendarTask request with the user's ids, role, a
     * fixed "es" language and the stored program list.
     */
    private View.OnClickListener loadCalendar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String programist = user.getString("programList", "");
            HashMap<String, Object> parameters = new HashMap<>();
            String usernc = user.getString("userNC", "");
            String codeid = user.getString("userId", "");
            String role = user.getString("profile", "");
            parameters.put("roleId", role);
            parameters.put("userNC", usernc);
            parameters.put("userId", codeid);
            parameters.put("lang", "es");
            // The stored program list must be a JSON array text. The default "" fails to parse (a
            // JSONArray text must start with '['), so "programs" is left out of the map and the
            // request is still sent.
            try {
                JSONArray jsonArray = new JSONArray(programist);
                parameters.put("programs", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CalendarTask task = new CalendarTask(getContext());
            task.setKey("dashStudent");
            task.setForceRefresh(false);
            String loadingText = getString(R.string.loading);
            // A fresh dialog for each tap, handed to the task rather than shown here.
            ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(loadingText);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            task.setProgressDialog(progressDialog);
            task.executeTask(Action.ACTION_CALENDER_GET_INFORMATION, "academicCalendar", parameters);
        }
    };

    private View.OnClickListener loadFinance = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), FinanceModeSelectionActivity.class);
            HashMap<String, Object> content = new HashMap<>();
            content.put("key", "dashStudent");
            intent.putExtra("com.melralor.unab.content", content);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadAnnouncement = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AnnouncementActivity.class);
            HashMap<String, Object> content = new HashMap<>();
            content.put("type", AnnouncementConstants.TYPE.DASH);
            content.put("key", "dashStudent");
            intent.putExtra("com.melralor.unab.content", content);
            startActivity(intent);
        }
    };

    /**
     * Besides the key and type, the flow marker "com.melralor.unab.flow" travels inside the
     * content map, not as a separate extra.
     */
    private View.OnClickListener loadCourses = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), CourseActivity.class);
            HashMap<String, Object> content = new HashMap<>();
            content.put("type", CourseConstants.TYPE.DASH);
            content.put("key", "dashStudent");
            content.put("com.melralor.unab.flow", "dashStudent");
            intent.putExtra("com.melralor.unab.content", content);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadGrades = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens CourseActivity in NO_DASH mode. The outer map names GradesActivity as the next
            // screen and carries the grades parameters as a nested "com.melralor.unab.content" map.
            Intent intent = new Intent(getActivity(), CourseActivity.class);
            HashMap<String, Object> content = new HashMap<>();
            content.put("type", GradesConstants.TYPE.STUDENT_COURSE);
            // noKey is true and tabs is false for the grades list; studentId is null when no
            // userId is stored.
            content.put("noKey", true);
            content.put("tabs", false);
            content.put("studentId", user.getString("userId", null));
            String screenName = "GRADES STUDENT LIST";
            content.put("screenName", screenName);
            HashMap<String, Object> contentGrades = new HashMap<>();
            contentGrades.put("type", CourseConstants.TYPE.NO_DASH);
            contentGrades.put("key", "dashStudent");
            contentGrades.put("class", GradesActivity.class);
            contentGrades.put("com.melralor.unab.content", content);
            contentGrades.remove("com.melralor.unab.flow");
            intent.putExtra("com.melralor.unab.content", contentGrades);
            // Started with request code 200, while settings uses 100.
            startActivityForResult(intent, 200);
        }
    };

    private View.OnClickListener loadSearch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            intent.putExtra("key", "dashStudent");
            startActivity(intent);
        }
    };

    private View.OnClickListener loadHistorical = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), HistoricalCourseActivity.class);
            intent.putExtra("key", "dashStudent");
            startActivity(intent);
        }
    };

    /**
     * The key "dashStudent-general" matches the one used by countSurvey and getSurveys, so this
     * screen and the badges share the same unread count.
     */
    private View.OnClickListener loadSurvey = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SurveyActivity.class);
            HashMap<String, Object> content = new HashMap<>();
            content.put("type", SurveyConstants.TYPE.SURVEY_GENERAL);
            content.put("key", "dashStudent-general");
            intent.putExtra("com.melralor.unab.content", content);
            startActivity(intent);
        }
    };

    /**
     * The key "dashStudent-professor" is shared with the professor badge and the professor list
     * request.
     */
    private View.OnClickListener loadSurveyProfessor = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SurveyActivity.class);
            HashMap<String, Object> content = new HashMap<>();
            content.put("type", SurveyConstants.TYPE.SURVEY_PROFESSOR);
            content.put("key", "dashStudent-professor");
            intent.putExtra("com.melralor.unab.content", content);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadNews = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), NewsActivity.class);
            intent.putExtra("key", "dashStudent");
            startActivity(intent);
        }
    };

    private View.OnClickListener loadEvents = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), EventActivity.class);
            HashMap<String, Object> content = new HashMap<>();
            content.put("type", EventConstants.TYPE.DASH);
            content.put("key", "dashStudent");
            intent.putExtra("com.melralor.unab.content", content);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadProfile = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ProfileActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Sends an empty content map under the usual extra name.
     */
    private View.OnClickListener loadNotifications = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), NotificationActivity.class);
            HashMap<String, Object> content = new HashMap<>();
            intent.putExtra("com.melralor.unab.content", content);
            startActivity(intent);
        }
    };

    private View.OnClickListener programSummary = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ProgramSummaryActivity.class);
            intent.putExtra("key", "dashStudent");
            startActivity(intent);
        }
    };

    private View.OnClickListener loadSocial = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SocialActivity.class);
            intent.putExtra("key", "dashStudent");
            startActivity(intent);
        }
    };

    /**
     * Started with request code 100.
     */
    private View.OnClickListener loadSettings = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            startActivityForResult(intent, 100);
        }
    };

    private View.OnClickListener loadSchedule = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ScheduleActivity.class);
            intent.putExtra("key", "dashStudent");
            intent.putExtra("type", ScheduleConstants.TYPE.DASH);

            startActivity(intent);
        }
    };

    /**
     * Only attached in the focalized, first-year and tutor layouts.
     */
    private View.OnClickListener loadCiade = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), CiadeActivity.class);
            intent.putExtra("key", "dashStudent");
            startActivity(intent);
        }
    };

    private View.OnClickListener loadDirectory = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), DirectoryActivity.class);
            intent.putExtra("key", "dashStudent");
            startActivity(intent);
        }
    };

    private View.OnClickListener loadPhoneEmergency = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), EmergencyTelephoneActivity.class);
            intent.putExtra("key", "dashStudent");
            startActivity(intent);
        }
    };

    private View.OnClickListener loadCampus = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HashMap<String, Object> content = new HashMap<>();
            Intent intent = new Intent(getActivity(), CampusActivity.class);
            content.put("key", "dashStudent");
            intent.putExtra("com.melralor.unab.content", content);
            startActivity(intent);
        }
    };

    private View.OnClickListener loadQR = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null active network, or one that is neither connected nor connecting, shows the
            // error dialog. Because the dialog cannot be cancelled, the user has to press OK to
            // close it.
            ConnectivityManager connMgr = (ConnectivityManager)
                    getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                // Calls the private no-argument method of this class, not the Fragment overload
                // that takes a permission array.
                requestPermissions();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setPositiveButton(getString(R.string.ok), null);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.networkError));
                builder.show();
            }

        }
    };

    private View.OnClickListener loadEmail365 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // EmailActivity needs API 16 (JELLY_BEAN) or higher. Older devices only get a short
            // toast.
            if (Constants.API >= Build.VERSION_CODES.JELLY_BEAN) {
                Intent intent = new Intent(getActivity(), EmailActivity.class);
                intent.putExtra("key", "dashStudent");
                startActivity(intent);
            } else {
                Toast.makeText(getActivity(), R.string.office365_error_api, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Dims the pressed icon to half opacity and restores it on release or cancel. Returning false
     * leaves the event unconsumed, so the view still sees the full gesture and fires its click
     * listener.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5F);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1.0F);
            }
            return false;
        }
    };
    /**
     * Marks the pop-up as open, shows the backdrop and the panel, and then grows the panel from
     * the tapped button's position on screen.
     */
    private View.OnClickListener showAcademicInfo = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupIsUp = true;
            mGroupedContainer.setVisibility(View.VISIBLE);
            mAcademicInfoContainer.setVisibility(View.VISIBLE);
            // Positions are measured up to the root view, while the panel's getTop is within its
            // own parent. getAnimation uses both to set where the growth starts.
            mAcademicInfoContainer.startAnimation(getAnimation(getRelativeLeft(v), getRelativeTop(v), v.getHeight(), mAcademicInfoContainer.getTop()));
        }
    };

    private View.OnClickListener showSocials = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupIsUp = true;
            mGroupedContainer.setVisibility(View.VISIBLE);
            mSocialsContainer.setVisibility(View.VISIBLE);
            mSocialsContainer.startAnimation(getAnimation(getRelativeLeft(v), getRelativeTop(v), v.getHeight(), mSocialsContainer.getTop()));
        }
    };

    private View.OnClickListener showSurveys = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupIsUp = true;
            mGroupedContainer.setVisibility(View.VISIBLE);
            mSurveysContainer.setVisibility(View.VISIBLE);
            mSurveysContainer.startAnimation(getAnimation(getRelativeLeft(v), getRelativeTop(v), v.getHeight(), mSurveysContainer.getTop()));
        }
    };

    private View.OnClickListener showStudentServices = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupIsUp = true;
            mGroupedContainer.setVisibility(View.VISIBLE);
            mStudentSericesContainer.setVisibility(View.VISIBLE);
            mStudentSericesContainer.startAnimation(getAnimation(getRelativeLeft(v), getRelativeTop(v), v.getHeight(), mStudentSericesContainer.getTop()));
        }
    };

    /**
     * The dashboard key is sent twice, once inside the content map and once as a plain "key"
     * extra, along with a FROMTIMELINE marker.
     */
    private View.OnClickListener loadVidaU = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), TimelineActivity.class);
            HashMap<String, Object> content = new HashMap<>();
            content.put("key", "dashStudent");
            content.put("type", EventConstants.TYPE.DASH);
            intent.putExtra("com.melralor.unab.content", content);
            intent.putExtra("key", "dashStudent");
            intent.putExtra("FROMTIMELINE", "FROMTIMELINE");
            startActivity(intent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place if FragmentMelralor reads it
        // there.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens QrActivity when the camera is already granted. On the first tap the flag is false and
     * the rationale is false, so the system prompt appears. After one denial the rationale is
     * true, so the prompt appears again. Once the rationale is false and the flag is already true,
     * the app details settings screen opens instead, because the system prompt would no longer be
     * shown.
     */
    private void requestPermissions() {
        if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.CAMERA);
            if (showRequestPermission) {
                requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 4041);
            } else {
                // The preference key is the camera permission name itself. It records that this
                // fragment has asked before.
                boolean calledBefore = user.getBoolean(android.Manifest.permission.CAMERA, false);
                if (calledBefore) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    requestPermissions(new String[]{android.Manifest.permission.CAMERA}, 4041);
                }
            }

            // Runs after every path where permission is missing, so the next tap counts as "called
            // before". commit() writes synchronously.
            SharedPreferences.Editor editor = user.edit();
            editor.putBoolean(android.Manifest.permission.CAMERA, true);
            editor.commit();
        } else {
            Intent intent = new Intent(getActivity(), QrActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The result for 4041 opens QrActivity only on a grant. The length check covers the empty
     * arrays that come back when the request is interrupted, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 4041: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(getActivity(), QrActivity.class);
                    startActivity(intent);
                }
                return;
            }
        }
    }

    /**
     * Dispatches on the string form of arg. A notification event repaints all notification badges,
     * even while paused. A survey key refreshes that list's own badge and then both combined
     * badges, and any other value is ignored.
     */
    @Override
    public void update(Observable o, Object arg) {
        if ("com.melralor.unab.notification".equals(arg.toString())) {
            NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail);
        } else if (arg.toString().equals("dashStudent-professor")) {
            countSurvey("dashStudent-professor", surveyProfessorCorner);
            countSurvey();
        } else if (arg.toString().equals("dashStudent-general")) {
            countSurvey("dashStudent-general", surveyCorner);
            countSurvey();
        }
    }

    /**
     * Runs on every resume. It may show the privacy dialog, may show the nudge dialog once, and
     * then repaints all badges from the current state.
     */
    @Override
    public void onResume() {
        super.onResume();
        //Privacy policy dialog
        String policyStatus = user.getString("policyStatus", "PENDING");
        // The status defaults to "PENDING" when it is absent, so the dialog depends only on
        // non-empty policy HTML in that case.
        if (!user.getString("policyHtml", "").isEmpty() && policyStatus.equalsIgnoreCase("PENDING")) {
            loadPrivacyDialog();
        }

        // The nudge dialog is opened from the launching intent's extras at most once per fragment
        // instance. It needs both a "nud" category and a notificationId, while nudgeId may be
        // null. The host must be a FragmentActivityMelralor.
        if (getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
            String categoryId = getActivity().getIntent().getStringExtra("categoryId");
            String notificationId = getActivity().getIntent().getStringExtra("notificationId");
            if (categoryId != null && categoryId.equalsIgnoreCase("nud")
                    && !nudgePopupShowed && notificationId != null) {
                String nudgeId = getActivity().getIntent().getStringExtra("nudgeId");
                ((FragmentActivityMelralor) getActivity()).loadNudgesDetailDialog(notificationId, nudgeId);
                nudgePopupShowed = true;
            }
        }

        NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail);
        // Set before the countSurvey calls, which return early while it is false.
        isVisible = true;
        countSurvey("dashStudent-professor", surveyProfessorCorner);
        countSurvey("dashStudent-general", surveyCorner);
        countSurvey();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the shared flag and unregisters from both observables, so update() is no longer
        // called for this instance.
        isVisible = false;
        NotificationCore.getObservableObject().deleteObserver(this);
        SurveyTask.getObservableObject().deleteObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Survey badge updates that arrive while paused are skipped, and onResume repaints them
        // from SurveyModel.
        isVisible = false;
    }

    /**
     * Adds left offsets up the parent chain until the parent is the root view. For example, a
     * button at left 20 inside a row at left 40 whose parent is the root gives 20 + 40 = 60.
     */
    private int getRelativeLeft(View v) {
        if (v.getParent() == v.getRootView()) {
            return v.getLeft();
        } else {
            return v.getLeft() + getRelativeLeft((View) v.getParent());
        }
    }

    /**
     * Same walk for vertical offsets. A button at top 30 inside a row at top 470 directly under
     * the root gives 500.
     */
    private int getRelativeTop(View v) {
        if (v.getParent() == v.getRootView()) {
            return v.getTop();
        } else {
            return v.getTop() + getRelativeTop((View) v.getParent());
        }
    }

    /**
     * Moves startY to the tapped button's vertical middle relative to the panel's top, using
     * integer halving. A button top of 500, height 80 and panel top of 300 gives 500 - 300 + 40 =
     * 240. The panel then slides from that offset to its place while scaling from 0 to 1 around
     * its top-left corner, over 200 ms. Passing false keeps each child's own interpolator, and
     * fillBefore applies the start state before the first frame.
     */
    private AnimationSet getAnimation(float startX, float startY, int height, int top) {
        startY = startY - top + height / 2;
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1);
        TranslateAnimation translateAnimation = new TranslateAnimation(startX, 0, startY, 0);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillBefore(true);
        animationSet.setDuration(200L);
        return animationSet;
    }
}

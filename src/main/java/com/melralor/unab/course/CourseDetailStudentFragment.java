/*
 * Shows the details of the course passed in the fragment arguments and opens the course's
 * messages, announcements, events, participants, files, tasks, grades and schedule in their own
 * activities, each started with the course id and the CourseVO. onCreateView reads the course,
 * fills the labels, wires the buttons and registers with the NotificationCore observable, and
 * onDetach unregisters it. Unread badges are repainted from NotificationCore when the view is
 * built, on each resume and on each matching notification while visible. Opening grades first
 * checks SurveyModel for a pending professor survey and, if one is found, shows a blocking alert
 * that leads to SurveyActivity instead.
 */
package com.melralor.unab.course;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.unab.R;
import com.melralor.unab.announcement.AnnouncementActivity;
import com.melralor.unab.announcement.AnnouncementConstants;
import com.melralor.unab.app.Constants;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.app.MelralorApp;
import com.melralor.unab.assignment.AssignmentActivity;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.event.EventActivity;
import com.melralor.unab.event.EventConstants;
import com.melralor.unab.file.FileActivity;
import com.melralor.unab.grades.GradesActivity;
import com.melralor.unab.grades.GradesConstants;
import com.melralor.unab.message.MessageActivity;
import com.melralor.unab.message.MessageConstants;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.participant.ParticipantActivity;
import com.melralor.unab.participant.ParticipantConstants;
import com.melralor.unab.schedule.ScheduleActivity;
import com.melralor.unab.schedule.ScheduleConstants;
import com.melralor.unab.survey.SurveyActivity;
import com.melralor.unab.survey.SurveyConstants;
import com.melralor.unab.survey.model.SurveyModel;
import com.melralor.unab.utils.GaEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Fragment that shows course details and redirect to other Melralor sections
 */
public class CourseDetailStudentFragment extends FragmentMelralor implements Observer {

    //CONSTANTS
    private final static String SCREEN_NAME = "COURSE DETAIL";

    /**
     * Kept as a field because sendEmail reads this view's text at click time rather than the value
     * set in onCreateView.
     */
    private TextView mProfessorEmail;
    /**
     * Set in onCreateView; every click listener, update and onResume dereference it, so none of
     * them may run before the view is built.
     */
    private CourseVO course;
    /**
     * Maps the badge keys "ann", "evt", "grd" and "msg" to their badge views for
     * NotificationCore.highlightingIcon; rebuilding the view replaces the entries, so the map
     * stays at four keys.
     */
    HashMap<String,TextView> resourcesToPaint = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.course_detail_student_normal_p_style1, container, false);

        // java.util.Observable ignores an observer already in its set, so a rebuilt view does not
        // register this fragment twice; the only removal is in onDetach.
        NotificationCore.getObservableObject().addObserver(this);

        //Set course detail title
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.course_detail_title_text_view_student);
        // Clears any subtitle left on the shared action bar by a previous screen.
        actionBar.setSubtitle(null);

        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(),
                R.string.course_detail_title_text_view_student);

        //Initialize UI widgets & listeners
        TextView mCourseName = (TextView) view.findViewById(R.id.coursedetail_coursename);
        TextView mCourseCode = (TextView) view.findViewById(R.id.coursedetail_coursecode);
        TextView mNRC = (TextView) view.findViewById(R.id.coursedetail_nrc);
        TextView mSection = (TextView) view.findViewById(R.id.coursedetail_section);
        TextView mPeriod = (TextView) view.findViewById(R.id.coursedetail_period);
        TextView mProgram = (TextView) view.findViewById(R.id.coursedetail_program);
        // Requires a CourseVO under "course" in the arguments; a missing entry leaves course null
        // and the next line throws.
        course = (CourseVO) getArguments().get("course");
        mCourseName.setText(course.getCourseName());
        mCourseCode.setText(course.getCourseShortName());
        mNRC.setText(course.getNrc());
        mSection.setText(course.getSection());
        mPeriod.setText(course.getPeriod());
        mProgram.setText(course.getProgramId());
        TextView mProfessorName = (TextView) view.findViewById(R.id.coursedetail_professor_name);
        mProfessorEmail = (TextView) view.findViewById(R.id.coursedetail_professor_email);

        ArrayList<HashMap<String, String>> professorList = course.getProfessorList();
        // Only the first professor is shown, and the email listener is attached only then, so the
        // "-" placeholder is never clickable.
        if (professorList != null && professorList.size() > 0) {
            mProfessorName.setText(professorList.get(0).get("professorName"));
            mProfessorEmail.setText(professorList.get(0).get("professorEmail"));
            mProfessorEmail.setOnClickListener(sendEmail);
        } else {
            mProfessorName.setText("-");
            mProfessorEmail.setText("-");
        }

        ImageView mBtnMessage = (ImageView) view.findViewById(R.id.coursedetail_message_btn);
        ImageView mBtnAnnouncement = (ImageView) view.findViewById(R.id.coursedetail_announcement_btn);
        ImageView mBtnEvent = (ImageView) view.findViewById(R.id.coursedetail_event_btn);
        ImageView mBtnParticipant = (ImageView) view.findViewById(R.id.coursedetail_participant_btn);
        ImageView mBtnFiles = (ImageView) view.findViewById(R.id.coursedetail_files_btn);
        ImageView mBtnTask = (ImageView) view.findViewById(R.id.coursedetail_task_btn);
        ImageView mBtnGrade = (ImageView) view.findViewById(R.id.coursedetail_grade_btn);
        ImageView mBtnSchedule = (ImageView) view.findViewById(R.id.coursedetail_schedule_btn);


        mBtnMessage.setOnClickListener(loadMessage);
        mBtnAnnouncement.setOnClickListener(loadAnnouncement);
        mBtnEvent.setOnClickListener(loadEvent);
        mBtnParticipant.setOnClickListener(loadParticipant);
        mBtnFiles.setOnClickListener(loadFiles);
        mBtnTask.setOnClickListener(loadTask);
        mBtnGrade.setOnClickListener(loadGrades);
        mBtnSchedule.setOnClickListener(loadSchedule);

        // The pressed-state feedback uses View.setAlpha, which needs API 11, one level above
        // GINGERBREAD_MR1, so older devices keep the buttons without it.
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            mBtnMessage.setOnTouchListener(onTouch);
            mBtnAnnouncement.setOnTouchListener(onTouch);
            mBtnEvent.setOnTouchListener(onTouch);
            mBtnParticipant.setOnTouchListener(onTouch);
            mBtnFiles.setOnTouchListener(onTouch);
            mBtnTask.setOnTouchListener(onTouch);
            mBtnGrade.setOnTouchListener(onTouch);
            mBtnSchedule.setOnTouchListener(onTouch);
        }

        //Badge
        resourcesToPaint.put("ann",(TextView)view.findViewById(R.id.courses_badge_ann));
        resourcesToPaint.put("evt",(TextView)view.findViewById(R.id.courses_badge_evt));
        resourcesToPaint.put("grd",(TextView)view.findViewById(R.id.courses_badge_grd));
        resourcesToPaint.put("msg",(TextView)view.findViewById(R.id.courses_badge_msg));

        //Highlights icons when course has unread content
        NotificationCore.highlightingIcon(resourcesToPaint,course.getReference());



        // A Moodle id of "0" hides the files and task containers; their buttons stay wired but
        // cannot be reached.
        if(course.getCourseIdMoodle().equals("0")) {
            view.findViewById(R.id.coursedetail_container_files).setVisibility(View.GONE);
            view.findViewById(R.id.coursedetail_container_task).setVisibility(View.GONE);
        }

        return view;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the inherited screenName already holds this screen's name
        // when the base class's onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    // Shows a non-cancelable alert whose positive button opens the professor survey
    public void showAlertToBlockGrades(String message, String textBtnPositive, String textBtnNegative) {
        // The positive button launches the professor survey, while the negative button has no
        // listener and only closes the dialog.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setPositiveButton(textBtnPositive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(getIntentSurveyProfessor());
            }
        });
        alertBuilder.setNegativeButton(textBtnNegative, null);
        alertBuilder.setMessage(message);
        alertBuilder.setCancelable(false);
        alertBuilder.show();
    }

    private Intent getIntentSurveyProfessor(){
        Intent intent = new Intent(getActivity(), SurveyActivity.class);
        HashMap data = new HashMap();
        data.put("type", SurveyConstants.TYPE.SURVEY_PROFESSOR);
        // This key is the same one loadGrades passes to SurveyModel.getTotalUnread, tying the
        // survey opened here to the count that blocks the grades.
        data.put("key", "dashStudent-professor");
        // Messages, announcements, events, participants, grades and this survey get a HashMap
        // under "com.melralor.unab.content". Files, tasks and schedule get separate extras instead.
        intent.putExtra("com.melralor.unab.content",data);
        return intent;
    }

    /**
     * Opens the course's message list, keyed by the course id with the COURSE type.
     */
    private View.OnClickListener loadMessage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(),MessageActivity.class);

            HashMap data = new HashMap();
            data.put("key",course.getCourseId());
            data.put("type", MessageConstants.TYPE.COURSE);
            data.put("course", course);
            intent.putExtra("com.melralor.unab.content",data);

            startActivity(intent);

        }
    };

    /**
     * Opens the course announcements; unlike events or participants, it may also carry the
     * dashboard flow.
     */
    private View.OnClickListener loadAnnouncement = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(),AnnouncementActivity.class);

            HashMap data = new HashMap();
            data.put("type", AnnouncementConstants.TYPE.COURSE);
            data.put("key",course.getCourseId());
            data.put("course",course);
            intent.putExtra("com.melralor.unab.content",data);

            // Assumes the host is a CourseActivity; any other host makes this cast throw. When its
            // fromStudentDashboard is set, the click is logged and the dashStudent flow is added to the map.
            CourseActivity courseActivity = (CourseActivity)getActivity();
            if (courseActivity.fromStudentDashboard) {
                MelralorApp.sendEvent(new GaEvent("Course Interaction","Announcement clicked",course.getCourseId() + "||Announcement clicked",null));
                // Added after putExtra, yet it still reaches AnnouncementActivity because the
                // bundle holds this same map object until startActivity parcels it.
                data.put("com.melralor.unab.flow", "dashStudent");
            }

            startActivity(intent);
        }
    };

    /**
     * Opens the course events with the COURSE type; no dashboard tracking is done here.
     */
    private View.OnClickListener loadEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(),EventActivity.class);

            HashMap data = new HashMap();
            data.put("type", EventConstants.TYPE.COURSE);
            data.put("key",course.getCourseId());
            data.put("course",course);
            intent.putExtra("com.melralor.unab.content",data);

            startActivity(intent);
        }
    };

    /**
     * Opens the course participant list through the LIST type.
     */
    private View.OnClickListener loadParticipant = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(),ParticipantActivity.class);

            HashMap data = new HashMap();
            data.put("type", ParticipantConstants.TYPE.LIST);
            data.put("key",course.getCourseId());
            data.put("course", course);
            intent.putExtra("com.melralor.unab.content",data);

            startActivity(intent);
        }
    };

    /**
     * Files take "key" and "course" as plain extras, with no type.
     */
    private View.OnClickListener loadFiles = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(),FileActivity.class);
            intent.putExtra("key",course.getCourseId());
            intent.putExtra("course",course);

            startActivity(intent);
        }
    };

    /**
     * Same extras as loadFiles, sent to AssignmentActivity.
     */
    private View.OnClickListener loadTask = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(),AssignmentActivity.class);
            intent.putExtra("key",course.getCourseId());
            intent.putExtra("course",course);
            startActivity(intent);

        }
    };

    private View.OnClickListener loadGrades = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            SurveyModel sm = SurveyModel.getInstance();
            // Counts unread items under "dashStudent-professor", the key the survey intent uses;
            // for example, one pending survey gives 1 and blocks the grades below.
            int unread = sm.getTotalUnread("dashStudent-professor");

            // The preferences file is named after the package; it supplies both the alert texts
            // and the "userId" read further down.
            SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(),
                    Context.MODE_PRIVATE);
            // A pending professor survey blocks the grades; the alert texts are the ones SurveyTask
            // stored, with its resource strings as fallbacks.
            if (unread > 0) {
                showAlertToBlockGrades(preferences.getString("alertMsg", getString(R.string.survey_message_alert)),
                        preferences.getString("btnYes", getString(R.string.ok)), preferences.getString("btnNo", getString(R.string.cancel)));
                // Returning here keeps GradesActivity from starting while the survey is pending.
                return;
            }
            Intent intent = new Intent(getActivity(),GradesActivity.class);

            HashMap data = new HashMap();
            data.put("type", GradesConstants.TYPE.STUDENT_COURSE);
            data.put("key",course.getCourseId());
            data.put("course",course);
            // Null when no "userId" has been stored, and GradesActivity then receives a null
            // studentId.
            data.put("studentId", preferences.getString("userId",null));
            intent.putExtra("com.melralor.unab.content", data);

            // Same host requirement and fromStudentDashboard handling as in loadAnnouncement.
            CourseActivity courseActivity = (CourseActivity)getActivity();
            if (courseActivity.fromStudentDashboard) {
                MelralorApp.sendEvent(new GaEvent("Course Interaction","Grade clicked",course.getCourseId() + "||Grade clicked",null));
                // Added after putExtra, it still reaches GradesActivity because the bundle keeps
                // this map object until startActivity.
                data.put("com.melralor.unab.flow", "dashStudent");
            }

            startActivity(intent);
        }
    };

    /**
     * Schedule takes plain extras like files, but also a type and, from the dashboard, the flow as
     * its own extra instead of a map entry.
     */
    private View.OnClickListener loadSchedule = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent(getActivity(),ScheduleActivity.class);
            intent.putExtra("key",course.getCourseId());
            intent.putExtra("type", ScheduleConstants.TYPE.COURSE);
            intent.putExtra("course",course);

            CourseActivity courseActivity = (CourseActivity)getActivity();
            if (courseActivity.fromStudentDashboard) {
                MelralorApp.sendEvent(new GaEvent("Course Interaction","Course schedule clicked",course.getCourseId() + "||Course schedule clicked",null));
                intent.putExtra("com.melralor.unab.flow", "dashStudent");
            }

            startActivity(intent);
        }
    };

    private View.OnClickListener sendEmail = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The current text must match Android's email pattern; anything else, such as "-",
            // makes the click do nothing.
            boolean isEmail = Patterns.EMAIL_ADDRESS.matcher(mProfessorEmail.getText()).matches();

            if (isEmail) {
                String to[] = {mProfessorEmail.getText().toString()};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.setType("text/plain");
                // The recipient goes in EXTRA_EMAIL as a one-element array, as ACTION_SEND
                // expects.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);

                try {
                    // The chooser lets the user pick a mail app; if no activity can be started, a
                    // toast is shown instead.
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.course_detail_choose_email)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(getActivity(), getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
                }
            }
        }

    };



    /**
     * Shared by all eight section buttons to dim the touched icon while it is pressed.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {



        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Half opacity marks the press as soon as the finger goes down.
                v.setAlpha((float) 0.5);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1.0f);
            }

            // Returning false leaves the event unconsumed, so the button's click listener still
            // fires.
            return false;
        }
    };

    @Override
    public void update(Observable observable, Object notification) {

        // Calling toString on the argument means notifiers must pass a non-null object; any value
        // other than this string is ignored.
        if("com.melralor.unab.notification".equals(notification.toString())) {

            // A hidden fragment skips the repaint; onResume repaints when it comes back. Course
            // notifications name the course by its reference, as in onCreateView.
            if(!isVisible()){return;}

            // Repaints the same four badges for this course, using the map filled in onCreateView.
            NotificationCore.highlightingIcon(resourcesToPaint,course.getReference());

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Pairs with the addObserver in onCreateView; without it the observable would keep a
        // reference to the detached fragment and go on calling update.
        NotificationCore.getObservableObject().deleteObserver(this);

    }

    @Override
    public void onResume() {
        // The view and badge map already exist here, since onCreateView runs before onResume; this
        // repaint covers notifications skipped while the fragment was hidden.
        super.onResume();
        //Highlights icons when course has unread content
        NotificationCore.highlightingIcon(resourcesToPaint,course.getReference());
    }
}

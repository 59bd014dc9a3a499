/*
 * Shows one course to a professor: it reads a CourseVO from the fragment arguments, fills the
 * name, code, section and period labels, and wires eight image buttons to listeners. Each listener
 * starts a per-course screen with the course id and the course itself. Some of those screens take
 * their input as one HashMap extra, and others take separate extras. The fragment observes
 * NotificationCore's observable from onCreateView until onDetach, and repaints the announcement,
 * event and message badges on each notification and on resume. The course field is set only in
 * onCreateView, so every listener and repaint needs the view to have been created first.
 */
package com.melralor.unab.course;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * This class is used to show the details for a specific course
 *
 */
public class CourseDetailProfessorFragment extends FragmentMelralor implements Observer {

    /**
     * Copied into the inherited screenName in onCreate, before super.onCreate, so the value is
     * already in place while the base class's onCreate runs.
     */
    private static final String SCREEN_NAME = "COURSE DETAIL";
    /**
     * Null until onCreateView reads it from the arguments; every click listener, update and
     * onResume dereference it without a check.
     */
    private CourseVO course;
    private TextView mProfessorEmail;
    /**
     * Maps the badge keys "ann", "evt" and "msg" to their badge TextViews for
     * NotificationCore.highlightingIcon. It is refilled on each onCreateView, and put replaces the
     * old entry, so the map always points at the badges of the current view.
     */
    HashMap<String, TextView> resourcesToPaint = new HashMap<String, TextView>();

    private OnClickListener loadMessage = new OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), MessageActivity.class);
            HashMap<String, Object> params = new HashMap<String, Object>();
            // Message, announcement, event, participant and grades screens read their input from
            // one HashMap stored under "com.melralor.unab.content". Every value placed in it must be
            // serializable for the map to travel as an extra.
            params.put("key", course.getCourseId());
            params.put("type", MessageConstants.TYPE.COURSE);
            params.put("course", course);
            intent.putExtra("com.melralor.unab.content", params);
            startActivity(intent);
        }
    };
    /**
     * Sends the same three map entries as the message screen, with the type constant selecting
     * course scope; the order of the put calls does not matter.
     */
    private OnClickListener loadAnnouncement = new OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), AnnouncementActivity.class);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("type", AnnouncementConstants.TYPE.COURSE);
            params.put("key", course.getCourseId());
            params.put("course", course);
            intent.putExtra("com.melralor.unab.content", params);
            startActivity(intent);
        }
    };
    private OnClickListener loadEvent = new OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), EventActivity.class);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("type", EventConstants.TYPE.COURSE);
            params.put("key", course.getCourseId());
            params.put("course", course);
            intent.putExtra("com.melralor.unab.content", params);
            startActivity(intent);
        }
    };
    /**
     * Unlike the other map-based screens, this one uses the LIST type rather than a COURSE type.
     */
    private OnClickListener loadParticipant = new OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), ParticipantActivity.class);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("type", ParticipantConstants.TYPE.LIST);
            params.put("key", course.getCourseId());
            params.put("course", course);
            intent.putExtra("com.melralor.unab.content", params);
            startActivity(intent);
        }
    };
    /**
     * Passes the id and the course as plain extras rather than through the shared map. The course
     * extra compiles only because CourseVO is Serializable or Parcelable.
     */
    private OnClickListener loadFiles = new OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), FileActivity.class);
            intent.putExtra("key", course.getCourseId());
            intent.putExtra("course", course);
            startActivity(intent);
        }
    };
    private OnClickListener loadTask = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AssignmentActivity.class);
            intent.putExtra("key", course.getCourseId());
            intent.putExtra("course", course);
            startActivity(intent);
        }
    };
    /**
     * Uses the PROFESSOR_COURSE grades type, which is what sets this professor view apart when it
     * opens grades.
     */
    private OnClickListener loadGrades = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), GradesActivity.class);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("type", GradesConstants.TYPE.PROFESSOR_COURSE);
            params.put("course", course);
            params.put("key", course.getCourseId());
            intent.putExtra("com.melralor.unab.content", params);
            startActivity(intent);
        }
    };
    /**
     * Puts the type directly on the intent, unlike the map-based screens, so the schedule screen
     * reads "key", "type" and "course" as separate extras.
     */
    private OnClickListener loadSchedule = new OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getActivity(), ScheduleActivity.class);
            intent.putExtra("key", course.getCourseId());
            intent.putExtra("type", ScheduleConstants.TYPE.COURSE);
            intent.putExtra("course", course);
            startActivity(intent);
        }
    };
    private OnClickListener sendEmail = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mProfessorEmail.getText().toString().equals("-")) {
                return;
            }
            String[] emails = new String[]{mProfessorEmail.getText().toString()};
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setData(Uri.parse("mailto:"));
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, emails);
            try {
                startActivity(Intent.createChooser(intent, getString(R.string.course_detail_choose_email)));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActivity(),
                        getString(R.string.course_detail_error_send_email), Toast.LENGTH_SHORT).show();
            }

        }
    };
    /**
     * Dims a pressed button to half opacity and restores it on release. Restoring on ACTION_CANCEL
     * keeps a button from staying dimmed when a parent such as a scroll container takes over the
     * gesture. Returning false leaves the event unconsumed, so the click listener still fires.
     */
    private OnTouchListener onTouch = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            } else if ((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)) {
                v.setAlpha(1f);
            }
            return false;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.course_detail_professor_normal_p_style1, container, false);
        // Paired with deleteObserver in onDetach. java.util.Observable skips an observer that is
        // already registered, so recreating the view while the fragment stays attached does not
        // add a second registration.
        NotificationCore.getObservableObject().addObserver(this);

        /*------------------------- Settings -----------------------------------*/
        AppCompatActivity act = ((AppCompatActivity) getActivity());
        // Assumes the host is an AppCompatActivity with a support action bar; otherwise the cast
        // or setTitle throws.
        ActionBar activityActionBar = act.getSupportActionBar();
        activityActionBar.setTitle(R.string.course_detail_title_text_view_professor);
        // Cleared so that a subtitle left by an earlier screen in the same activity is not shown
        // over this one.
        activityActionBar.setSubtitle(null);
        /*---------- Accessibility Text Talkback -------------*/
        accessibilityFragmentNameScreen(act, R.string.course_detail_title_text_view_professor);
        /*----------------------------------------------------------*/


        //declare views
        TextView txtCourseTitle, txtCourseCode, txtCourseSection, txtCoursePeriond;

        //link the views/
        txtCourseTitle = (TextView) root.findViewById(R.id.coursedetail_coursename);
        txtCourseCode = (TextView) root.findViewById(R.id.coursedetail_coursecode);
        txtCourseSection = (TextView) root.findViewById(R.id.coursedetail_section);
        txtCoursePeriond = (TextView) root.findViewById(R.id.coursedetail_period);

        //get the data
        course = (CourseVO) getArguments().get("course");

        //Populate the views
        txtCourseTitle.setText(course.getCourseName());
        // The arguments must carry a CourseVO under "course"; without it, course is null and
        // setting the name above already throws.
        txtCourseCode.setText(course.getCourseShortName());
        txtCourseSection.setText(course.getSection());
        txtCoursePeriond.setText(course.getPeriod());

        //Links the buttons
        final ImageView btnMessage = (ImageView) root.findViewById(R.id.coursedetail_message_btn);
        final ImageView btnAnn = (ImageView) root.findViewById(R.id.coursedetail_announcement_btn);
        final ImageView btnEvent = (ImageView) root.findViewById(R.id.coursedetail_event_btn);
        final ImageView btnParticipant = (ImageView) root.findViewById(R.id.coursedetail_participant_btn);
        final ImageView btnFile = (ImageView) root.findViewById(R.id.coursedetail_files_btn);
        final ImageView btnTask = (ImageView) root.findViewById(R.id.coursedetail_task_btn);
        final ImageView btnGrade = (ImageView) root.findViewById(R.id.coursedetail_grade_btn);
        final ImageView btnSchedule = (ImageView) root.findViewById(R.id.coursedetail_schedule_btn);

        //Setup Button Listener
        btnMessage.setOnClickListener(loadMessage);
        btnAnn.setOnClickListener(loadAnnouncement);
        btnEvent.setOnClickListener(loadEvent);
        btnParticipant.setOnClickListener(loadParticipant);
        btnFile.setOnClickListener(loadFiles);
        btnTask.setOnClickListener(loadTask);
        btnGrade.setOnClickListener(loadGrades);
        btnSchedule.setOnClickListener(loadSchedule);

        // Touch dimming is attached only above API 10, because View.setAlpha exists from API 11;
        // on older devices the buttons work without visual feedback.
        if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
            btnMessage.setOnTouchListener(onTouch);
            btnAnn.setOnTouchListener(onTouch);
            btnEvent.setOnTouchListener(onTouch);
            btnParticipant.setOnTouchListener(onTouch);
            btnFile.setOnTouchListener(onTouch);
            btnTask.setOnTouchListener(onTouch);
            btnGrade.setOnTouchListener(onTouch);
            btnSchedule.setOnTouchListener(onTouch);
        }

        // These keys are the ones highlightingIcon receives; a badge missing from the layout is
        // stored as null under its key.
        resourcesToPaint.put("ann", (TextView) root.findViewById(R.id.coursep_badge_ann));
        resourcesToPaint.put("evt", (TextView) root.findViewById(R.id.coursep_badge_evt));
        resourcesToPaint.put("msg", (TextView) root.findViewById(R.id.coursep_badge_msg));

        // First paint of the badges for this course's reference; update and onResume repeat the
        // same call later.
        NotificationCore.highlightingIcon(resourcesToPaint, course.getReference());

        // Only the exact string "0" hides the files and task containers, which removes both from
        // the layout with GONE. Any other id, such as "15", leaves them visible. A null id throws
        // here.
        if (course.getCourseIdMoodle().equals("0")) {
            root.findViewById(R.id.coursedetail_container_files).setVisibility(View.GONE);
            root.findViewById(R.id.coursedetail_container_task).setVisibility(View.GONE);

        }

        return root;
    }

    /**
     * screenName is assigned before super.onCreate, unlike the usual pattern of calling super
     * first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * Called by NotificationCore's observable with a payload; only the string
     * "com.melralor.unab.notification" triggers a repaint. A null payload throws, because toString
     * is called on it despite the constant being on the left.
     */
    @Override
    public void update(Observable observable, Object data) {


        if ("com.melralor.unab.notification".equals(data.toString())) {
            // Only a visible fragment repaints here; a hidden one catches up in onResume. Course
            // notifications name the course by its reference, as in onCreateView.
            if (isVisible()) {
                NotificationCore.highlightingIcon(resourcesToPaint, course.getReference());
            }
        }

    }

    /**
     * Removes the fragment from the observable so that update is not called after detach. The
     * observable then holds no reference to the fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        NotificationCore.getObservableObject().deleteObserver(this);
    }

    @Override
    public void onResume() {
        // Repaints on every resume so badges reflect notifications that arrived while update
        // skipped the fragment for not being visible.
        super.onResume();
        NotificationCore.highlightingIcon(resourcesToPaint, course.getReference());
    }
}

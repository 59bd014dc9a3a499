/*
 * Builds the CIADE menu and chooses which button panel to show from the saved profile and user
 * type: coordinators and tutors get the coordinator panel, students get the student panel. Each
 * button starts another screen through an explicit intent carrying the key read from the fragment
 * arguments. The coordinator attendance button instead either opens the activity screen for the
 * coordinator's campus or swaps in a campus list fragment. While attached, the fragment observes
 * NotificationCore and re-highlights its labels on the matching broadcast and on every resume.
 * Key, role and campus sit in static fields that the click listeners read.
 */
package com.melralor.unab.ciade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.activityciade.ActivityCiadeActivity;
import com.melralor.unab.activityciade.ActivityCiadeCampusListFragment;
import com.melralor.unab.app.Constants;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.appointmentciade.AppointmentCiadeActivity;
import com.melralor.unab.coordinatorciade.CoordinatorCiadeActivity;
import com.melralor.unab.message.MessageActivity;
import com.melralor.unab.message.MessageConstants;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.utils.Role;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class CiadeSelectionFragment extends FragmentMelralor implements Observer {

    //Screen Name
    private static final String SCREEN_NAME = "CIADE";


    /**
     * Labels passed to NotificationCore.highlightingIcon, keyed by a short code. The map is filled
     * in onCreateView before the first highlight call, and the "msc" entry can be replaced there.
     */
    private HashMap<String, TextView> resourcesToPaint = new HashMap<>();
    /**
     * Passed to every highlightingIcon call; nothing in this class adds to it, so it stays empty.
     */
    private ArrayList<String> resourcesCourseDetail = new ArrayList<>();
    SharedPreferences user;
    /**
     * Static, so the values outlive this instance and are shared by all instances.
     * coordinatorCampus is written only in the coordinator branch, so otherwise it keeps any
     * earlier value.
     */
    public static String key, coordinatorRole, userType, coordinatorCampus;
    public static String profile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ciade_selection, container, false);

        /* Change Background of View */
        v.setBackgroundColor(getResources().getColor(R.color.white));

        // Private preferences file named after the package; it supplies the profile, user types,
        // role type, campus and headquarters id read below.
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Paired with deleteObserver in onDetach. java.util.Observable ignores a repeat
        // registration of the same observer, so rebuilding the view does not cause double updates.
        NotificationCore.getObservableObject().addObserver(this);

        // Default label for the message highlight; for focalized and first_year users it is
        // replaced below.
        resourcesToPaint.put("msc", (TextView) v.findViewById(R.id.ciade_msg_coo));


        // Declared locally, so the static userType field is not written here.
        String userType = user.getString("userType", "");
        profile = user.getString("profile", "");

        // Falls back to a profile-specific key when the generic one is empty. For example, profile
        // "student" with studentUserType "first_year" gives userType "first_year". Any other
        // profile leaves it empty, and an empty value matches none of the checks below.
        if (userType.isEmpty()) {
            if (Role.PROFILE_STUDENT.getRole().equals(profile)) {
                userType = user.getString("studentUserType", "");
            } else if (Role.PROFILE_PROFESSOR.getRole().equals(profile)) {
                userType = user.getString("professorUserType", "");
            }
        }

        // The comparison ignores case, so "FIRST_YEAR" also takes this branch.
        if (userType.equalsIgnoreCase("focalized") || userType.equalsIgnoreCase("first_year")) {
            resourcesToPaint.put("msc", (TextView) v.findViewById(R.id.ciade_coo));
            resourcesToPaint.put("act", (TextView) v.findViewById(R.id.ciade_act));
        }

        NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail);


        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        accessibilityFragmentNameScreen(((AppCompatActivity) getActivity()), R.string.ciade_selection);

        Bundle extras = getArguments();
        if (extras != null) {
            // The key becomes null if the arguments lack it; the click listeners read it from the
            // static field.
            key = extras.getString("key");
        }

        LinearLayout temp_view_student;
        LinearLayout temp_view_coordinator;
        temp_view_student = (LinearLayout) v.findViewById(R.id.ciade_view_student);
        temp_view_coordinator = (LinearLayout) v.findViewById(R.id.ciade_view_coordinator);
        // Reset on every build so that a student view does not inherit an earlier coordinator
        // role. The attendance listener is attached only in the branch that sets the role from
        // roleType, with an empty default.
        coordinatorRole = null;

        // The profile check is case-sensitive while the tutor check ignores case. A tutor reaches
        // this branch whatever the profile is.
        if(profile.equals("coordinator") || userType.equalsIgnoreCase("tutor")) {
            coordinatorRole = user.getString("roleType", "");
            coordinatorCampus = user.getString("campus", "");
            temp_view_coordinator.setVisibility(View.VISIBLE);
            temp_view_student.setVisibility(View.GONE);

            ImageView attendance_activity = (ImageView) v.findViewById(R.id.ciade_attendance_activity_coordinator);
            ImageView message_coordinator = (ImageView) v.findViewById(R.id.ciade_msg_coordinator);
            ImageView activity_coordinator = (ImageView) v.findViewById(R.id.ciade_activity_coordinator);

            attendance_activity.setOnClickListener(loadActivityAttendance);
            message_coordinator.setOnClickListener(loadMessages);
            // The same appointment listener is used by the student panel.
            activity_coordinator.setOnClickListener(loadAppointment);

            message_coordinator.setContentDescription(getString(R.string.dash_messages));
            activity_coordinator.setContentDescription(getString(R.string.ciade_appointment));

            LinearLayout topContainer = (LinearLayout) v.findViewById(R.id.top_container_coordinator);
            RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.relative_layout_empty);

            // Tutors keep only the buttons; the top container and the empty-layout block are
            // hidden.
            if(userType.equalsIgnoreCase("tutor")) {
                topContainer.setVisibility(View.GONE);
                relativeLayout.setVisibility(View.GONE);
            }

            // The touch dimming uses View.setAlpha, which exists from API level 11, the level just
            // above GINGERBREAD_MR1.
            if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
                attendance_activity.setOnTouchListener(onTouch);
                message_coordinator.setOnTouchListener(onTouch);
            }
        } else {
            // A profile that is neither coordinator nor student changes neither panel, so both
            // keep their layout visibility and get no listeners.
            if(profile.equals("student")) {
                temp_view_coordinator.setVisibility(View.GONE);
                temp_view_student.setVisibility(View.VISIBLE);

                final ImageView activity = (ImageView) v.findViewById(R.id.ciade_activity);
                final ImageView appoinment = (ImageView) v.findViewById(R.id.ciade_appointment);
                final ImageView coordinator = (ImageView) v.findViewById(R.id.ciade_coordinator);

                activity.setOnClickListener(loadActivity);
                appoinment.setOnClickListener(loadAppointment);
                coordinator.setOnClickListener(loadCoordinator);

                final RelativeLayout rl_ciade_coordinator = (RelativeLayout) v.findViewById(R.id.rl_ciade_coordinator);
                final RelativeLayout rl_ciade_appoinment = (RelativeLayout) v.findViewById(R.id.rl_ciade_appoinment);

                // First-year students are left with only the activity button.
                if(userType.equalsIgnoreCase("first_year")) {
                    rl_ciade_coordinator.setVisibility(View.GONE);
                    rl_ciade_appoinment.setVisibility(View.GONE);
                }

                if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
                    activity.setOnTouchListener(onTouch);
                    coordinator.setOnTouchListener(onTouch);
                }
            }
        }

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before delegating to the base onCreate.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the highlight each time the fragment returns to the foreground.
        NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters so that NotificationCore no longer calls back into a detached fragment.
        NotificationCore.getObservableObject().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only this notification string triggers a refresh; any other payload is ignored.
        if ("com.melralor.unab.notification".equals(data.toString())) {
            NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail);
        }
    }

    private View.OnClickListener loadActivity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(getActivity(), ActivityCiadeActivity.class);
            mIntent.putExtra("key", key);
            startActivity(mIntent);
        }
    };

    /**
     * A role of "CIADE", compared ignoring case, opens the activity screen for the coordinator's
     * own campus with type "HQ". Any other role replaces this menu with the campus list for the
     * current key.
     */
    private View.OnClickListener loadActivityAttendance = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(coordinatorRole.equalsIgnoreCase("CIADE")) {
                Intent mIntent = new Intent(getActivity(), ActivityCiadeActivity.class);
                mIntent.putExtra("key", coordinatorCampus);
                mIntent.putExtra("type", "HQ");
                startActivity(mIntent);
            } else {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction mFragmentTransaction = fragmentManager.beginTransaction();

                Bundle bundle = new Bundle();
                // Key is a String, stored through putSerializable; it may be null.
                bundle.putSerializable("key", key);


                ActivityCiadeCampusListFragment campusListFragment = new ActivityCiadeCampusListFragment();
                campusListFragment.setArguments(bundle);

                mFragmentTransaction.replace(R.id.main_container, campusListFragment);
                // The back stack entry lets Back return to this menu instead of closing the
                // activity.
                mFragmentTransaction.addToBackStack("CAMPUS");
                mFragmentTransaction.commit();

                // Runs the replacement immediately rather than on the next main-thread pass.
                fragmentManager.executePendingTransactions();
            }


        }
    };

    private View.OnClickListener loadMessages = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(getActivity(), MessageActivity.class);
            // The content travels as a serializable HashMap under a package-prefixed extra name,
            // with the message type set to CIADE.
            HashMap<String, Object> contentMap = new HashMap<String, Object>();
            contentMap.put("key", "dashCoordinator");
            contentMap.put("type", MessageConstants.TYPE.CIADE);
            mIntent.putExtra("com.melralor.unab.content", contentMap);
            startActivity(mIntent);
        }
    };

    private View.OnClickListener loadAppointment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(getActivity(), AppointmentCiadeActivity.class);
            mIntent.putExtra("key", key);
            // The "type" extra carries the headquarters id stored under "hedquarterId", or an
            // empty string if none is saved.
            mIntent.putExtra("type", user.getString("hedquarterId", ""));
            startActivity(mIntent);
        }
    };

    private View.OnClickListener loadCoordinator = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent mIntent = new Intent(getActivity(), CoordinatorCiadeActivity.class);
            mIntent.putExtra("key", key);
            startActivity(mIntent);
        }
    };


    /**
     * Dims a button to half opacity while pressed and restores it on release or cancel. Returning
     * false leaves the event unconsumed, so the click listener still fires.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setAlpha(0.5f);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                v.setAlpha(1);
            }
            return false;
        }
    };
}

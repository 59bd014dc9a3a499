/*
 * Composes and sends a new message to recipients chosen earlier, who arrive in the fragment
 * arguments with the course and an optional CIADE coordinator. onCreateView reads those arguments
 * and shows the recipient names, and through getParticipantsName it also builds the JSON recipient
 * array that sendMessage later sends, so the view must be created with arguments before the send
 * item is used. Sending trims the text, builds request parameters from shared preferences and the
 * course, and passes them to a MessageTask with the coordinator. The progress dialog and alert
 * builder are static and replaced each time the view is created.
 */
package com.melralor.unab.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.coordinatorciade.model.CoordinatorCiadeVO;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.participant.ParticipantActivity;
import com.melralor.unab.participant.ParticipantConstants;
import com.melralor.unab.participant.model.ParticipantVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.Role;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageNewFragment extends FragmentMelralor {

    private EditText mMessage;
    private TextView mParticipantsName;

    private CourseVO course;
    /**
     * Each value in this map becomes one recipient, in the map's iteration order.
     */
    private HashMap<Integer, ParticipantVO> participants;
    private CoordinatorCiadeVO coordinator;

    /**
     * Both are created in onCreateView and are public static, so other classes can reach them;
     * this file never shows the progress dialog itself.
     */
    public static ProgressDialog mProgressDialog;
    public static AlertDialog.Builder alert;

    /**
     * Built as a side effect of getParticipantsName and read in sendMessage.
     */
    private JSONArray participantsArray;
    private View view;
    private static final String SCREEN_NAME = "CONVERSATION NEW";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.message_new_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // The action bar is used without a null check; the subtitle is cleared so only the title
        // shows.
        actionBar.setTitle(R.string.message_new_title_text_view);
        actionBar.setSubtitle(null);
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity() , R.string.message_new_title_text_view);

        Bundle args = this.getArguments();
        if (args != null) {

            HashMap<String, Object> content = (HashMap<String, Object>) args.getSerializable("com.melralor.unab.content");

            if (content.containsKey("course")) {
                course = (CourseVO) content.get("course");
            }

            if (content.containsKey("participant")) {
                participants = (HashMap<Integer, ParticipantVO>) content.get("participant");
            }

            mParticipantsName = (TextView) view.findViewById(R.id.message_new_participants);
            // Besides the label text, this call fills participantsArray, which sending depends on.
            mParticipantsName.setText(getParticipantsName());


            // With a coordinator the recipient line does not respond to taps; otherwise a tap
            // opens ParticipantActivity with the current selection.
            if (content.containsKey("COORDINATOR")) {
                coordinator = (CoordinatorCiadeVO) content.get("COORDINATOR");
                mParticipantsName.setClickable(false);
                mParticipantsName.setOnClickListener(null);
            } else {
                //si es distinto al que llega cuando viene desde coordinator ciade agregar el onclick al textview de participantes
                mParticipantsName.setOnClickListener(loadParticipants);
            }
        }


        String okMessage = getString(R.string.ok);
        String waitMessage = getString(R.string.sending);

        mMessage = (EditText) view.findViewById(R.id.message_new_edit_text);
        TextView courseName = (TextView) view.findViewById(R.id.message_new_course_text_view);
        TextView courseCode = (TextView) view.findViewById(R.id.message_new_code_text_view);
        // course is used without a null check; when its name is null, the whole course block is
        // hidden.
        if (course.getCourseName() != null) {
            //si el curso no tiene nombre se esconde su información.
            courseName.setText(course.getCourseName());
            courseCode.setText(course.getCourseShortName());
        } else {
            view.findViewById(R.id.message_new_course_container).setVisibility(View.GONE);
        }


        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(waitMessage);
        mProgressDialog.setIndeterminate(true);
        // Indeterminate and not cancelable, so the user cannot dismiss it while waiting.
        mProgressDialog.setCancelable(false);

        alert = new AlertDialog.Builder(getActivity());
        // The OK button has no listener and only dismisses the dialog.
        alert.setPositiveButton(okMessage, null);
        alert.setCancelable(false);

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName =SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Set menu create view
        inflater.inflate(R.menu.menu_messages, menu);

        // Only the send item is kept from the shared menu resource.
        menu.removeItem(R.id.menu_messages_new);
        menu.removeItem(R.id.menu_messages_refresh);
        menu.removeItem(R.id.menu_participant_select);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Add menu handlers
            case R.id.menu_messages_send:
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard for this fragment's window before sending.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                sendMessage();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendMessage() {
        // Trimming means whitespace-only text counts as empty and leads to the alert.
        String message = mMessage.getText().toString().trim();

        if (message.length() > 0) {

            HashMap<String, Object> params = new HashMap<String, Object>();

            JSONObject macro = new JSONObject();
            try {
                // A JSONException is only logged, leaving macro without the messageTo field.
                macro.put("messageTo", participantsArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

            params.put("userId", prefs.getString("userId", null));
            params.put("userNC", prefs.getString("userNC", null));
            params.put("roleId", prefs.getString("profile", null));
            params.put("userFullName", prefs.getString("name", null));
            params.put("lang", "es");
            params.put("userTokens", prefs.getString("userTokens", "NOMOODLE"));
            params.put("messageText", message);
            // The recipients go in as a JSONObject value, not as a string.
            params.put("messageRecipients", macro);
            params.put("invoked", "new_message");
            // courseIdMoodle is only added when it is non-null; messageSource is the course's type
            // id.
            if(course.getCourseIdMoodle() != null)
                params.put("courseIdMoodle", course.getCourseIdMoodle());
            params.put("messageSource", course.getTypeId());


            // Profile defaults to "0"; if no userType is stored, a profile-specific type is read
            // for students or professors, and it stays empty otherwise.
            String rol = prefs.getString("profile", "0");
            String  userType = prefs.getString("userType", "");
            if (userType.isEmpty()) {
                if(Role.PROFILE_STUDENT.getRole().equals(rol)){
                    userType = prefs.getString("studentUserType", "");
                }
                else if(Role.PROFILE_PROFESSOR.getRole().equals(rol)){
                    userType = prefs.getString("professorUserType", "");
                }
            }

            // roleType is added only with a coordinator, a profile of exactly "student", and a
            // user type of focalized or first_year in any letter case; for example "Focalized"
            // qualifies.
            if (coordinator != null && rol.equals("student") && (userType.equalsIgnoreCase("focalized") || userType.equalsIgnoreCase("first_year"))  )
            {
                params.put("roleType", prefs.getString("roleType", null));
            }

            MessageTask task = new MessageTask(getActivity());

            task.setFragment(this);
            // The coordinator is passed even when it is null.
            task.setCoordinator(coordinator);
            task.executeTask(Action.NEW_MESSAGE, "msgNewClientV3", params);


        } else {
            showAlert(getString(R.string.message_error_empty_detail));
        }
    }

    /**
     * Opened with startActivity, so no result comes back to this fragment.
     */
    private View.OnClickListener loadParticipants = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ParticipantActivity.class);
            HashMap<String, Object> params = new HashMap<>();

            params.put("type", ParticipantConstants.TYPE.SELECTED_LIST);
            params.put("user", participants);
            intent.putExtra("com.melralor.unab.content", params);
            startActivity(intent);
        }
    };


    /**
     * Rebuilds participantsArray from scratch on each call and joins the names with ", ", then
     * cuts the last two characters; for names A and B, "A, B, " (length 6) becomes "A, B".
     */
    private String getParticipantsName() {

        String tmp = "";
        participantsArray = new JSONArray();
        for (Map.Entry<Integer, ParticipantVO> entry : participants.entrySet()) {
            JSONObject participant = new JSONObject();
            try {
                participant.put("roster_username", entry.getValue().getUsername());
                participant.put("roster_id", entry.getValue().getId());
                participant.put("roster_name", entry.getValue().getName());
                participantsArray.put(participant);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            tmp += entry.getValue().getName() + ", ";
        }

        tmp = tmp.substring(0, tmp.length() - 2);

        return tmp;
    }

    public void showAlert(String message) {

        // The static builder is reused, and each show() creates a new dialog from it with the
        // latest message.
        alert.setMessage(message);
        alert.show();

    }
}

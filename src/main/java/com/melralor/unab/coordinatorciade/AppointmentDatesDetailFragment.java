/*
 * Shows one free appointment slot with its coordinator and lets the user send a request with a
 * written reason. onCreateView reads the slot and coordinator objects from the arguments, fills
 * the header and builds the shared alert and progress dialogs. The request button then runs a
 * check on the reason, a yes/no confirmation and finally sendAppointmentRequest, which hands a
 * parameter map to a CoordinatorCiadeTask with this fragment attached.
 * laodAppointmentDatesListFragment closes this screen and reloads the list fragment given through
 * setAppointmentDatesListFragment, so that reference must be set before it is called.
 */
package com.melralor.unab.coordinatorciade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.coordinatorciade.model.AppointmentDatesVO;
import com.melralor.unab.coordinatorciade.model.CoordinatorCiadeVO;
import com.melralor.unab.utils.Action;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public class AppointmentDatesDetailFragment extends FragmentMelralor {


    /**
     * Progress dialogs & Alert
     **/
    public static ProgressDialog mProgressDialog;
    /**
     * Both dialogs are static, so all instances share them, and each onCreateView replaces them;
     * showAlert needs a view to have been created first.
     */
    public static AlertDialog.Builder alert;
    /**
     * Detail layout item
     **/
    View view;
    /**
     * Description
     **/
    EditText description;
    /**
     * Reference to appointmentDates list fragment
     **/
    AppointmentDatesListFragment appointmentDatesListFragment;
    private static final String SCREEN_NAME = "APPOINTMENT REQUEST";
    /**
     * Filled from the arguments in onCreateView and read again when the request parameters are
     * built.
     */
    private AppointmentDatesVO appointmentDatesVO;
    private CoordinatorCiadeVO coordinatorCiadeVO;

    /**
     * Overriding method that main function is create the layout.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.appointment_dates_detail_view_normal_p_style1, container, false);

        view.setBackgroundColor(getResources().getColor(R.color.white));

        // The host must be an AppCompatActivity with a support action bar; the subtitle is cleared
        // so no last-update text from the list screen stays visible here.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.appointment_request_text);
        actionBar.setSubtitle(null);
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.appointment_request_text);

        TextView mday = (TextView) view.findViewById(R.id.appointment_day);
        TextView mdate = (TextView) view.findViewById(R.id.appointment_date);
        TextView mtime = (TextView) view.findViewById(R.id.appointment_time);

        TextView mCoordinatorTitle = (TextView) view.findViewById(R.id.appointment_coordiantor_name);
        CircleImageView mCoordinatorImage = (CircleImageView) view.findViewById(R.id.appointment_coordiantor_image);

        // These argument keys must match the ones the list fragment writes in onItemClick, and
        // both objects must be present because their getters are called right below.
        appointmentDatesVO = (AppointmentDatesVO) getArguments().get("com.melralor.unab.coordinatorciade.appointmentDate");
        coordinatorCiadeVO = (CoordinatorCiadeVO) getArguments().get("com.melralor.unab.coordinatorciade.coordinator");

        mday.setText(appointmentDatesVO.getDayName());
        mdate.setText(appointmentDatesVO.getDetailHeaderDate());
        // Only the start time is shown here, e.g. "09:30" becomes "09:30 hrs.".
        mtime.setText(appointmentDatesVO.getStartTime() + " hrs.");

        mCoordinatorTitle.setText(coordinatorCiadeVO.getCoordinatorName());

        // A null or empty URL loads the bundled user image directly; otherwise the URL loads, with
        // that same drawable shown while loading and on failure.
        if (coordinatorCiadeVO.getImageURL() != null && !coordinatorCiadeVO.getImageURL().equals("")) {
            Glide.with(getContext()).load(coordinatorCiadeVO.getImageURL())
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image).into(mCoordinatorImage);
        } else {
            Glide.with(getContext()).load(R.drawable.user_image)
                    .error(R.drawable.user_image)
                    .placeholder(R.drawable.user_image).into(mCoordinatorImage);
        }


        // Description
        description = (EditText) view.findViewById(R.id.appointment_description);

        // Request button

        TextView requestButton = (TextView) view.findViewById(R.id.appointment_request_button);
        // The click leads to setCallRequestAppointment through the listener field declared below.
        requestButton.setOnClickListener(loadReuestAppointment);

        // Alert
        alert = new AlertDialog.Builder(getActivity());
        // The OK button has no listener, so it only dismisses; showAlert reuses this builder with
        // a new message each time.
        alert.setPositiveButton(getString(R.string.ok), null);
        alert.setCancelable(false);

        // Progress
        mProgressDialog = new ProgressDialog(getActivity());
        // Set up as a non-cancelable spinner with a sending message; this file's own code never
        // shows or dismisses it.
        mProgressDialog.setMessage(getString(R.string.sending));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // screenName is assigned before the superclass call, so any use of it during base creation
        // sees this value.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);

    }


    /**
     * Click listener for the request button
     */
    private View.OnClickListener loadReuestAppointment = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
           setCallRequestAppointment();
        }
    };


    /**
     * The reason is trimmed first, so input of only spaces has length 0 and gets the error alert
     * instead of the confirmation.
     */
    private void setCallRequestAppointment() {
        String bodyMessage = description.getText().toString().trim();
        if (0 < bodyMessage.length()) {
            alertAppointmentReuest(bodyMessage);
        } else {
            showAlert("Debe ingresar el motivo de la solicitud");
        }
    }

    /**
     * A second step before sending: No only closes the dialog, and only Yes sends the captured
     * reason.
     */
    private void alertAppointmentReuest(final String alertMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.appointment_request_alert);
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.btn_no), null);
        builder.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                sendAppointmentRequest(alertMessage);
            }
        });
        builder.show();

    }

    /**
     * Each call builds and shows a new dialog from the shared builder, carrying the given message
     * and the OK button.
     */
    public void showAlert(String message) {
        alert.setMessage(message);
        alert.show();
    }


    /**
     * Hides the soft keyboard through the root view's window token, then builds the request map
     * and starts the task.
     */
    private void sendAppointmentRequest(final String alertMessage) {

        // Hide keyboard
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                view.getWindowToken(), 0);


        // Call appointment request

        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // Reads the app's private preferences file named after the package; a missing userId,
        // profile, name or userNC entry goes into the map as null.
        SharedPreferences preferences = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("userId", preferences.getString("userId", null));
        parameters.put("roleId", preferences.getString("profile", null));
        parameters.put("lang", "es");
        parameters.put("appointmentId", appointmentDatesVO.getId());

        // The stored user name fills both subject and studentName.
        parameters.put("subject", preferences.getString("name", null));
        parameters.put("body", alertMessage);

        parameters.put("coordinator_userNC", coordinatorCiadeVO.getUserNC());
        parameters.put("userNC", preferences.getString("userNC", null));
        parameters.put("calendar_name", "New2_shared_cal");

        parameters.put("coordinator_photo", coordinatorCiadeVO.getImageURL());
        parameters.put("coordinatorName", coordinatorCiadeVO.getCoordinatorName());
        parameters.put("studentName", preferences.getString("name", null));

        parameters.put("dayName", appointmentDatesVO.getDayName());

        // The full start and end date-times of the chosen slot bound the requested appointment.
        parameters.put("start_datetime", appointmentDatesVO.getStartDateTime());
        parameters.put("end_datetime", appointmentDatesVO.getEndDateTime());


        CoordinatorCiadeTask task = new CoordinatorCiadeTask(getActivity());
        task.setAppointmentDatesDetailFragment(this);
        // The fragment is attached to the task before it starts, under the UPDATE_APPOINTMENT
        // action and the updateAppointmentByUserClient service name.
        task.executeTask(Action.UPDATE_APPOINTMENT, "updateAppointmentByUserClient", parameters);


    }


    /**
     * Update current actionbar title.
     */
    @Override
    public void onResume() {
        // The action bar belongs to the activity, so the title is set again each time this screen
        // returns to the front.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.appointment_request_text);
    }


    /**
     * @return the appointmentDatesListFragment
     */
    public AppointmentDatesListFragment getAppointmentDatesListFragment() {
        return appointmentDatesListFragment;
    }

    /**
     * @param appointmentDatesListFragment the appointmentDatesListFragment to set
     */
    public void setAppointmentDatesListFragment(
            AppointmentDatesListFragment appointmentDatesListFragment) {
        this.appointmentDatesListFragment = appointmentDatesListFragment;
    }

    /**
     * The force-refresh flag is written and committed synchronously before the screen is popped.
     * The list fragment set through setAppointmentDatesListFragment must be non-null here.
     */
    void laodAppointmentDatesListFragment() {
        SharedPreferences preferences = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("com.melralor.unab.appointmentciade.appointmentForceRefresh", true);
        editor.commit();
        // Pops the entry named "APPOINTMENT AVAILABLE DETAIL" and everything above it; the list
        // fragment pushes this screen under that same name.
        getActivity().getSupportFragmentManager().popBackStack("APPOINTMENT AVAILABLE DETAIL", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The list reloads its current week with forceRefresh true.
        appointmentDatesListFragment.executeTask(true);
    }


}

/*
 * Shows one activity that arrives as a Serializable under KEY_ACTIVITY in the fragment arguments.
 * It fills the text fields, loads the tutor photo with Glide, renders the HTML detail in a
 * WebView, and calls NotificationCore.markRead for type "act" with the activity's id. Tapping the
 * tutor area replaces the main container with ActivityCiadeTutorDetailFragment and passes it the
 * same activity. The calendar button asks for confirmation, then opens the system event editor
 * prefilled with the activity's times, title and plain-text description. The WebView is paused and
 * resumed together with the fragment.
 */
package com.melralor.unab.activityciade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.activityciade.model.ActivityCiadeVO;
import com.melralor.unab.app.Constants;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.notificationcore.NotificationCore;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ActivityCiadeDetailFragment extends FragmentMelralor{

    private static final String SCREEN_NAME = "ACTIVITY DETAIL";

    WebView mActivityDetail;

    private ActivityCiadeVO activitySelected;

    /**
     * Dims the view to half opacity on press and restores it on release or cancel. It returns
     * false so the event is not consumed and the click listener still fires.
     */
    private View.OnTouchListener onTouch = new View.OnTouchListener(){
        @Override
        public boolean onTouch(View v, MotionEvent event){
            if(event.getAction() == MotionEvent.ACTION_DOWN)
                v.setAlpha(0.5f);
            else if((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL))
                v.setAlpha(1.0f);
            return false;
        }
    };


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.activityciade_detail_view_normal_p_style1, container, false);
        fragmentView.setBackgroundColor(getResources().getColor(R.color.white));

        ActionBar mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.activity_detail_title_text_view);
        mActionBar.setSubtitle(null);

        accessibilityFragmentNameScreen((AppCompatActivity)getActivity(),R.string.activity_detail_title_text_view);

        TextView title = (TextView)fragmentView.findViewById(R.id.activityciade_title_text_view);
        TextView campus = (TextView)fragmentView.findViewById(R.id.activityciade_campus);
        TextView location = (TextView)fragmentView.findViewById(R.id.activityciade_location);
        TextView tutor = (TextView)fragmentView.findViewById(R.id.activityciade_tutor_text_view);
        CircleImageView imageTutor = (CircleImageView)fragmentView.findViewById(R.id.activityciade_image_tutor);
        mActivityDetail = (WebView) fragmentView.findViewById(R.id.activityciade_detail_text_view);

        TextView activityStartDate = (TextView)fragmentView.findViewById(R.id.activityciade_date_startdate_list_text_view);
        TextView activityStartTime = (TextView)fragmentView.findViewById(R.id.activityciade_date_starthour_list_text_view);
        TextView activityEndDate = (TextView)fragmentView.findViewById(R.id.activityciade_date_enddate_list_text_view);
        TextView activityEndTime = (TextView)fragmentView.findViewById(R.id.activityciade_date_endhour_list_text_view);
        ImageView addCalendar = (ImageView)fragmentView.findViewById(R.id.activity_calendar_button);
        LinearLayout containerAcademicInfo = (LinearLayout)fragmentView.findViewById(R.id.activityciade_tutor_container);

        // The arguments must exist and hold an ActivityCiadeVO under this key; if either is
        // missing, the calls below throw.
        activitySelected = (ActivityCiadeVO)getArguments().get(ActivityCiadeConstants.KEY_ACTIVITY);
        NotificationCore.markRead("act", null,activitySelected.getId());

        title.setText(activitySelected.getTitle());
        campus.setText(activitySelected.getType());
        location.setText(activitySelected.getLocation());
        tutor.setText(activitySelected.getTutor());

        addCalendar.setOnClickListener(alertCalendar);

        // A null or empty URL loads the default user image directly. A URL that fails to load
        // falls back to the same image through error().
        if(activitySelected.getTutorImageUrl() != null && !activitySelected.getTutorImageUrl().equals("")){
            Glide.with(getContext())
                    .load(activitySelected.getTutorImageUrl())
                    .error( R.drawable.user_image )
                    .placeholder(R.drawable.user_image)
                    .into(imageTutor);
        }else{
            Glide.with(getContext())
                    .load(R.drawable.user_image)
                    .error( R.drawable.user_image )
                    .placeholder(R.drawable.user_image)
                    .into(imageTutor);
        }

        String descriptionString = activitySelected.getDetail();
        mActivityDetail.getSettings().setDefaultTextEncodingName("utf-8");
        // The HTML is loaded with no base URL, so relative links in the detail have nothing to
        // resolve against.
        mActivityDetail.loadDataWithBaseURL(null, descriptionString, "text/html", "utf-8", null);

        // The activity_hrs format string receives the time string as its only argument.
        activityStartTime.setText(String.format(getString(R.string.activity_hrs), activitySelected.getStartTime()));
        activityEndTime.setText(String.format(getString(R.string.activity_hrs), activitySelected.getEndTime()));
        activityStartDate.setText(activitySelected.getStartDate());
        activityEndDate.setText(activitySelected.getEndDate());

        containerAcademicInfo.setOnClickListener(loadActivityTutor);
        // setAlpha exists only from API 11, so touch feedback is added only when Constants.API is
        // above GINGERBREAD_MR1 (API 10).
        if(Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1)
            addCalendar.setOnTouchListener(onTouch);

        return fragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        // screenName, inherited from FragmentMelralor, is set before the superclass onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }


    private View.OnClickListener loadActivityTutor = new View.OnClickListener() {
        public void onClick(View v) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            Bundle parameters = new Bundle();
            parameters.putSerializable(ActivityCiadeConstants.KEY_ACTIVITY, activitySelected);
            Fragment fragment = new ActivityCiadeTutorDetailFragment();
            fragment.setArguments(parameters);

            ft.replace(R.id.main_container, fragment);
            // The back-stack entry lets Back return to this detail screen.
            ft.addToBackStack("TUTOR DETAIL");
            ft.commit();
            // Runs the replace right away instead of at the next pass of the main loop.
            fm.executePendingTransactions();
        }
    };


    private View.OnClickListener alertCalendar = new View.OnClickListener() {
        public void onClick(View v) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setMessage(R.string.activity_add_calendar_alert);
            // Back and outside taps cannot dismiss the dialog; "no" closes it without action, and
            // "yes" calls addToCalendar.
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setNegativeButton(getString(R.string.btn_no), null);
            alertDialogBuilder.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    addToCalendar();
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

        }
    };

    /**
     * ACTION_EDIT with the event MIME type opens the calendar's event editor. Both strings are
     * parsed as day/month/year hours:minutes in the device's default time zone. Both parses share
     * one try block: if the start fails, the end is never parsed and the editor opens without
     * times; if only the end fails, the begin time is kept.
     */
    private void addToCalendar(){
        Intent calIntent = new Intent(Intent.ACTION_EDIT);
        calIntent.setType("vnd.android.cursor.item/event");
        try {
            String mDateTime= activitySelected.getStartDateTimeCal();
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm",Locale.ENGLISH);
            Date startTime = sdf.parse(mDateTime);
            long startTimeLong = startTime.getTime();
            calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME,startTimeLong);

            mDateTime= activitySelected.getEndDateTimeCal();
            sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm",Locale.ENGLISH);
            Date endTime = sdf.parse(mDateTime);
            long endTimeLong = endTime.getTime();
            calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME,endTimeLong);


        } catch (ParseException e) {
            e.printStackTrace();
        }

        calIntent.putExtra(CalendarContract.Events.ALL_DAY, false);
        calIntent.putExtra(CalendarContract.Events.TITLE, activitySelected.getTitle());
        calIntent.putExtra(CalendarContract.Events.DESCRIPTION, activitySelected.getDetailNoHtml());
        startActivity(calIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Forwards the lifecycle so the WebView pauses its own processing while the fragment is
        // not in the foreground.
        mActivityDetail.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivityDetail.onResume();
    }
}

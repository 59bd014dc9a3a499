/*
 * Builds the coordinator home screen: it shows the stored dashboard name, registers for push
 * notifications and wires each dashboard icon to a click listener that starts the matching
 * activity with its extras. Two badge TextViews are kept in resourcesToPaint under "gnr" and
 * "msc". NotificationCore.highlightingIcon repaints them at creation, on every onResume, and
 * whenever the notification observable reports "com.melralor.unab.notification" to update. The
 * fragment adds itself as an observer in onCreateView and removes itself in onDetach. The QR
 * button checks network and camera permission first, and settings is started for a result.
 */
package com.melralor.unab.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.melralor.unab.R;
import com.melralor.unab.app.Constants;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.campus.CampusActivity;
import com.melralor.unab.ciade.CiadeActivity;
import com.melralor.unab.emergencytelephone.EmergencyTelephoneActivity;
import com.melralor.unab.entrepreneurtimeline.TimelineActivity;
import com.melralor.unab.event.EventConstants;
import com.melralor.unab.news.NewsActivity;
import com.melralor.unab.notification.NotificationActivity;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.notificationcore.RegisterUser;
import com.melralor.unab.office365.EmailActivity;
import com.melralor.unab.qr.QrActivity;
import com.melralor.unab.settings.SettingsActivity;
import com.melralor.unab.social.SocialActivity;
import com.melralor.unab.survey.SurveyTask;
import com.melralor.unab.survey.model.SurveyModel;
import com.melralor.unab.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class DashboardCoordinatorFragment extends FragmentMelralor implements
		Observer {

	private static final String SCREEN_NAME = "DASHBOARD";

	/**
	 * Maps notification codes to the badge views they paint; filled in onCreateView and handed to
	 * every highlightingIcon call.
	 */
	private HashMap <String,TextView> resourcesToPaint = new HashMap<String,TextView>();
	@SuppressWarnings("unused")
	private ProgressDialog mProgressDialog;
    private SharedPreferences user;
	/**
	 * Static, so every instance of this fragment shares it. It is true from onCreateView or
	 * onResume until onPause or onDetach, and countSurvey paints only while it is true.
	 */
	private static boolean isVisible;
	/**
	 * Nothing in this class adds to it, so highlightingIcon always receives an empty list from
	 * here.
	 */
	private ArrayList<String> resourcesCourseDetail=new ArrayList<String>();

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.dashboard_coordinator_view_normal_p_style1,
				container, false);

		// Hide ActionBar.
		((AppCompatActivity) getActivity()).getSupportActionBar().hide();

        //obtaining user's name
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        TextView textWelcome = (TextView) rootView.findViewById(R.id.dash_welcome);
        // Falls back to an empty string when no dashboard name was stored.
        String dashboardName = user.getString("dashboardName","");
        textWelcome.setText(dashboardName);
		accessibilityFragmentNameScreen((AppCompatActivity) getActivity(),
				R.string.access_dashboard_desc);
		// Register the device for push notifications
        RegisterUser.registerForPushNotification(getActivity());
        NotificationCore.syncNotifications();

        // Paired with deleteObserver in onDetach; without that removal the observable would keep
        // calling update on a detached fragment.
        NotificationCore.getObservableObject().addObserver(this);
		// Keys are the notification codes, values the badge each code should paint.
		resourcesToPaint.put("gnr", (TextView)rootView.findViewById(R.id.dashs_badge_notifications));
		resourcesToPaint.put("msc", (TextView)rootView.findViewById(R.id.dashs_badge_ciade));
		NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail);
		// Initializing buttons and adding click listener
		ImageView newsBtn = (ImageView) rootView.findViewById(R.id.dash_news_btn);
		ImageView notifications = (ImageView) rootView
				.findViewById(R.id.dash_notification_btn);
		ImageView social = (ImageView) rootView.findViewById(R.id.dash_social_btn);

		ImageView settings = (ImageView) rootView.findViewById(R.id.dash_adjustments_btn);
		ImageView ciade = (ImageView) rootView.findViewById(R.id.dash_ciade_btn);
		ImageView emergency = (ImageView) rootView
				.findViewById(R.id.dash_emergency_btn);

		ImageView campus = (ImageView) rootView
				.findViewById(R.id.dash_campus_btn);
		ImageView qrcBtn = (ImageView) rootView.findViewById(R.id.dash_qr_btn);
		ImageView vidau = (ImageView) rootView
				.findViewById(R.id.dash_entrepreneurship_btn);
		ImageView office365Btn = (ImageView) rootView
				.findViewById(R.id.dash_office_365_btn);

		newsBtn.setOnClickListener(loadNews);
		notifications.setOnClickListener(loadNotifications);
		social.setOnClickListener(loadSocial);
		settings.setOnClickListener(loadSettings);
		ciade.setOnClickListener(loadCiade);
		vidau.setOnClickListener(loadVidaU);
		emergency.setOnClickListener(loadPhoneEmergency);
		campus.setOnClickListener(loadCampus);
		qrcBtn.setOnClickListener(loadQR);
		office365Btn.setOnClickListener(loadEmail365);

		// View.setAlpha, which onTouch uses, exists from API 11, one level above GINGERBREAD_MR1.
		// Older devices get no press effect, and only these five buttons get it at all.
		if(Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1 ) {
			newsBtn.setOnTouchListener(onTouch);
			notifications.setOnTouchListener(onTouch);
			social.setOnTouchListener(onTouch);
			settings.setOnTouchListener(onTouch);
			ciade.setOnTouchListener(onTouch);
		}


		String progressDialogMessage = getString(R.string.loading);
		// Built as indeterminate and not cancelable, but never shown in this class.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(progressDialogMessage);
		mProgressDialog.setIndeterminate(true);
		// Dialog not cancelable
		mProgressDialog.setCancelable(false);
		isVisible = true;
		return rootView;
	}

	@SuppressWarnings("unused")
	private void countSurvey(String roleID, TextView tvCount){
		// The badge is shown only for a positive unread count, e.g. 3 shows "3"; a count of 0
		// leaves the badge as it was.
		if (isVisible) {
			int value = SurveyModel.getInstance().getTotalUnread(roleID);
			if(value > 0){
				tvCount.setVisibility(View.VISIBLE);
				tvCount.setText(Integer.toString(value));
			}

		}
	}
    
    @SuppressWarnings("unused")
	private void getSurveys(String profile, String disciplineId, boolean forceRefresh){
		// Both values come from the same preferences file and become null when missing. The
		// profile argument becomes the task key and disciplineId the task's argument.
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userNC", user.getString("userNC", null));
		params.put("roleId", user.getString("profile", null));
		
		SurveyTask surveyTask = new SurveyTask(getActivity());
		surveyTask.setForceRefresh(forceRefresh);
		surveyTask.setFragment(this);
		surveyTask.setKey(profile);
		surveyTask.executeTask(Action.GET_SURVEY_LIST, disciplineId, params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place while the base class's
		// onCreate runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
	
	private OnClickListener loadEmail365 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Requires Jelly Bean (API 16) or later; older devices only get a toast.
			if (Constants.API >= Build.VERSION_CODES.JELLY_BEAN) {
				Intent i = new Intent(getActivity(), EmailActivity.class);
				i.putExtra("key", "dashProfessor");
				startActivity(i);
			} else {
				Toast.makeText(getActivity(), R.string.office365_error_api,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private OnClickListener loadNews = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), NewsActivity.class);
			i.putExtra("key", "dashStudent");
			startActivity(i);

		}

	};

	private OnClickListener loadNotifications = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), NotificationActivity.class);
			Map<String, Object> content = new HashMap<String, Object>();
			// The cast picks the Serializable overload of putExtra, since Map itself is not
			// Serializable; the map sent is empty.
			i.putExtra("com.melralor.unab.content", (HashMap<String, Object>) content);
			startActivity(i);
		}
	};

	private OnClickListener loadSettings = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), SettingsActivity.class);
			// Started with request code 100. HomeActivity's onActivityResult clears the models and
			// restarts at the splash screen when the result code is 100.
			startActivityForResult(i, 100);

		}
	};

	private OnClickListener loadCiade = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), CiadeActivity.class);
			i.putExtra("key", "dashCoordinator");
			startActivity(i);
		}
	};

	private OnClickListener loadPhoneEmergency = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(),EmergencyTelephoneActivity.class);
			i.putExtra("key", "dashProfessor");
			startActivity(i);			
		}
	};

	private OnClickListener loadCampus = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Map<String, Object> content = new HashMap<String, Object>();

			Intent i = new Intent(getActivity(), CampusActivity.class);
			content.put("key", "dashProfessor");
			i.putExtra("com.melralor.unab.content", (HashMap<String, Object>) content);
			startActivity(i);
		}
	};

	private OnClickListener loadQR = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Checking for network availability. If not, should not allow to
			// use QRCode
			ConnectivityManager cm = (ConnectivityManager) getActivity()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Null when no network is active, which the check below treats as offline.
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();

			if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
				openQRCamera();

			} else {

				AlertDialog.Builder alert = new AlertDialog.Builder(
						getActivity());
				alert.setPositiveButton(getString(R.string.ok), null);
				alert.setCancelable(false);
				alert.setMessage(getString(R.string.networkError));
				alert.show();

			}
		}
	};

	private void openQRCamera() {
		// Request code 4041 ties this request to onRequestPermissionsResult. With permission
		// denied on an SDK below M, neither a request nor the QR activity happens.
		if (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
				String[] permission = { Manifest.permission.CAMERA };
				requestPermissions(permission, 4041);
			}
		} else {
			Intent i = new Intent(getActivity(), QrActivity.class);
			startActivity(i);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the request code from openQRCamera is handled. An empty result array, as when the
		// request is interrupted, opens nothing.
		if (requestCode == 4041) {
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
				Intent i = new Intent(getActivity(), QrActivity.class);
				startActivity(i);
			}
		}
	}
	
	private OnClickListener loadVidaU = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), TimelineActivity.class);
			Map<String, Object> content = new HashMap<String, Object>();
			content.put("key", "dashProfessor");
			// The key is sent both inside the content map and as a plain extra, together with the
			// "FROMTIMELINE" marker.
			content.put("type", EventConstants.TYPE.DASH);
			i.putExtra("com.melralor.unab.content", (HashMap<String, Object>) content);
			i.putExtra("key", "dashProfessor");
			i.putExtra("FROMTIMELINE", "FROMTIMELINE");
			startActivity(i);
		}
		
	};

	private OnClickListener loadSocial = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent i = new Intent(getActivity(), SocialActivity.class);
			i.putExtra("key", "dashStudent");
			startActivity(i);

		}

	};

	@Override
	public void update(Observable observable, Object data) {

		// Compares the string form of data, so any other notification string leaves the badges
		// unchanged.
		if ("com.melralor.unab.notification".equals(data.toString())) {

			NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail);
		}
	}
	@Override
	public void onResume() {

		super.onResume();
		NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail);
		isVisible = true;

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the shared flag and drops the observer added in onCreateView.
		isVisible = false;
		NotificationCore.getObservableObject().deleteObserver(this);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Pausing hides the fragment for countSurvey; onResume sets the flag back.
		isVisible = false;
	}
	
	/**
	 * Change alpha when finger touch the button image.
	 */
	private OnTouchListener onTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Half alpha while pressed. Release or ACTION_CANCEL, as when the gesture is taken
			// away, restores full alpha.
			if (event.getAction() == MotionEvent.ACTION_DOWN){
				v.setAlpha(0.5f);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				v.setAlpha((float) 1);
			}
			// Returning false leaves the event unconsumed, so the click listener still fires.
			return false;
		}
	};

}

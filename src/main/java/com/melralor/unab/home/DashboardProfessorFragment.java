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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.melralor.unab.R;
import com.melralor.unab.announcement.AnnouncementActivity;
import com.melralor.unab.announcement.AnnouncementConstants;
import com.melralor.unab.app.Constants;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.campus.CampusActivity;
import com.melralor.unab.ciade.CiadeActivity;
import com.melralor.unab.course.CourseActivity;
import com.melralor.unab.course.CourseConstants;
import com.melralor.unab.emergencytelephone.EmergencyTelephoneActivity;
import com.melralor.unab.entrepreneurtimeline.TimelineActivity;
import com.melralor.unab.event.EventActivity;
import com.melralor.unab.event.EventConstants;
import com.melralor.unab.grades.GradesActivity;
import com.melralor.unab.grades.GradesConstants;
import com.melralor.unab.message.MessageActivity;
import com.melralor.unab.message.MessageConstants;
import com.melralor.unab.news.NewsActivity;
import com.melralor.unab.notification.NotificationActivity;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.notificationcore.RegisterUser;
import com.melralor.unab.office365.EmailActivity;
import com.melralor.unab.profile.ProfileActivity;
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

public class DashboardProfessorFragment extends FragmentMelralor implements Observer{
	
	private static final String SCREEN_NAME = "DASHBOARD";
	
	private SharedPreferences user;
	/**
	 * Static, so every instance of this fragment shares it; the survey badge methods do nothing
	 * while it is false. It is set true in onCreateView and onResume and false in onPause and
	 * onDetach, so counts that arrive while paused are dropped and then recomputed in onResume.
	 */
	private static boolean isVisible;

	private HashMap<String, TextView> resourcesToPaint = new HashMap<String, TextView>();
	ArrayList<String> resourcesCourseDetail = new ArrayList<String>();
	
	private RelativeLayout mGroupedContainer;
	private LinearLayout mSocialsContainer, mSurveysContainer;
	private boolean popupIsUp;

	private TextView surveyCorner, surveyAutoCorner, surveyDirectorCorner; // badge
	private TextView mSurveysBadgeContainer;
	
	private ProgressDialog mProgressDialog;
	
	private String userType;
	
	private boolean showIconDirectorSurvey;
	
	private View.OnClickListener loadMessages = new View.OnClickListener() {
		@Override
		public void onClick(View view) {			
			Intent intent = new Intent(getActivity(), MessageActivity.class);
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("key", "dashProfessor");
			parameters.put("type", MessageConstants.TYPE.DASH);			
			intent.putExtra("com.melralor.unab.content", parameters);
			intent.putExtra("FROMDASHBOARD", "FROMDASHBOARD");
			startActivity(intent);
		}
	};
	
	private View.OnClickListener loadAnnouncement = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(), AnnouncementActivity.class);
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("type", AnnouncementConstants.TYPE.DASH);
			parameters.put("key", "dashProfessor");
			intent.putExtra("com.melralor.unab.content", parameters);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener loadCourses = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(), CourseActivity.class);
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("type", CourseConstants.TYPE.DASH);
			parameters.put("key", "dashProfessor");
			intent.putExtra("com.melralor.unab.content", parameters);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener loadGrades = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(), CourseActivity.class);
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("type", GradesConstants.TYPE.PROFESSOR_COURSE);
			parameters.put("noKey", true);
			parameters.put("tabs", false);
			parameters.put("screenName", "GRADES STUDENT BY PROFESSOR");
			
			// The outer map goes to CourseActivity. It nests the GradesActivity class and a second
			// content map under the same content key.
			HashMap<String, Object> courseParameters = new HashMap<String, Object>();
			courseParameters.put("type", CourseConstants.TYPE.NO_DASH);
			courseParameters.put("key", "dashProfessor");
			courseParameters.put("class", GradesActivity.class);
			courseParameters.put("com.melralor.unab.content", parameters);
			
			intent.putExtra("com.melralor.unab.content", courseParameters);	
			
			// Request code 200 here and 100 for settings keep the two results apart.
			startActivityForResult(intent, 200);
		}
	};
	
	private View.OnClickListener loadSurvey = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(), SurveyActivity.class);
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("type", SurveyConstants.TYPE.SURVEY_GENERAL);
			parameters.put("key", "dashProfessor");
			intent.putExtra("com.melralor.unab.content", parameters);
			startActivity(intent);
		}
	};
	
	/**
	 * These survey keys must match those used in countSurvey, getSurveys and update.
	 */
	private View.OnClickListener loadSurveyAuto = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(), SurveyActivity.class);
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("type", SurveyConstants.TYPE.SURVEY_AUTO);
			parameters.put("key", "dashProfessorAuto");
			intent.putExtra("com.melralor.unab.content", parameters);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener loadSurveyDirector = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(), SurveyActivity.class);
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("type", SurveyConstants.TYPE.SURVEY_DIRECTOR);
			parameters.put("key", "dashProfessorDirectory");
			intent.putExtra("com.melralor.unab.content", parameters);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener loadNews = new View.OnClickListener() {
		@Override
		public void onClick(View view) {		
			Intent intent = new Intent(getActivity(), NewsActivity.class);
			intent.putExtra("key", "dashProfessor");
			startActivity(intent);
		}
	};
	
	private View.OnClickListener loadEvent = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(), EventActivity.class);
			
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("type", EventConstants.TYPE.DASH);
			parameters.put("key", "dashProfessor");
			intent.putExtra("com.melralor.unab.content", parameters);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener loadProfile = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(), ProfileActivity.class);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener loadNotifications = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(), NotificationActivity.class);
			
			HashMap<String, Object> parameters = new HashMap<String, Object>();
			intent.putExtra("com.melralor.unab.content", parameters);
			
			startActivity(intent);
		}
	};
	
	private View.OnClickListener loadSocial = new View.OnClickListener() {
		@Override
		public void onClick(View view) {		
			Intent intent = new Intent(getActivity(), SocialActivity.class);
			intent.putExtra("key", "dashProfessor");
			startActivity(intent);
		}
	};
	
	private View.OnClickListener loadSettings = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(), SettingsActivity.class);
			startActivityForResult(intent, 100); // nro request code
		}
	};
	
	private View.OnClickListener loadSchedule = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(), ScheduleActivity.class);
			intent.putExtra("key", "dashProfessor");
			intent.putExtra("type", ScheduleConstants.TYPE.DASH);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener loadPhoneEmergency = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(), EmergencyTelephoneActivity.class);
			intent.putExtra("key", "dashProfessor");
			startActivity(intent);
		}
	};
	
	private View.OnClickListener loadCampus = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			HashMap<String, Object> content = new HashMap<String, Object>();
			Intent intent = new Intent(getActivity(), CampusActivity.class);
			content.put("key", "dashProfessor");
			intent.putExtra("com.melralor.unab.content", content);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener loadQR = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Connectivity is checked first. Without a network only an error dialog appears and no
			// permission is asked.
			ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = cm.getActiveNetworkInfo();
		    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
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
		public void onClick(View view) {
			// EmailActivity opens only on API 16 or higher; older devices get a toast.
			if (Constants.API >= Build.VERSION_CODES.JELLY_BEAN) {			
				Intent intent = new Intent(getActivity(), EmailActivity.class);
				intent.putExtra("key", "dashProfessor");
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), R.string.office365_error_api, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Returns false so the touch is not consumed and the click listener still fires. The alpha
	 * only dims the button while it is pressed.
	 */
	private OnTouchListener onTouch = new OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				view.setAlpha(0.5f);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				view.setAlpha(1.0f);
			}
			
			return false;
		}	
	};
	
	private View.OnClickListener showSocials = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			popupIsUp = true;
			mGroupedContainer.setVisibility(View.VISIBLE);
			mSocialsContainer.setVisibility(View.VISIBLE);
			mSocialsContainer.startAnimation(getAnimation(getRelativeLeft(view), getRelativeTop(view), view.getHeight(), mSocialsContainer.getTop()));
		}
	};
	
	private View.OnClickListener loadCiade = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(), CiadeActivity.class);
			intent.putExtra("key", "dashProfessor");
			startActivity(intent);
		}
	};
	
	private View.OnClickListener showSurveys = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			popupIsUp = true;
			mGroupedContainer.setVisibility(View.VISIBLE);
			mSurveysContainer.setVisibility(View.VISIBLE);
			mSurveysContainer.startAnimation(getAnimation(getRelativeLeft(view), getRelativeTop(view), view.getHeight(), mSurveysContainer.getTop()));
		}
	};
	
	private View.OnClickListener loadVidaU = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(getActivity(), TimelineActivity.class);

			HashMap<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("key", "dashProfessor");
			parameters.put("type", EventConstants.TYPE.DASH);
			intent.putExtra("com.melralor.unab.content", parameters);

			intent.putExtra("key", "dashProfessor");
			intent.putExtra("FROMTIMELINE", "FROMTIMELINE");
			startActivity(intent);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;		
		view = inflater.inflate(R.layout.dashboard_professor_view_normal_p_style1, container, false);
		((AppCompatActivity) getActivity()).getSupportActionBar().hide();
		
		user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		
		// Falls back to professorUserType when userType is missing or empty. The result is only
		// compared with "tutor" below.
		userType = user.getString("userType", "");
		if(userType.isEmpty()) {
			userType = user.getString("professorUserType", "");
		}
		TextView dashTv = (TextView) view.findViewById(R.id.dash_welcome);
		dashTv.setText(user.getString("dashboardName", "").toString().trim());

		showIconDirectorSurvey = user.getBoolean("isDirector", false);

		accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.access_dashboard_desc);
		
		RegisterUser.registerForPushNotification(getActivity());  
		// Paired with the deleteObserver calls in onDetach. java.util.Observable does not add an
		// observer it already holds, so recreating the view does not register this fragment twice.
		NotificationCore.getObservableObject().addObserver(this); 
		SurveyTask.getObservableObject().addObserver(this);
		
		resourcesToPaint.put("gnr", (TextView) view.findViewById(R.id.dashp_badge_notifications));
		resourcesToPaint.put("msg", (TextView) view.findViewById(R.id.dashp_badge_messages));
		resourcesToPaint.put("ann", (TextView) view.findViewById(R.id.dashp_badge_ann));
		resourcesToPaint.put("srv", (TextView) view.findViewById(R.id.dashp_badge_survey));
		resourcesToPaint.put("evt", (TextView) view.findViewById(R.id.dashp_badge_events));
		resourcesToPaint.put("grd", (TextView) view.findViewById(R.id.dashp_badge_grades));
		
		resourcesCourseDetail.add("ann");
		resourcesCourseDetail.add("evt");
		resourcesCourseDetail.add("asg");
		resourcesCourseDetail.add("fil");

		NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail);
		
		ImageView msgBtn = (ImageView) view.findViewById(R.id.dash_msg_btn);
		ImageView annBtn = (ImageView) view.findViewById(R.id.dash_ann_btn);
		ImageView courseBtn = (ImageView) view.findViewById(R.id.dash_course_btn);
		ImageView gradesBtn = (ImageView) view.findViewById(R.id.dash_grades_btn);
		ImageView eventsBtn = (ImageView) view.findViewById(R.id.dash_events_btn);
		ImageView surveysBtn = (ImageView) view.findViewById(R.id.dash_container_surveys_btn);
		ImageView surveyAutoBtn = (ImageView) view.findViewById(R.id.dash_survey_auto_btn);
		ImageView surveyDirectorBtn = (ImageView) view.findViewById(R.id.dash_survey_director_btn);
		ImageView newsBtn = (ImageView) view.findViewById(R.id.dash_news_btn);
		ImageView notificationBtn = (ImageView) view.findViewById(R.id.dash_notification_btn);
		ImageView socialBtn = (ImageView) view.findViewById(R.id.dash_social_btn);
		ImageView profileBtn = (ImageView) view.findViewById(R.id.dash_profile_btn);
		ImageView scheduleBtn = (ImageView) view.findViewById(R.id.dash_schedule_btn);
		ImageView settingsBtn = (ImageView) view.findViewById(R.id.dash_settings_btn);
		ImageView ciadeBtn = (ImageView) view.findViewById(R.id.dash_ciade_btn);
		ImageView emergencyBtn = (ImageView) view.findViewById(R.id.dash_emergency_btn);
		ImageView campusBtn = (ImageView) view.findViewById(R.id.dash_campus_btn);
		ImageView qrBtn = (ImageView) view.findViewById(R.id.dash_qr_btn);
		ImageView entrepreneurshipBtn = (ImageView) view.findViewById(R.id.dash_entrepreneurship_btn);
		ImageView office365Btn = (ImageView) view.findViewById(R.id.dash_office_365_btn);
		
		mSurveysBadgeContainer = (TextView) view.findViewById(R.id.dashs_badge_surveys);
		ImageView socialsContainerBtn = (ImageView) view.findViewById(R.id.dash_container_socials_btn);
		socialsContainerBtn.setOnClickListener(showSocials);
		
		mGroupedContainer = (RelativeLayout) view.findViewById(R.id.dash_grouped_container);
		mGroupedContainer.setVisibility(View.INVISIBLE);
		// A tap on the overlay outside a panel closes both panels and clears popupIsUp, the same
		// state the back key resets.
		mGroupedContainer.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				mGroupedContainer.setVisibility(View.INVISIBLE);
				mSocialsContainer.setVisibility(View.INVISIBLE);
				mSurveysContainer.setVisibility(View.INVISIBLE);
				popupIsUp = false;
			}
		});
		
		mSocialsContainer = (LinearLayout) view.findViewById(R.id.dash_socials_container);
		mSocialsContainer.setVisibility(View.INVISIBLE);
		// The empty listener makes the panel consume taps, so a tap inside it does not fall
		// through to mGroupedContainer and close the popup.
		mSocialsContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		
		mSurveysContainer = (LinearLayout) view.findViewById(R.id.dash_surveys_container);
		mSurveysContainer.setVisibility(View.INVISIBLE);
		mSurveysContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		
		// Back closes an open panel and returns true to consume the key. With no panel up it
		// returns false, so normal back handling goes on.
		view.setOnKeyListener(new OnKeyListener() {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	        	boolean state = false;
	        	if (keyCode == KeyEvent.KEYCODE_BACK) {
	        		if (popupIsUp == true) {
	        			mGroupedContainer.setVisibility(View.INVISIBLE);
	        			mSocialsContainer.setVisibility(View.INVISIBLE);
	        			mSurveysContainer.setVisibility(View.INVISIBLE);
	        			popupIsUp = false;
	        			state = true;
	        		}
	        	}        		
	        	return state;
	        }
	    });

		msgBtn.setOnClickListener(loadMessages);
		annBtn.setOnClickListener(loadAnnouncement);
		courseBtn.setOnClickListener(loadCourses);
		gradesBtn.setOnClickListener(loadGrades);
		surveysBtn.setOnClickListener(loadSurvey);
		surveyAutoBtn.setOnClickListener(loadSurveyAuto);
		surveyDirectorBtn.setOnClickListener(loadSurveyDirector);
		newsBtn.setOnClickListener(loadNews);
		eventsBtn.setOnClickListener(loadEvent);
		notificationBtn.setOnClickListener(loadNotifications);
		socialBtn.setOnClickListener(loadSocial);
		settingsBtn.setOnClickListener(loadSettings);
		profileBtn.setOnClickListener(loadProfile);
		scheduleBtn.setOnClickListener(loadSchedule);
		ciadeBtn.setOnClickListener(loadCiade);
		entrepreneurshipBtn.setOnClickListener(loadVidaU);
		emergencyBtn.setOnClickListener(loadPhoneEmergency);
		campusBtn.setOnClickListener(loadCampus);
		qrBtn.setOnClickListener(loadQR);
		office365Btn.setOnClickListener(loadEmail365);
		
		// View.setAlpha exists from API 11 on, so pressed-state dimming is attached only above API
		// 10. The survey sub-buttons, campus, emergency, QR and Office 365 buttons do not get it.
		if (Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1) {
			msgBtn.setOnTouchListener(onTouch);
			annBtn.setOnTouchListener(onTouch);
			courseBtn.setOnTouchListener(onTouch);
			gradesBtn.setOnTouchListener(onTouch);
			surveysBtn.setOnTouchListener(onTouch);
			newsBtn.setOnTouchListener(onTouch);
			eventsBtn.setOnTouchListener(onTouch);
			profileBtn.setOnTouchListener(onTouch);
			notificationBtn.setOnTouchListener(onTouch);
			socialBtn.setOnTouchListener(onTouch);
			settingsBtn.setOnTouchListener(onTouch);
			scheduleBtn.setOnTouchListener(onTouch);
			ciadeBtn.setOnTouchListener(onTouch);
			entrepreneurshipBtn.setOnTouchListener(onTouch);
		}

		RelativeLayout ciadeHideLayout = (RelativeLayout) view.findViewById(R.id.rl_ciade_hide);
		RelativeLayout twoButtonLayout = (RelativeLayout) view.findViewById(R.id.dash_dummy_button1);
		TableRow settingsLayout = (TableRow) view.findViewById(R.id.table_row_settings);
		
		// Tutors get the CIADE row and lose the spacer. Everyone else loses the CIADE row, and the
		// spacer stays INVISIBLE so it keeps its place in the layout.
		if (userType.equalsIgnoreCase("tutor")) {					
			ciadeHideLayout.setVisibility(View.VISIBLE);
			twoButtonLayout.setVisibility(View.GONE);
		} else {
			ciadeHideLayout.setVisibility(View.GONE);
			twoButtonLayout.setVisibility(View.INVISIBLE);
		}
		
		TableRow directorSurvey = (TableRow) view.findViewById(R.id.rl_dash_survey_director);
		if (showIconDirectorSurvey) {
			directorSurvey.setVisibility(View.VISIBLE);			
		} else {
			directorSurvey.setVisibility(View.GONE);
		}
		
		String mensajeLoader = getString(R.string.loading);
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(mensajeLoader);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		
		// Must be set before the countSurvey calls below, which do nothing while it is false.
		isVisible = true;
		
		// Same view as the "srv" entry in resourcesToPaint, so the notification highlighting and
		// the survey count both write to this badge.
		surveyCorner = (TextView) view.findViewById(R.id.dashp_badge_survey);
		surveyAutoCorner = (TextView) view.findViewById(R.id.dashp_badge_survey_auto);
		countSurvey("dashProfessor", surveyCorner);
		countSurvey("dashProfessorAuto", surveyAutoCorner);
		if (showIconDirectorSurvey) {
			surveyDirectorCorner = (TextView) view.findViewById(R.id.dashp_badge_survey_director);
			countSurvey("dashProfessorDirectory", surveyDirectorCorner);
		}
		countSurvey();
		// The general list uses its own action. The auto and director lists share one action and
		// differ only by the surveyType parameter.
		getSurveys("dashProfessor", "surveyGetListClientV2", null);
		getSurveys("dashProfessorAuto", "surveyDirectorGetListClientV2", SurveyConstants.TYPE.SURVEY_AUTO);
		if (showIconDirectorSurvey) getSurveys("dashProfessorDirectory", "surveyDirectorGetListClientV2", SurveyConstants.TYPE.SURVEY_DIRECTOR);

		return view;
	}
	
	/**
	 * Hides the badge, then shows it with the unread count for key only when that count is above
	 * zero. container must not be null. The director corner is assigned only when
	 * showIconDirectorSurvey is true, so callers check that flag first.
	 */
	private void countSurvey(String key, TextView container) {
		if (isVisible) {
			container.setVisibility(View.INVISIBLE);
			int surveys = SurveyModel.getInstance().getTotalUnread(key);
			if (surveys > 0) {				
				container.setVisibility(View.VISIBLE);
				container.setText(Integer.toString(surveys));
			}
		}
	}
	
	/**
	 * Adds the unread counts of the survey keys shown on this dashboard and puts the total on the
	 * grouped surveys button. The director key counts only when that icon is visible.
	 */
	private void countSurvey() {
		if (isVisible) {
			int total = 0;
			total += SurveyModel.getInstance().getTotalUnread("dashProfessor");
			total += SurveyModel.getInstance().getTotalUnread("dashProfessorAuto");
			if (showIconDirectorSurvey) total += SurveyModel.getInstance().getTotalUnread("dashProfessorDirectory");
			
			mSurveysBadgeContainer.setVisibility(View.INVISIBLE);
			if (total > 0) {				
				mSurveysBadgeContainer.setVisibility(View.VISIBLE);
				mSurveysBadgeContainer.setText(String.valueOf(total));
			}
		}
	}
	
	/**
	 * key must match the keys used by countSurvey and update. A null type sends no surveyType,
	 * which is how the plain "dashProfessor" list is requested.
	 */
	private void getSurveys(String key, String listMethod, SurveyConstants.TYPE type) {
		// Request the survey list for the professor, filtered by survey type
		HashMap<String, Object> params = new HashMap<>();
		// Either value is null when the preference is missing.
		params.put("userNC", user.getString("userNC", null));
		params.put("roleId", user.getString("profile", null));
		// Comparing from the constant side means a null type does not throw.
		if (SurveyConstants.TYPE.SURVEY_AUTO.equals(type)) params.put("surveyType", "autoevaluation");
		else if (SurveyConstants.TYPE.SURVEY_DIRECTOR.equals(type)) params.put("surveyType", "director");
		
		SurveyTask task = new SurveyTask(getActivity());
		task.setForceRefresh(false);
		task.setFragment(this);
		task.setKey(key);
		task.executeTask(Action.GET_SURVEY_LIST, listMethod, params);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already set while the superclass's
		// onCreate runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Opens the QR scanner only once the camera permission is granted. The stored CAMERA flag
	 * records that the permission was asked for before. With no rationale to show and the flag
	 * set, the system will no longer prompt, so the app details settings screen opens instead of a
	 * request.
	 */
	private void requestPermissions() {
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
				// 4041 must match the case in onRequestPermissionsResult, or a grant will not open
				// the scanner.
				requestPermissions(new String[]{Manifest.permission.CAMERA}, 4041);
			} else {
				if (user.getBoolean(Manifest.permission.CAMERA, false)) {
					startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null)));
				} else {
					requestPermissions(new String[]{Manifest.permission.CAMERA}, 4041);
				}
			}
			
			// Written after every branch that asks or opens settings, so once a denial is final,
			// later attempts on the no-rationale path lead to settings.
			SharedPreferences.Editor editor = user.edit();
			editor.putBoolean(Manifest.permission.CAMERA, true);
			editor.commit();
		} else {
			startActivity(new Intent(getActivity(), QrActivity.class));
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 4041:
				// grantResults can be empty when the request is interrupted. Only a granted first
				// entry opens the scanner; a denial does nothing.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startActivity(new Intent(getActivity(), QrActivity.class));
				}
				break;
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// data must not be null. The notification string refreshes the highlighted icons, and each
		// survey key refreshes its own badge and the grouped total. Director updates are ignored
		// unless that icon is shown.
		if("com.melralor.unab.notification".equals(data.toString())) {
			NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail);
		} else if (data.toString().equals("dashProfessor")) {
			countSurvey("dashProfessor", surveyCorner);
			countSurvey();
		} else if (data.toString().equalsIgnoreCase("dashProfessorAuto")) {
			countSurvey("dashProfessorAuto", surveyAutoCorner);
			countSurvey();
		} else if (showIconDirectorSurvey && data.toString().equalsIgnoreCase("dashProfessorDirectory")) {
			countSurvey("dashProfessorDirectory", surveyDirectorCorner);
			countSurvey();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Badge updates stop while the fragment is off screen; onResume recomputes them.
		isVisible = false;
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		isVisible = true;
		NotificationCore.highlightingIcon(resourcesToPaint, resourcesCourseDetail);
		countSurvey("dashProfessor", surveyCorner);
		countSurvey("dashProfessorAuto", surveyAutoCorner);
		if (showIconDirectorSurvey) countSurvey("dashProfessorDirectory", surveyDirectorCorner);
		countSurvey();
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		isVisible = false;
		NotificationCore.getObservableObject().deleteObserver(this);
		SurveyTask.getObservableObject().deleteObserver(this);
	}
	
	/**
	 * Adds getLeft up the parent chain until the parent is the root view, giving an x offset
	 * relative to the root. A button at left 20 inside a row at left 30 whose parent is the root
	 * gives 50. The view must be attached under the root view.
	 */
	private int getRelativeLeft(View myView) {
	    if (myView.getParent() == myView.getRootView())
	        return myView.getLeft();
	    else
	        return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}

	/**
	 * Same walk with getTop, giving the y offset relative to the root view.
	 */
	private int getRelativeTop(View myView) {
	    if (myView.getParent() == myView.getRootView())
	        return myView.getTop();
	    else
	        return myView.getTop() + getRelativeTop((View) myView.getParent());
	}
	
	/**
	 * Builds the pop-in for a grouped panel. The panel grows from zero to full size while sliding
	 * from the tapped button to its own place. For example, parentLeft 30, parentTop 400,
	 * buttonHeight 81 and containerTop 150 give a start offset of x 30 and y 400 - 150 + 40 = 290.
	 */
	private AnimationSet getAnimation(float parentLeft, float parentTop, int buttonHeight, int containerTop) {
		float left = 0 - 0 + parentLeft;
		// buttonHeight / 2 is integer division, so an odd height rounds down (81 gives 40) before
		// the float addition.
		float top = -containerTop + parentTop + (buttonHeight / 2);
		
		// This constructor scales about the panel's top-left corner.
		ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f);
		TranslateAnimation translate = new TranslateAnimation(left, 0, top, 0);
		
		// false lets each child keep its own interpolator. setFillBefore applies the starting
		// transformation before the animation begins.
		AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(scale);
		animation.addAnimation(translate);
		
		animation.setFillBefore(true);
		animation.setDuration(200);
		
		return animation;
	}
	
}

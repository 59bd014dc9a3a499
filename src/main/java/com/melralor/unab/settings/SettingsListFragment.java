/*
 * Builds the settings screen as a list of rows and routes each tap to a sub-screen, a web page, a
 * profile switch or a server task. onCreateView fills mItems through loadItems, wraps it in the
 * static mAdapter, and hooks both row clicks (onItemClick) and the privacy-policy switch listener.
 * Row positions index mItems and the adapter alike, so dialogs and tasks pass a position back to
 * update the same row. The privacy-policy flow runs from the switch to PrivacyPolicyDialogFragment
 * and back through onActivityResult with request code 1, while rejection goes through executeTask.
 * Logout clears model singletons and saved preferences, then finishes the host activity.
 */
package com.melralor.unab.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.TimelineAgenda.model.TimelineAgendaModel;
import com.melralor.unab.announcement.model.AnnouncementModel;
import com.melralor.unab.app.Constants;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.challenge.model.ChallengeModel;
import com.melralor.unab.entrepreneurmessagesnew.model.MessageModel;
import com.melralor.unab.entrepreneurnews.model.EntrepreneurNewsModel;
import com.melralor.unab.entrepreneurprofile.Model.EntrepreneurModel;
import com.melralor.unab.entrepreneursearch.EntreprenuerSearchModel;
import com.melralor.unab.entrepreneursearch.model.EntrepreneurSearchModelNew;
import com.melralor.unab.event.model.EventModel;
import com.melralor.unab.grades.model.GradesModel;
import com.melralor.unab.guide.model.GuideModel;
import com.melralor.unab.home.HomeActivity;
import com.melralor.unab.jobportal.Model.JobPortalCommentModel;
import com.melralor.unab.jobportal.Model.JobPortalListModel;
import com.melralor.unab.jobportal.Model.JobPortalSearchModel;
import com.melralor.unab.jobportal.Model.JobPortalSearchModelNew;
import com.melralor.unab.mypublishedoffers.model.PublishOfferModel;
import com.melralor.unab.notificationcore.RegisterUser;
import com.melralor.unab.notificationcore.model.NotificationCoreModel;
import com.melralor.unab.policy.PolicyTask;
import com.melralor.unab.policy.PrivacyPolicyDialogFragment;
import com.melralor.unab.schedule.model.ScheduleModel;
import com.melralor.unab.settings.model.SettingsNotificationVO;
import com.melralor.unab.settings.model.SettingsVO;
import com.melralor.unab.settings.model.SettingsVO.TARGET;
import com.melralor.unab.entrepreneurtimeline.Model.TimelineModel;
import com.melralor.unab.tips.model.TipsModel;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.CustomSwitch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SettingsListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {

	public enum TYPE{
		HEADER,
		ITEM
	}
	
	/**
	 * Rows shown by the list; loadItems clears and refills this same instance, and mAdapter is
	 * built on it, so an index here matches an adapter position.
	 */
	private List<SettingsVO> mItems = new ArrayList<SettingsVO>();
	/**
	 * Static so the anonymous listeners and callbacks reach the current adapter; each onCreateView
	 * replaces it.
	 */
	public static SettingsAdapter mAdapter;
	   
	private static final String SCREEN_NAME = "SETTINGS";
	/**
	 * True from onCreateView and onResume until onPause; notificationSettings checks it so a late
	 * task result does not swap fragments while this screen is paused.
	 */
	public static boolean isVisible = false;
    /**
     * Created in onCreateView and handed to PolicyTask by executeTask, so a rejection sent before
     * the view exists would carry null.
     */
    public static ProgressDialog mProgressDialog = null;
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		//*******************************************************
		// Definición interfaz de usuario para un Fragment
		//*******************************************************        
	    
		
		// Inflamos el layout correspondiente al fragment
		View view = inflater.inflate(R.layout.settings_view_normal_p_style1, parent, false);
		
		// Establecemos color de fondo
		view.setBackgroundColor(getResources().getColor(R.color.white));
		
		// Cambiar el detalle de la barra de titulo
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(R.string.settings_title_text_view);
		
		
		// Boton para cerrar sesion
		Button mButton = (Button) view.findViewById(R.id.settings_logout_button);
		mButton.setOnClickListener(logout);
		
		//Inicializando progres dialog
		String initializingData =  getString(R.string.loading);
		
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(initializingData);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		
		
		// The touch feedback calls View.setAlpha, which needs API 11, so the listener is only
		// attached above GINGERBREAD_MR1 (API 10).
		if(Constants.API > Build.VERSION_CODES.GINGERBREAD_MR1){
			mButton.setOnTouchListener(onTouch);
		}
		
		// Cargar datos para la lista
		mItems = loadItems();
		
		// Only rows that are available and target PRIVACY_POLICY react; turning the switch on
		// opens the policy dialog, turning it off asks for confirmation before rejecting.
		SettingsAdapter.OnCheckedChangeListener onCheckedChangeListener =  new SettingsAdapter.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(int position, CompoundButton buttonView, boolean isChecked) {
				SettingsVO currentSetting = mAdapter.getItem(position);
				
				if(currentSetting.isAvailable()){
					switch(currentSetting.getTarget()){
					
						case PRIVACY_POLICY:
							if(isChecked){
								privacyPolicyDialog(position);
							}else{
								AlertDialog.Builder builder = new AlertDialog.Builder(
										getActivity());
	
								builder.setTitle(R.string.privacy_policy_title_alert);
								builder.setMessage(R.string.privacy_policy_message_alert);
								builder.setPositiveButton(R.string.privacy_policy_accept_button,
												new DialogInterface.OnClickListener() {
	
													public void onClick(DialogInterface dialog,
															int id) {
														// Confirming sends status REJECTED to the server and
														// clears the row's model flag, so a later
														// notifyDataSetChanged keeps the switch off.
														executeTask("REJECTED", position);
														mItems.get(position).setChecked(false);
													}
												}); 
								builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Restore the switch without firing the listener again
										((CustomSwitch) buttonView).setChecked(true, false);
									}
								});
								// Both button handlers capture position and buttonView, so the row
								// acted on is the one whose switch was toggled.
								AlertDialog dialog = builder.show();
	
								dialog.setCanceledOnTouchOutside(false);
							}	
								
							break;
					
					}
				}
				
			}
		};
		
		// The adapter gets the listener so that each switch reports its row position, which is
		// then resolved back through mAdapter.getItem.
		mAdapter = new SettingsAdapter(getActivity(), mItems, onCheckedChangeListener);
		ListView mList = (ListView) view.findViewById(R.id.settings_list);
	    mList.setAdapter(mAdapter);	    
	    mList.setOnItemClickListener(this);
	    isVisible = true;
	    
	    
		return view;
	}

	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the field is already set whenever the superclass's
		// onCreate runs.
		this.screenName = SettingsListFragment.SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	
	/**
	 * Rebuilds the row list in a fixed order: Configuration header, Performance, Notifications,
	 * Information header, About us, Help and Privacy notice, then optional rows. Example: a
	 * student with several profiles gets 10 rows, with the policy switch at index 7, the profile
	 * header at 8 and Select profile at 9; any other multi-profile user gets 9 rows, with Select
	 * profile at 8.
	 */
	private List<SettingsVO> loadItems(){
		
		mItems.clear();
		
		//Configuracion
		
		SettingsVO header1 = new SettingsVO();
		header1.setName( getString(R.string.settings_configuration));
		// Headers are unavailable, so onItemClick and the switch listener ignore them.
		header1.setAvailable(false);
		header1.setHeader(true);
		mItems.add(header1);
		
		SettingsVO itemPerformance = new SettingsVO();
		itemPerformance.setName( getString(R.string.settings_performance));
		itemPerformance.setAvailable(true);
		itemPerformance.setHeader(false);
		itemPerformance.setTarget(TARGET.PERFORMANCE);
		mItems.add(itemPerformance);
		
		SettingsVO itemNotifications = new SettingsVO();
		itemNotifications.setName( getString(R.string.settings_notifications));
		itemNotifications.setAvailable(true);
		itemNotifications.setHeader(false);
		itemNotifications.setTarget(TARGET.NOTIFICATIONS);
		mItems.add(itemNotifications);
		
		//Informacion
		SettingsVO header2 = new SettingsVO();
		header2.setName( getString(R.string.settings_information));
		header2.setAvailable(false);
		header2.setHeader(true);
		mItems.add(header2);
		
		SettingsVO itemAboutUs = new SettingsVO();
		itemAboutUs.setName( getString(R.string.settings_about_us));
		itemAboutUs.setAvailable(true);
		itemAboutUs.setHeader(false);
		itemAboutUs.setTarget(TARGET.ABOUT_US);
		mItems.add(itemAboutUs);
		
		SettingsVO itemHelp = new SettingsVO();
		itemHelp.setName( getString(R.string.settings_help));
		itemHelp.setAvailable(true);
		itemHelp.setHeader(false);
		itemHelp.setTarget(TARGET.HELP);
		mItems.add(itemHelp);
		
		SettingsVO itemPrivacyNotice = new SettingsVO();
		itemPrivacyNotice.setName( getString(R.string.settings_privacy));
		itemPrivacyNotice.setAvailable(true);
		itemPrivacyNotice.setHeader(false);
		itemPrivacyNotice.setTarget(TARGET.PRIVACY_NOTICE);
		mItems.add(itemPrivacyNotice);
		
		SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		String roleId = settings.getString("profile", "");
		// With no saved status the default PENDING leaves the switch off.
		String policyAccept = settings.getString("policyStatus", "PENDING");
		
		
		// Only the "student" profile gets the policy switch; any other value, including the empty
		// default, skips it.
		if(roleId.equals("student")){
			SettingsVO itemPrivacyPolicy = new SettingsVO();
			itemPrivacyPolicy.setName(getString(R.string.settings_privacy_policy));
			// Matched case-insensitively, so "accepted" also turns the switch on; both branches
			// keep the row available and differ only in the checked state.
			if(policyAccept.equalsIgnoreCase("ACCEPTED"))
			{
				itemPrivacyPolicy.setChecked(true);
				itemPrivacyPolicy.setAvailable(true);
			}
			else
			{
				itemPrivacyPolicy.setChecked(false);
				itemPrivacyPolicy.setAvailable(true);
			}
			
			itemPrivacyPolicy.setHeader(false);
			itemPrivacyPolicy.setTarget(TARGET.PRIVACY_POLICY);
			itemPrivacyPolicy.setType(com.melralor.unab.settings.model.SettingsVO.TYPE.SWITCH);
			mItems.add(itemPrivacyPolicy);
		}
		
		
		// The profile section is added only when the saved flag is true; it defaults to false when
		// missing.
		boolean isMultiprofile = settings.getBoolean("isMultiprofile", false);
		
		if(isMultiprofile){
			SettingsVO header3 = new SettingsVO();
			header3.setName( getString(R.string.settings_profile));
			header3.setAvailable(false);
			header3.setHeader(true);
			mItems.add(header3);
			
			SettingsVO itemSelectProfile = new SettingsVO();
			itemSelectProfile.setName( getString(R.string.settings_select_profile));
			itemSelectProfile.setAvailable(true);
			itemSelectProfile.setHeader(false);
			itemSelectProfile.setTarget(TARGET.SELECT_PROFILE);
			mItems.add(itemSelectProfile);
		}
		
		
		
		return mItems;
	}
	
	/**
	 * Sends userNC, the saved profile as roleId and a fixed language to the notification
	 * categories service through SettingsTask. The task receives this fragment through
	 * setFragment, and notificationSettings is the public method here that opens the next screen
	 * from a list of categories.
	 */
	private void callNotificationMashup(){
	    
		SharedPreferences settings =  getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		String userNC		= settings.getString("userNC", "");
		String userRole 	= settings.getString("profile", "");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("userNC", userNC);
		params.put("roleId", userRole);
		params.put("lang", "es");
		
		// The task gets its own local progress dialog rather than the shared mProgressDialog.
		ProgressDialog progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getString(R.string.loading));
		
		SettingsTask settingsTask = new SettingsTask(getActivity());
		settingsTask.setFragment(this);
		settingsTask.setmProgressDialog(progressDialog);
		settingsTask.executeTask(Action.GET_NOTIFICATION_PREFERENCES, "notificationGetCategories", params);
		
	}


	/**
	 * Opens the notification preferences screen with the category list stored as a Serializable
	 * argument. The cast throws if the list implementation is not Serializable. When isVisible is
	 * false, nothing happens and the list is dropped.
	 */
	public void notificationSettings(List<SettingsNotificationVO> listNotifications) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Fragment fragment = new SettingsNotificationsFragment();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("com.melralor.unab.content", (Serializable) listNotifications);
		fragment.setArguments(mBundle);
		
		if(isVisible){
			transaction.replace(R.id.main_container, fragment);
			transaction.addToBackStack("CONFIG");
			transaction.commit();
			// Runs the commit at once so the new fragment is in place before this method returns.
			fragmentManager.executePendingTransactions();
		}
	}
	
	/**
	 * Replaces the main container and records the change on the back stack, so Back returns to
	 * this list. The About us and Help methods follow the same pattern under their own back-stack
	 * names.
	 */
	private void performanceSettings() {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Fragment fragment = new SettingPerformanceFragment();
		
		transaction.replace(R.id.main_container, fragment);
		transaction.addToBackStack("PERFORMANCE");
		transaction.commit();
		fragmentManager.executePendingTransactions();
	}
	
	private void aboutUsSettings() {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Fragment fragment = new SettingsAboutUsFragment();
		
		transaction.replace(R.id.main_container, fragment);
		transaction.addToBackStack("ABOUT");
		transaction.commit();
		fragmentManager.executePendingTransactions();
	}
	
	private void helpSettings() {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		
		Fragment fragment = new SettingsHelpFragment();
		
		transaction.replace(R.id.main_container, fragment);
		transaction.addToBackStack("HELP");
		transaction.commit();
		fragmentManager.executePendingTransactions();
	}
	
	/**
	 * Opens the saved privacy notice address in a browser, falling back to a built-in address when
	 * none is stored.
	 */
	private void privacyNoticeSettings() {
		String url = "";
		SharedPreferences sessionSettings =  getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		
		url = sessionSettings.getString("privacy", "http://www.university.example/");
		
		if(!url.startsWith("https://") && !url.startsWith("http://")){
		     url = "http://" + url;
		}
		
		startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
	}
	
	private View.OnClickListener logout = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String logout = getString(R.string.settings_logout_alert);
			showAlertLogout(logout);				
		}
    };
	
    /**
     * Asks for logout confirmation. No only closes the dialog. Yes deregisters the user, empties
     * each model singleton listed below, overwrites the session preferences and finishes the
     * activity with result 100.
     */
    private void showAlertLogout(String message) {
		 
		//*******************************************************
		// Confirmación para cerrar sesión
		//*******************************************************
    	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		        
		String noText  = getString(R.string.btn_no);
		String yesText = getString(R.string.btn_yes);
		
		builder.setNegativeButton(noText, null);
		builder.setPositiveButton(yesText, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String packageName = getActivity().getPackageName();
				SharedPreferences settings = getActivity().getSharedPreferences(
						packageName, Context.MODE_PRIVATE);
				
				SharedPreferences.Editor editor 	   = settings.edit();
				
				RegisterUser.deregisterUser();
				NotificationCoreModel.getInstance().removeModel();
				TimelineModel.getInstance().removeModel();
				TipsModel.getInstance().removeModel();
				TimelineAgendaModel.getInstance().removeModel();
				JobPortalListModel.getInstance().removeModel();
				JobPortalSearchModel.getInstance().removeModel();
				JobPortalCommentModel.getInstance().removeModel();
				JobPortalSearchModelNew.getInstance().removeModel();
				GuideModel.getInstance().removeModel();
				EntrepreneurSearchModelNew.getInstance().removeModel();
				EntreprenuerSearchModel.getInstance().removeModel();
				MessageModel.getInstance().removeModel();
				ChallengeModel.getInstance().removeModel();
				EntrepreneurNewsModel.getInstance().removeModel();
				PublishOfferModel.getInstance().removeModel();
				EntrepreneurModel.getInstance().removeModel();
				AnnouncementModel.getInstance().removeModel();
				EventModel.getInstance().removeModel();
				GradesModel.getInstance().removeModel();
				ScheduleModel.getInstance().removeModel();
				
				
				 
				// Session keys are overwritten with fixed logged-out values rather than removed,
				// so later reads get these values instead of each reader's own defaults.
				editor.putBoolean("login", false);
				editor.putBoolean("isMultiprofile", false);
				editor.putBoolean("isRegister", false);
				editor.putString("numMaxList", "20");
				
				editor.putString("roleId", "minidash");
				editor.putString("name", "");
				editor.putString("userTokens", "NOMOODLE");
				editor.putString("userId", "minidash");
				editor.putString("userNC", "minidash");
				editor.putString("profile", "minidash");
				editor.putString("username", "");
				editor.putString("password", "");
				// Zero timestamps are earlier than any real time.
				editor.putLong("dailyLogin", new Date(0).getTime());
				editor.putLong("dateSyncNotifications", new Date(0).getTime());
				editor.putString("period", "");
				editor.putString("fullYearPeriod", "");
				editor.putString("email", "");
				editor.putString("year", "");
				editor.putString("pidm", "");
				editor.putString("carrerCode", "minidash");
				editor.putString("campus", "");
				editor.putString("campusName", "");
				editor.putString("userType", "");
				editor.putString("studentUserType", "");
				editor.putString("professorUserType", "");
				editor.putString("roleType", "");
				editor.putBoolean("isDirector", false);
				editor.putString("eimageUrl", "null");
				
				editor.putString("policyStatus", "");
				editor.putString("policyHtml", "");
				editor.putString("policyUrl", "");
				editor.putString("policyFullUrl", "");
				editor.putString("userGA", "");
				
				// commit writes synchronously, so the reset values are stored before the activity
				// finishes.
				editor.commit();
				
				Intent intent = new Intent();
				// Result code 100 is handed to whichever activity started the host, which decides
				// what follows a logout.
				getActivity().setResult(100, intent);
				getActivity().finish();
				
			}
		});				
		builder.show();
	}

	/**
	 * Acts only on available rows. Headers are never available, and the privacy-policy row has no
	 * case here, so tapping it does nothing; its switch handles it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		SettingsVO currentSetting = mAdapter.getItem(position);
		
		
		if(currentSetting.isAvailable()){
			
			switch(currentSetting.getTarget()){
				case PERFORMANCE: 
					performanceSettings();
					break;					
				case NOTIFICATIONS: 
					callNotificationMashup();
					break;
				case ABOUT_US:
					aboutUsSettings();
					break;					
				case HELP:
					helpSettings();
					break;					
				case PRIVACY_NOTICE:
					privacyNoticeSettings();
					break;
				case SELECT_PROFILE:
					// Clears the notification sync timestamp before switching profile; apply
					// stores it asynchronously.
					SharedPreferences.Editor editor = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit();
					editor.putLong("dateSyncNotifications", new Date(0).getTime());
					editor.apply();
					Intent intent = new Intent(getActivity(), HomeActivity.class);
					intent.putExtra("loadDashboard", false);
					intent.putExtra("changeProfile", true);
					// Request code 200 comes back to onActivityResult.
					startActivityForResult(intent, 200);
					break;
				
				
			}
			
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	  
		// Fires whenever the result code equals the request code; for example, HomeActivity
		// answering request 200 with result 200 finishes this activity and restarts HomeActivity
		// with CLEAR_TOP.
		if(requestCode == resultCode)
		{
			Intent intent = new Intent(getActivity(), HomeActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().finish();
			startActivity(intent);
		}
		
		// Request code 1 is the one privacyPolicyDialog sets on the dialog, whose result must
		// carry the extras "item" (row index) and "status".
		if (requestCode == 1) {

			int item = data.getExtras().getInt("item");
			String status = data.getExtras().getString("status");

			if (resultCode == Activity.RESULT_OK) {

				Log.d("SettingsListFragment", "PRIVACY: OK");

				// A status other than ACCEPTED or REJECTED leaves the row unchanged, but the list
				// is still refreshed.
				if(status.equalsIgnoreCase("ACCEPTED"))
				{
					mItems.get(item).setChecked(true);
					mItems.get(item).setAvailable(true);
				}
				else
				{
					if(status.equalsIgnoreCase("REJECTED"))
					{
						mItems.get(item).setChecked(false);
						mItems.get(item).setAvailable(true);
					}
				}

				mAdapter.notifyDataSetChanged();

			} else if (resultCode == Activity.RESULT_CANCELED) {

				Log.d("SettingsListFragment", "PRIVACY: NOK");

				mAdapter.notifyDataSetChanged();

			}

		}

	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		isVisible = true;
		// Refreshes rows whose model changed while the screen was paused.
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}
	
	/**
	 * Dims the logout button to half opacity while pressed and restores it on release or cancel;
	 * returning false lets the click listener still run.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("ClickableViewAccessibility")
	private View.OnTouchListener onTouch = new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
	        if(event.getAction() == MotionEvent.ACTION_DOWN){
	        	v.setAlpha((float) 0.5);
	        }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
	        	v.setAlpha((float) 1);
	        }
			return false;
		}
    };

    /**
     * Shows the privacy policy dialog for the row at item. The target request code 1 routes its
     * result to onActivityResult.
     */
    public void privacyPolicyDialog(int item){

    	// open dialog with policy data
		FragmentManager manager = getActivity().getSupportFragmentManager();
		PrivacyPolicyDialogFragment dialog = new PrivacyPolicyDialogFragment();
		dialog.setTargetFragment(this, 1);
		Bundle bundle = new Bundle();
		bundle.putString("key", "com.melralor.unab.settings");
		bundle.putInt("item", item);
		dialog.setArguments(bundle);
		dialog.setCancelable(true);
		dialog.show(manager, "PRIVACY_POLICY");
		// Runs the show transaction now so getDialog returns the dialog and the dismiss listener
		// can be attached right away.
		manager.executePendingTransactions();

		if (dialog.getDialog() != null) {
			dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// On dismiss the list redraws from the model, so a switch turned on but not
					// confirmed returns to its stored state.
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Collects the user identifiers from preferences, using an empty string for any missing key;
	 * the email comes from the "email" key.
	 */
	private HashMap getParameters()
	{
		HashMap<String, String> mapParameters = new HashMap<String, String>();

		SharedPreferences settings = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);
		mapParameters.put("userId", settings.getString("userId", ""));
		mapParameters.put("userNC", settings.getString("userNC", ""));
		mapParameters.put("userEmail", settings.getString("email", ""));

		return mapParameters;
	}

	/**
	 * Sends the policy status for row item through PolicyTask using the shared progress dialog;
	 * the status is added to the identifier map under "status".
	 */
	private void executeTask(String status, int item)
	{
		PolicyTask policyTask = new PolicyTask(
				getActivity());
		policyTask.setKey("REJECT_ALERT_DIALOG");
		policyTask.setStatus(status);
		policyTask.setItem(item);
		policyTask.setProgressDialog(mProgressDialog);
		HashMap parameters;
		parameters = getParameters();
		parameters.put("status", status);
		policyTask.executeTask(Action.PRIVACY_POLICY_UPDATE, "policySaveStatusClient",
				parameters);
	}
	
}

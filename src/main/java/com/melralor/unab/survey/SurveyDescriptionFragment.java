/*
 * Shows one survey's HTML description with a single button whose label and action depend on the
 * survey's user status, and routes the user to the question screen or the summary screen. The
 * survey and its optional type come from the fragment arguments. A key joined from the survey,
 * subject, professor and program ids indexes the cached questions in SurveyQuestionModel and is
 * handed to every SurveyTask this fragment starts. The static isVisible and loadSummary flags let
 * a summary request made while the fragment is paused wait until onResume.
 */
package com.melralor.unab.survey;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.survey.model.SurveyQuestionModel;
import com.melralor.unab.survey.model.SurveyQuestionVO;
import com.melralor.unab.survey.model.SurveyVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.WebviewActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class SurveyDescriptionFragment extends FragmentMelralor {

	/**
	 * Read from the "survey" argument in onCreateView; its ids, status, URL and question sequence
	 * drive the button, the menu, the cache key and the request parameters.
	 */
	public SurveyVO survey;

	public Context context;
	public FragmentManager fm;

	/**
	 * Set in onCreate from the "type" argument; this field, not the local of the same name in
	 * onCreateView, is passed on to the question and summary fragments.
	 */
	private SurveyConstants.TYPE type;
	/**
	 * Static so the static showProgress and hideProgress can reach it; each onCreateView builds a
	 * new dialog, so the most recent instance wins.
	 */
	public static ProgressDialog mProgressDialog;

	// visibility of the Screen
	public static boolean isVisible;
	// flag to know if the summary have ido load when the Screen become visible
	public static boolean loadSummary;

	/**
	 * Example: survey id 12, subject "MAT1", professor 7 and program "P3" concatenate to
	 * "12MAT17P3", with no separators between the parts.
	 */
	private static String key;

	/**
	 * Paused and resumed together with the fragment in onPause and onResume.
	 */
	WebView surveyDescription;

	private static final String SCREEN_NAME_PROFESSOR = "SURVEY PROFESSOR DESCRIPTION";
	private static final String SCREEN_NAME_GENERAL = "SURVEY DESCRIPTION";


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.survey_list_description_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

		// Set before any navigation can run, because loadSummary checks it before it touches the
		// fragment manager.
		isVisible = true;

		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(getActivity().getString(R.string.survey_title_description));
		actionBar.setSubtitle(null);
		accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.survey_title_description);

		// Precondition: the arguments must hold a "survey" SurveyVO; without it the key build
		// below throws a NullPointerException.
		survey = (SurveyVO) this.getArguments().get("survey");

		// local value only; the field is set in onCreate
		SurveyConstants.TYPE type = SurveyConstants.TYPE.SURVEY_GENERAL;

		if (this.getArguments().containsKey("type")) {
			type = (SurveyConstants.TYPE) this.getArguments().get("type");
		}

		// The same key is given to each SurveyTask and used for every SurveyQuestionModel lookup,
		// so it must be built before any click can happen.
		key =   new StringBuilder().append(survey.getSurveyId()).
				append(survey.getSubjectId()).
				append(survey.getProfessorId()).
				append(survey.getProgramCode()).toString();

		surveyDescription = (WebView)view.findViewById(R.id.survey_list_description);

		//discription of service
		String mSurveyDescription = survey.getSurveyDescription();
		surveyDescription.getSettings().setDefaultTextEncodingName("utf-8");
		// The description is rendered as an HTML document in UTF-8 with a null base URL.
		surveyDescription.loadDataWithBaseURL(null, mSurveyDescription, "text/html", "utf-8", null);

		//button to charge question screen
		Button btnStart = (Button)view.findViewById(R.id.survey_beginbutton);
		btnStart.setSelected(true);
		btnStart.setOnClickListener(loadQuestionScreen);

		//depending of the status of the service we change the button
		switch (survey.getUserStatus()) {
			case "answering":{
				//will change the text in the button
				btnStart.setText(getString(R.string.survey_continue));
				break;
			}
			case "answered":{
				//will change the text in the button
				btnStart.setText(getString(R.string.survey_summary));
				break;
			}
			default: btnStart.setText(getString(R.string.survey_start));
		}

		setHasOptionsMenu(true);

		// Indeterminate and not cancelable, so only hideProgress can close it once it is shown.
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getString(R.string.loading));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);

		// Stored for the click listener and the navigation methods, which start tasks and
		// transactions later.
		context = getActivity();
		fm = getActivity().getSupportFragmentManager();

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_survey, menu);
		// The summary entry is always removed from this screen; the URL entry stays only when the
		// survey URL is not the empty string.
		menu.removeItem(R.id.menu_survey_summary);
		if(survey.getUrl().equals("")) menu.removeItem(R.id.menu_survey_url);
	}

	/**
	 * Manage the click on the URL button
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case R.id.menu_survey_url:
				// Opens the survey URL in WebviewActivity, passing it as a Uri under "URL"
				// together with the description title.
				Intent intent = new Intent(getContext(), WebviewActivity.class);
				intent.putExtra("URL", Uri.parse(survey.getUrl()));
				intent.putExtra("title",  getResources().getString(R.string.survey_title_description));
				getContext().startActivity(intent);
				return super.onOptionsItemSelected(item);
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Runs before onCreateView. Any type other than SURVEY_GENERAL selects the professor
		// screen name, and that includes a missing type, which casts to null.
		type = (SurveyConstants.TYPE) this.getArguments().get("type");

		if(SurveyConstants.TYPE.SURVEY_GENERAL.equals(type)){
			screenName = SCREEN_NAME_GENERAL;
		}else{
			screenName = SCREEN_NAME_PROFESSOR;
		}

		super.onCreate(savedInstanceState);
	}

	private View.OnClickListener loadQuestionScreen = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Answered surveys go to the summary: directly when questions are already synced,
			// otherwise after a forced question fetch with the progress dialog shown.
			if("answered".equals(survey.getUserStatus())){
				if(!survey.isQuestionsSync()){
					showProgress();
					executeTask();
				}else{
					loadSummary();
				}
			}else{
				// With cached questions, a SYNC_QUESTIONS task is started and loadQuestion runs
				// right after it, without waiting on any result in this code; without a cache, the
				// list is fetched and the progress dialog is shown.
				if(SurveyQuestionModel.getInstance().hasQuestion(key)){
					SurveyTask task = new SurveyTask(context);
					task.setKey(key);
					task.setSurveyDescriptionFragment(SurveyDescriptionFragment.this);
					task.setSurveyQuestions(survey.getSurveyQuestion());
					task.setFragment(SurveyDescriptionFragment.this);
					task.setSurvey(survey);
					task.executeTask(Action.SYNC_QUESTIONS, "surveySyncQuestionsClientV2", null);

					loadQuestion();
				}else{
					//execute task
					showProgress();
					executeTask();
				}
			}
		}
	};

	/**
	 * called to charge the question screen with the questions
	 */
	public void loadQuestion(){
		// While answering, the question screen opens at the first non-description question. That
		// question's answer is "MelralorNull", or it is empty and not hidden. If no such question
		// exists, the summary opens instead. In any other status, it opens at question 0.
		int position 	= 0;
		// Questions come from the model cache for this survey's key, not from the survey object.
		List<SurveyQuestionVO> questionListModel = SurveyQuestionModel.getInstance().getQuestionList(key);
		Bundle bundle 		= new Bundle();
		boolean isEmpty = false;

		if("answering".equals(survey.getUserStatus())){
			for(int i=0; i < questionListModel.size(); i++){
				if(!"description".equals(questionListModel.get(i).getQtype())){
					if((questionListModel.get(i).getAnswer().equals("MelralorNull")) || (questionListModel.get(i).getAnswer().length()==0
							&& (questionListModel.get(i).getHidden().equals("false")))){
						position = i;
						isEmpty = true;
						break;
					}
				}
			}
		}

		// isEmpty separates "first open question is at index 0" from "no open question". Example:
		// answers "" (not hidden) and "a" give position 0 and isEmpty true, so the question screen
		// opens at 0; answers "a" and "b" leave position 0 and isEmpty false, so the summary
		// opens.
		if(position == 0 && "answering".equals(survey.getUserStatus()) && !isEmpty){
			loadSummary();
		}else{
			//set the size of the question list
			SurveyQuestionFragment.sizeList 			 = questionListModel.size();
			//set the position
			SurveyQuestionFragment.position 			 = position;
			//set the question list
			SurveyQuestionFragment.questionListModel 	 = questionListModel;
			FragmentTransaction transaction = fm.beginTransaction();

			bundle.putSerializable("survey", survey);
			bundle.putSerializable("type", type);
			SurveyQuestionFragment surveyQuestionFragment = new SurveyQuestionFragment();
			surveyQuestionFragment.setArguments(bundle);
			// Closes the dialog shown by the click path before the question screen replaces this
			// one.
			hideProgress();
			transaction.replace(R.id.main_container, surveyQuestionFragment);
			transaction.addToBackStack("SURVEY_QUESTION");
			transaction.commit();
			// Runs the queued replace now instead of on a later main-thread pass.
			fm.executePendingTransactions();
		}
	}

	/**called to charge the summary screen*/
	public void loadSummary(){
		// While paused, the request is only recorded in the flag, and onResume runs it once the
		// fragment is visible again.
		if(isVisible){
			List<SurveyQuestionVO> questionListModel = SurveyQuestionModel.getInstance().getQuestionList(key);
			//set the size of the question list
			SurveyQuestionFragment.sizeList 			 = questionListModel.size();
			// One past the list size, so it matches no question index; 5 questions give position
			// 6.
			SurveyQuestionFragment.position 			 = SurveyQuestionFragment.sizeList+1;

			FragmentTransaction transaction = fm.beginTransaction();
			// Queues a pop of every back stack entry. It runs before the replace below when
			// executePendingTransactions executes both, so Back from the summary does not return
			// to the description or the question screens.
			fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			Bundle bundle 		  	 = new Bundle();

			bundle.putSerializable("survey", survey);
			// The cast works only when the cached list's class implements Serializable; otherwise
			// it throws ClassCastException.
			bundle.putSerializable("questions", (Serializable)questionListModel);
			bundle.putSerializable("type", type);

			SurveySummaryFragment surveySummaryFragment = new SurveySummaryFragment();
			surveySummaryFragment.setArguments(bundle);
			transaction.replace(R.id.main_container, surveySummaryFragment);
			transaction.addToBackStack(null);
			transaction.commit();
			fm.executePendingTransactions();
		}else{
			//The screen is not visible, then, we have to keep the flag to charge when the screen become visible
			loadSummary = true;
		}
	}

	/**
	 * Always forces a refresh. The boolean from the task is returned, but the click listener
	 * ignores it.
	 */
	private boolean executeTask() {
		SurveyTask task = new SurveyTask(context);
		task.setKey(key);
		task.setSurveyDescriptionFragment(this);
		//set force refresh
		task.setForceRefresh(true);
		//set the list of questions
		task.setSurveyQuestions(survey.getSurveyQuestion());
		task.setSurvey(survey);
		//call the task
		return task.executeTask(Action.GET_SURVEY_QUESTION_LIST, "surveyQuestionGetListClientV2", getParametersForQuestion());
	}

	/**
	 * Create the params for the question list request
	 * @return parameters
	 */
	private HashMap<String, Object> getParametersForQuestion(){

		// Preferences are read from the file named after the package; a missing "profile" or
		// "userNC" entry becomes a null value in the map.
		HashMap<String, Object> surveyQuestionParams = new HashMap<>();
		
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		
		surveyQuestionParams.put("roleId"			, prefs.getString("profile", null));
		surveyQuestionParams.put("userNC"	   	 	, prefs.getString("userNC", null));
		surveyQuestionParams.put("surveyId"		 	, survey.getSurveyId());
		surveyQuestionParams.put("sequence"			, survey.getSurveyQuestion());
		surveyQuestionParams.put("subjectId"	   	, survey.getSubjectId());
		surveyQuestionParams.put("professorId"	 	, survey.getProfessorId());
		surveyQuestionParams.put("programCode"	 	, survey.getProgramCode());
		
		return surveyQuestionParams;
	}

	/**
	 * Requires onCreateView to have run first, since mProgressDialog is null until then.
	 */
	public static void showProgress(){
		mProgressDialog.show();
	}

	public static void hideProgress(){
		mProgressDialog.dismiss();
	}

	@Override
	public void onResume() {
		super.onResume();
		isVisible = true;
		// The flag is cleared before the call, so a deferred summary request runs only once.
		if(loadSummary){
			loadSummary = false;
			loadSummary();
		}
		surveyDescription.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// From now on loadSummary only records its request in the flag instead of changing
		// fragments.
		isVisible = false;
		surveyDescription.onPause();
	}
}

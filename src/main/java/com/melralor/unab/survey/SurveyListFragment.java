/*
 * Lists surveys of one type, first from the SurveyModel cache and then through a SurveyTask
 * started after the activity is created, on swipe-to-refresh, and on resume when the static
 * forceToRefresh flag is set. The cache key and the type come from a HashMap stored under the
 * "com.melralor.unab.content" argument. The type chooses the screen name, the service name and the
 * extra "surveyType" parameter. Tapping a row opens SurveyDescriptionFragment with that survey and
 * type, adding it to the back stack.
 */
package com.melralor.unab.survey;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.survey.model.SurveyModel;
import com.melralor.unab.survey.model.SurveyVO;
import com.melralor.unab.utils.Action;

import java.util.HashMap;
import java.util.List;

public class SurveyListFragment extends FragmentMelralor implements
//== Interfaces
SwipeRefreshLayout.OnRefreshListener, 
		AdapterView.OnItemClickListener 
{
	/**
	 * The same list object backs the adapter; onItemClick indexes into it by row position.
	 */
	private List<SurveyVO> mItems;
	private SurveyConstants.TYPE type;

	//== Components class ==//
	public static ActionBar mActionBar;
	public static TextView mEmptyList;
	public static SurveyListAdapter mAdapter;

	public static SwipeRefreshLayout mSwipeRefreshLayout;

	public static String key;

	/**
	 * Read and cleared in onResume; when set, it triggers exactly one forced refresh.
	 */
	public static boolean forceToRefresh;
	public static boolean isVisible;

	private static final String SCREEN_NAME_AUTO = "SURVEY AUTO LIST";
	private static final String SCREEN_NAME_DIRECTOR = "SURVEY DIRECTOR LIST";
	private static final String SCREEN_NAME_PROFESSOR = "SURVEY PROFESSOR LIST";
	private static final String SCREEN_NAME_GENERAL = "SURVEY LIST";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View view = inflater.inflate(R.layout.survey_list_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.white));

		// SURVEY_GENERAL stays only when there are no arguments; otherwise the map's type replaces
		// it, even when the map holds no type.
		type = SurveyConstants.TYPE.SURVEY_GENERAL;
		Bundle args=this.getArguments();
		if(args!=null) {
			HashMap<String, Object> map = (HashMap<String, Object>) args.get("com.melralor.unab.content");
			key = (String) map.get("key");
			type = (SurveyConstants.TYPE) map.get("type");
		}

		//All access to the ActionBar is made using call getSupportActionBar().
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.survey_title_text_view);
		accessibilityFragmentNameScreen((AppCompatActivity) getActivity(),R.string.survey_short_title_text);

		mSwipeRefreshLayout = (SwipeRefreshLayout)
				view.findViewById(R.id.survey_container);

		mSwipeRefreshLayout.setOnRefreshListener(this);

		mSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);

		// The spinner's end offset is 24dp converted to pixels; at density 2.0 that is 48px.
		mSwipeRefreshLayout.setProgressViewOffset(false, 0,
			(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
		
		mEmptyList       = (TextView) view.findViewById(R.id.survey_list_empty);

		//load the cached surveys
		mItems    = SurveyModel.getInstance().getSurveyList(key);
		mAdapter  = new SurveyListAdapter(getActivity(), mItems, type);

		//Hide/show the empty list text view
		setVisibilityEmptyList(mEmptyList, mItems.size());

		final ListView listView = (ListView) view.findViewById(R.id.survey_list);
		listView.setAdapter(mAdapter);

		listView.setOnItemClickListener(this);

		//set the flag to indicate that the screen is visible
		isVisible = true;

		//mark the notifications as read
		NotificationCore.markRead("srv", null, null);

		return view;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Unlike onCreateView, this assumes the arguments and the map both exist; a missing type
		// falls through to the professor screen name.
		Bundle args=this.getArguments();
		HashMap<String, Object> map = (HashMap<String, Object>) args.get("com.melralor.unab.content");
		type = (SurveyConstants.TYPE) map.get("type");

		if(SurveyConstants.TYPE.SURVEY_GENERAL.equals(type)){
			screenName = SCREEN_NAME_GENERAL;
		}else if(SurveyConstants.TYPE.SURVEY_AUTO.equals(type)){
			screenName = SCREEN_NAME_AUTO;
		}else if(SurveyConstants.TYPE.SURVEY_DIRECTOR.equals(type)){
			screenName = SCREEN_NAME_DIRECTOR;
		}else{
			screenName = SCREEN_NAME_PROFESSOR;
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {

		// The first load does not force a refresh, so the task is free to rely on cached data.
		super.onActivityCreated(savedInstanceState);
		//execute the task to get the survey without refresh
		executeTask(false);
	}

	@Override
	public void onRefresh() {
		//execute the task to get the survey with refresh
		executeTask(true);
	}

	/**
	 * Get the surveys using the SurveyTask
	 */
	private void executeTask(boolean forceRefresh){
		SurveyTask task = new SurveyTask(getActivity());
		task.setForceRefresh(forceRefresh);
		task.setFragment(this);
		task.setKey(key);

		// PROFESSOR uses the professor service, AUTO and DIRECTOR share the director service, and
		// everything else, including null, uses the general service.
		String serviceName = "surveyGetListClientV2";
		if(SurveyConstants.TYPE.SURVEY_PROFESSOR.equals(type)){
			serviceName = "surveyProfessorGetListClientV2";
		}else if(SurveyConstants.TYPE.SURVEY_AUTO.equals(type)
				|| SurveyConstants.TYPE.SURVEY_DIRECTOR.equals(type)){
			serviceName = "surveyDirectorGetListClientV2";
		}

		task.executeTask(Action.GET_SURVEY_LIST, serviceName, createParams());
	}

	/**
	 * Create the params for the survey list request
	 * @return parameters
	 */
	private HashMap<String, Object> createParams() {
		HashMap<String, Object> surveyParams = new HashMap<>();
		SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		
		surveyParams.put("userNC", 		prefs.getString("userNC", null));
		surveyParams.put("roleId", 		prefs.getString("profile", null));
		// AUTO and DIRECTOR call the same service and are told apart only by this parameter; other
		// types send no "surveyType".
		if(SurveyConstants.TYPE.SURVEY_AUTO.equals(type)) {
			surveyParams.put("surveyType", "autoevaluation");
		}else if(SurveyConstants.TYPE.SURVEY_DIRECTOR.equals(type)){
			surveyParams.put("surveyType", "director");
		}

		return surveyParams;
	}

	@Override
	public void onResume() {
		super.onResume();
		if(forceToRefresh){
			forceToRefresh = false;
			executeTask(true);
		}
		//update the last update text
		updateLastUpdate(SurveyModel.getInstance().getLastUpdate(key), mActionBar);
		//hide or show the empty message
		setVisibilityEmptyList(mEmptyList, SurveyModel.getInstance().getSurveyList(key).size());

		isVisible = true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		//get the survey selected
		SurveyVO survey = mItems.get(position);
		//call the survey description fragment
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();

		//prepare the bundle with the survey selected
		Bundle bundle = new Bundle();
		bundle.putSerializable("survey", survey);
		bundle.putSerializable("type", type);

		SurveyDescriptionFragment surveyDescriptionFragment = new SurveyDescriptionFragment();
		surveyDescriptionFragment.setArguments(bundle);

		transaction.replace(R.id.main_container, surveyDescriptionFragment);
		transaction.addToBackStack("SURVEY_DESCRIPTION");
		transaction.commit();

		// Runs the replace at once rather than on a later main-thread pass.
		fm.executePendingTransactions();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared when the fragment pauses and set again in onCreateView and onResume.
		isVisible = false;
	}
}

/*
 * Shows the summary of one survey and sends it. onCreateView reads the "survey" and "type"
 * arguments, builds the list of questions that show, and sets up the adapter, the send button and
 * the sending dialog. Tapping a row points SurveyQuestionFragment's statics at that question and
 * puts it on the back stack, so Back returns here. onResume then rebuilds the list and the
 * percentage from SurveyQuestionModel, which picks up answers and hidden flags changed there.
 * Sending checks the mandatory answers, then hands the survey and its parameters to SurveyTask
 * with Action.SEND_SURVEY.
 */
package com.melralor.unab.survey;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.Constants;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.survey.model.SurveyQuestionModel;
import com.melralor.unab.survey.model.SurveyQuestionVO;
import com.melralor.unab.survey.model.SurveyVO;
import com.melralor.unab.utils.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the questions of a survey that show, with their answers and the share answered, and sends
 * the survey ("sendSurveyClient") once every mandatory one has an answer. Tapping a question
 * opens it to change the answer. A sent survey is only read. The statics are read by SurveyTask
 * when a sync or the send answer arrives.
 */
public class SurveySummaryFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {

	private static final String SCREEN_NAME = "SURVEY SUMMARY";

	/**
	 * Replaced on each onCreateView; it is indeterminate and cannot be cancelled by the user while
	 * a send runs.
	 */
	public static ProgressDialog mProgressDialog;
	public static boolean visible;
	public static SurveyVO survey;
	public static List<SurveyQuestionVO> questionsVisibles;
	public static SummaryAdapter mAdapter;
	/**
	 * Set by SurveyTask when the send was accepted while this screen was away; onResume then
	 * closes it.
	 */
	public static boolean surveySent;
	/**
	 * Static so the static updateTextPercentage can write to it; it stays null until the first
	 * onCreateView, which that method checks.
	 */
	private static TextView mPercentage;

	private SurveyConstants.TYPE type;
	private boolean editable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.survey_summary_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.white));

		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(R.string.survey_summary);
		actionBar.setSubtitle(null);
		accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.survey_summary);

		survey = (SurveyVO) getArguments().get("survey");
		type = (SurveyConstants.TYPE) getArguments().get("type");
		// A survey with status "answered" is read only: the send button is hidden and row taps are
		// ignored.
		editable = !"answered".equals(survey.getUserStatus());

		mPercentage = (TextView) view.findViewById(R.id.survey_summary_percentage);

		// Must be set before updateTextPercentage runs, because that method returns early while
		// the list is null.
		questionsVisibles = getQuestionList();
		mAdapter = new SummaryAdapter(getActivity());
		mAdapter.setItems(questionsVisibles);
		ListView listView = (ListView) view.findViewById(R.id.survey_summary_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

		Button sendButton = (Button) view.findViewById(R.id.survey_summary_send);
		sendButton.setOnClickListener(sendSurvey);
		sendButton.setVisibility(editable ? View.VISIBLE : View.GONE);

		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMessage(getString(R.string.sending));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);

		updateTextPercentage();
		visible = true;
		return view;
	}

	/**
	 * The questions of the current survey that show: not hidden, and not a plain description.
	 */
	public static List<SurveyQuestionVO> getQuestionList() {
		List<SurveyQuestionVO> list = new ArrayList<>();
		for (SurveyQuestionVO question : SurveyQuestionModel.getInstance().getQuestionList(getKey())) {
			if (!"true".equals(question.getHidden()) && !"description".equals(question.getQtype())) {
				list.add(question);
			}
		}
		return list;
	}

	/**
	 * Shows the share of the questions on the list that have an answer, e.g. 3 of 4 gives 75%.
	 */
	public static void updateTextPercentage() {
		if (mPercentage == null || questionsVisibles == null) {
			return;
		}
		int answered = 0;
		for (SurveyQuestionVO question : questionsVisibles) {
			if (question.getAnswer().trim().length() > 0) {
				answered++;
			}
		}
		// An empty list shows 100 instead of dividing by zero, and the integer division truncates,
		// so 2 of 3 answered gives 66, not 67.
		int percentage = questionsVisibles.isEmpty() ? 100 : answered * 100 / questionsVisibles.size();
		mPercentage.setText(Constants.CONTEXT.getString(R.string.survey_summary_percentage, percentage));
	}

	/**
	 * The same key SurveyDescriptionFragment builds from the four ids.
	 */
	private static String getKey() {
		return survey.getSurveyId() + survey.getSubjectId() + survey.getProfessorId() + survey.getProgramCode();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// In read-only mode a tap opens nothing.
		if (!editable) {
			return;
		}
		// The adapter index counts only shown questions, but SurveyQuestionFragment walks the full
		// list, hidden and description questions included. So the position is looked up in that
		// full list.
		List<SurveyQuestionVO> list = SurveyQuestionModel.getInstance().getQuestionList(getKey());
		SurveyQuestionFragment.questionListModel = list;
		SurveyQuestionFragment.sizeList = list.size();
		SurveyQuestionFragment.position = list.indexOf(mAdapter.getItem(index));

		Bundle bundle = new Bundle();
		bundle.putSerializable("survey", survey);
		bundle.putSerializable("type", type);
		SurveyQuestionFragment fragment = new SurveyQuestionFragment();
		fragment.setArguments(bundle);

		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.main_container, fragment);
		// With a back stack entry, Back from the question returns to this summary, whose onResume
		// then refreshes the rows.
		transaction.addToBackStack("SURVEY_QUESTION");
		transaction.commit();
		fm.executePendingTransactions();
	}

	private View.OnClickListener sendSurvey = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only questions that show are checked, so a hidden mandatory question does not block
			// sending.
			for (SurveyQuestionVO question : questionsVisibles) {
				if ("1".equals(question.getMandatory()) && question.getAnswer().trim().length() == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(R.string.survey_mandatory_missing);
					builder.setPositiveButton(R.string.ok, null);
					builder.show();
					return;
				}
			}
			// The task gets the key, this fragment and the survey along with the request, which
			// lets its reply handling reach the same stored survey.
			SurveyTask task = new SurveyTask(getActivity());
			task.setKey(getKey());
			task.setFragment(SurveySummaryFragment.this);
			task.setSurvey(survey);
			task.setSurveyQuestions(survey.getSurveyQuestion());
			task.executeTask(Action.SEND_SURVEY, "sendSurveyClient", getParameters());
		}
	};

	/**
	 * The sync request's parameters, with every answer of the survey: an empty answer goes as
	 * "MelralorNull", as in a sync.
	 */
	private HashMap<String, Object> getParameters() {
		String key = getKey();
		SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
		JSONArray answers = new JSONArray();
		// Every question is sent, hidden and description ones too, each with its hidden flag and
		// the timestamp saveAnswer stamped on it.
		for (SurveyQuestionVO question : SurveyQuestionModel.getInstance().getQuestionList(key)) {
			try {
				JSONObject answer = new JSONObject();
				answer.put("id", question.getId());
				answer.put("timestamp", question.getTimestamp());
				answer.put("hidden", question.getHidden());
				answer.put("answer", question.getAnswer().length() == 0 ? "MelralorNull" : question.getAnswer());
				answers.put(answer);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		HashMap<String, Object> parameters = new HashMap<>();
		// Either value is null when the preference was never stored.
		parameters.put("roleId", preferences.getString("profile", null));
		parameters.put("userNC", preferences.getString("userNC", null));
		parameters.put("timestamp", SurveyQuestionModel.getInstance().getTimestamp(key));
		parameters.put("clientSource", "MOBILE");
		parameters.put("answers", answers);
		parameters.put("surveyId", survey.getSurveyId());
		parameters.put("subjectId", survey.getSubjectId());
		parameters.put("professorId", survey.getProfessorId());
		parameters.put("programCode", survey.getProgramCode());
		parameters.put("previousClientTS", SurveyQuestionModel.getInstance().getPreviousClientTS(key));
		// Client time in seconds, the same unit as the answer timestamps.
		parameters.put("actualClientTS", System.currentTimeMillis() / 1000);
		return parameters;
	}

	@Override
	public void onResume() {
		super.onResume();
		visible = true;
		// The flag is cleared first so the close happens once. Popping the whole back stack leaves
		// main_container with the list that SurveyActivity added without a back stack entry.
		if (surveySent) {
			surveySent = false;
			getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			return;
		}
		// Answers or dependencies may have changed on the question screen, so the shown questions
		// and the share are computed again.
		questionsVisibles = getQuestionList();
		mAdapter.setItems(questionsVisibles);
		mAdapter.notifyDataSetChanged();
		updateTextPercentage();
	}

	@Override
	public void onPause() {
		super.onPause();
		visible = false;
	}

	/**
	 * Rows of question and answer; a choice answer shows its options separated by commas.
	 */
	public static class SummaryAdapter extends BaseAdapter {

		private final Context context;
		private List<SurveyQuestionVO> items = new ArrayList<>();

		public SummaryAdapter(Context context) {
			this.context = context;
		}

		public void setItems(List<SurveyQuestionVO> items) {
			// The list is kept by reference, not copied; callers must call notifyDataSetChanged
			// afterwards for the ListView to redraw.
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public SurveyQuestionVO getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as is; both text views are always set below, so no old text
			// stays.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.survey_summary_list_cell_item_normal_p_style1, parent, false);
			}
			SurveyQuestionVO question = getItem(position);
			String statement = question.getQuestionStatementDisplay();
			((TextView) convertView.findViewById(R.id.survey_summary_question)).setText(statement.length() > 0 ? statement : question.getQuestionStatement());
			// Choice answers are stored joined by "|" as saveAnswer builds them, so "A|B" shows as
			// "A, B". An empty answer shows the no-answer text.
			String answer = question.getAnswer().trim();
			((TextView) convertView.findViewById(R.id.survey_summary_answer)).setText(answer.length() > 0
					? answer.replace("|", ", ") : context.getString(R.string.survey_no_answer));
			return convertView;
		}
	}
}

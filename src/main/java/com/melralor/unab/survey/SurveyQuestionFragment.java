package com.melralor.unab.survey;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.survey.model.SurveyOptionVO;
import com.melralor.unab.survey.model.SurveyQuestionModel;
import com.melralor.unab.survey.model.SurveyQuestionVO;
import com.melralor.unab.survey.model.SurveyVO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows one question of a survey at a time, at the static position, and keeps the answer in
 * SurveyQuestionModel (unsynced, so the next sync uploads it). Choice questions ("singlechoice",
 * "multichoice") list their options, "description" only shows its text, any other type takes a
 * written answer. Past the last question the summary opens. The statics are set by the screen
 * that opens this one and read by SurveyTask while a sync answer arrives.
 */
public class SurveyQuestionFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {

	private static final String SCREEN_NAME = "SURVEY QUESTION";

	public static int sizeList;
	public static int position;
	public static List<SurveyQuestionVO> questionListModel;
	public static boolean visible;
	public static SurveyVO survey;
	public static SurveyQuestionFragment instance;

	private SurveyConstants.TYPE type;
	private String key;
	private boolean editable;

	private TextView mProgress;
	private TextView mStatement;
	private ListView mOptionList;
	private EditText mAnswer;
	private Button mPreviousButton;
	private SurveyQuestionAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.survey_question_view_normal_p_style1, container, false);
		view.setBackgroundColor(getResources().getColor(R.color.white));

		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(R.string.survey_short_title_text);
		actionBar.setSubtitle(null);
		accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.survey_short_title_text);

		survey = (SurveyVO) getArguments().get("survey");
		type = (SurveyConstants.TYPE) getArguments().get("type");
		// The same key SurveyDescriptionFragment builds from the four ids.
		key = survey.getSurveyId() + survey.getSubjectId() + survey.getProfessorId() + survey.getProgramCode();
		// A sent survey is only read again.
		editable = !"answered".equals(survey.getUserStatus());

		mProgress = (TextView) view.findViewById(R.id.survey_question_progress);
		mStatement = (TextView) view.findViewById(R.id.survey_question_statement);
		mAnswer = (EditText) view.findViewById(R.id.survey_question_answer);
		mAnswer.setEnabled(editable);

		mAdapter = new SurveyQuestionAdapter(getActivity(), new ArrayList<SurveyOptionVO>(), editable);
		mOptionList = (ListView) view.findViewById(R.id.survey_question_options);
		mOptionList.setAdapter(mAdapter);
		mOptionList.setOnItemClickListener(this);

		mPreviousButton = (Button) view.findViewById(R.id.survey_question_previous);
		mPreviousButton.setOnClickListener(previousQuestion);
		Button nextButton = (Button) view.findViewById(R.id.survey_question_next);
		nextButton.setOnClickListener(nextQuestion);

		instance = this;
		visible = true;
		setHasOptionsMenu(true);
		loadQuestion();

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_survey, menu);
		// Only the jump to the summary applies here.
		menu.removeItem(R.id.menu_survey_url);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_survey_summary) {
			saveAnswer();
			validateDependency(SurveyQuestionModel.getInstance().getQuestion(key, position), position);
			loadSummary();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the question at position, skipping hidden ones; past the end, the summary.
	 */
	public void loadQuestion() {
		questionListModel = SurveyQuestionModel.getInstance().getQuestionList(key);
		sizeList = questionListModel.size();
		while (position < sizeList && "true".equals(questionListModel.get(position).getHidden())) {
			position++;
		}
		if (position >= sizeList) {
			loadSummary();
			return;
		}

		SurveyQuestionVO question = questionListModel.get(position);
		mProgress.setText(getString(R.string.survey_question_progress, position + 1, sizeList));
		String statement = question.getQuestionStatementDisplay();
		mStatement.setText(statement.length() > 0 ? statement : question.getQuestionStatement());

		mAdapter.clear();
		if (isChoice(question)) {
			mAdapter.addAll(question.getOptions());
			mOptionList.setVisibility(View.VISIBLE);
			mAnswer.setVisibility(View.GONE);
		} else if ("description".equals(question.getQtype())) {
			mOptionList.setVisibility(View.GONE);
			mAnswer.setVisibility(View.GONE);
		} else {
			mAnswer.setText(question.getAnswer());
			mOptionList.setVisibility(View.GONE);
			mAnswer.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
		mPreviousButton.setEnabled(previousPosition() >= 0);
	}

	/**
	 * Recomputes which questions show after an answer to question changed, then moves position
	 * from newPosition to the first question that shows.
	 */
	public void validateDependency(SurveyQuestionVO question, int newPosition) {
		List<SurveyQuestionVO> list = SurveyQuestionModel.getInstance().getQuestionList(key);
		for (SurveyQuestionVO other : list) {
			if (question != null && question.getId().equals(other.getDependsOn())) {
				new SurveyTask(getActivity()).updateDependency(list);
				break;
			}
		}
		int next = newPosition;
		while (next < list.size() && "true".equals(list.get(next).getHidden())) {
			next++;
		}
		position = next;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		SurveyQuestionVO question = questionListModel.get(position);
		SurveyOptionVO option = mAdapter.getItem(index);
		if ("singlechoice".equals(question.getQtype())) {
			for (SurveyOptionVO other : question.getOptions()) {
				other.setOptionSelected(other == option);
			}
		} else {
			option.setOptionSelected(!option.isOptionSelected());
		}
		mAdapter.notifyDataSetChanged();
		saveAnswer();
	}

	private View.OnClickListener nextQuestion = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveAnswer();
			SurveyQuestionVO question = SurveyQuestionModel.getInstance().getQuestion(key, position);
			if (question != null && editable && "1".equals(question.getMandatory())
					&& !"description".equals(question.getQtype()) && question.getAnswer().trim().length() == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.survey_mandatory_question);
				builder.setPositiveButton(R.string.ok, null);
				builder.show();
				return;
			}
			validateDependency(question, position + 1);
			loadQuestion();
		}
	};

	private View.OnClickListener previousQuestion = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			saveAnswer();
			int previous = previousPosition();
			if (previous >= 0) {
				position = previous;
				loadQuestion();
			}
		}
	};

	/**
	 * The nearest question before position that shows, or -1.
	 */
	private int previousPosition() {
		for (int i = Math.min(position, sizeList) - 1; i >= 0; i--) {
			if (!"true".equals(questionListModel.get(i).getHidden())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Stores the answer on screen when it changed: choice names joined by "|", or the written
	 * text. It is stamped with the server's time (client time plus the known offset) and left
	 * unsynced.
	 */
	private void saveAnswer() {
		SurveyQuestionVO question = SurveyQuestionModel.getInstance().getQuestion(key, position);
		if (!editable || question == null || "description".equals(question.getQtype())) {
			return;
		}
		String answer;
		if (isChoice(question)) {
			StringBuilder selected = new StringBuilder();
			for (SurveyOptionVO option : question.getOptions()) {
				if (option.isOptionSelected()) {
					if (selected.length() > 0) {
						selected.append("|");
					}
					selected.append(option.getOptionName());
				}
			}
			answer = selected.toString();
		} else {
			answer = mAnswer.getText().toString().trim();
		}
		if (!answer.equals(question.getAnswer())) {
			question.setAnswer(answer);
			question.setSync(false);
			question.setTimestamp(System.currentTimeMillis() / 1000 + SurveyQuestionModel.getInstance().getDiffTimestamp(key));
			SurveyQuestionModel.getInstance().persistData();
		}
	}

	private boolean isChoice(SurveyQuestionVO question) {
		return "singlechoice".equals(question.getQtype()) || "multichoice".equals(question.getQtype());
	}

	/**
	 * Opens the summary in place of the survey screens, as SurveyDescriptionFragment does: Back
	 * from it returns to the list.
	 */
	private void loadSummary() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		List<SurveyQuestionVO> list = SurveyQuestionModel.getInstance().getQuestionList(key);
		sizeList = list.size();
		position = sizeList + 1;

		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		FragmentTransaction transaction = fm.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putSerializable("survey", survey);
		bundle.putSerializable("questions", (Serializable) list);
		bundle.putSerializable("type", type);

		SurveySummaryFragment surveySummaryFragment = new SurveySummaryFragment();
		surveySummaryFragment.setArguments(bundle);
		transaction.replace(R.id.main_container, surveySummaryFragment);
		transaction.addToBackStack(null);
		transaction.commit();
		fm.executePendingTransactions();
	}

	@Override
	public void onResume() {
		super.onResume();
		visible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// A written answer left on screen is kept too.
		saveAnswer();
		visible = false;
	}
}

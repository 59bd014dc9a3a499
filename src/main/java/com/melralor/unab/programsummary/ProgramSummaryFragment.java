/*
 * Inflates the summary layout and reads "key" and an optional "programId" from the arguments. It
 * builds a ProgramSummaryTask with a non-cancelable progress dialog, draws what
 * ProgramSummaryModel already holds for the key, then starts the request with parameters taken
 * from the session prefs. The fields view, key and mActionBar are shared between onCreateView and
 * loadData. loadData can be called again later, but it does nothing until the view has been
 * inflated.
 */
package com.melralor.unab.programsummary;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.programsummary.model.ProgramSummaryModel;
import com.melralor.unab.programsummary.model.ProgramSummaryVO;
import com.melralor.unab.utils.Action;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Academic summary of one program: program, campus, school, the student's status and the
 * averages. The summary is cached per "key" argument and loaded by ProgramSummaryTask, which calls
 * loadData; a program chosen in ProgramSummaryListFragment comes as "programId".
 */
public class ProgramSummaryFragment extends FragmentMelralor {

    private static final String SCREEN_NAME = "PROGRAM SUMMARY";
    /**
     * Cache key under which ProgramSummaryModel is read and which is passed to the task; it stays
     * null when there are no arguments.
     */
    private String key;
    /**
     * Set only when a program was picked in the list; it is sent to the server only when non-null.
     */
    private String programId;
    /**
     * Root view from onCreateView; loadData returns early while it is null.
     */
    private View view;
    private ActionBar mActionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.programsummary_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle args = getArguments();
        if (args != null) {
            key = args.getString("key");
            programId = args.getString("programId");
        }
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.program_summary_title_text_view);
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.program_summary_title_text_view);

        // Handed to the task below; this fragment never shows or dismisses it itself.
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);

        ProgramSummaryTask task = new ProgramSummaryTask(getActivity());
        task.setKey(key);
        // There is no pull-to-refresh on this screen, so the request always runs with forceRefresh
        // false.
        task.setForceRefresh(false);
        task.setmProgressDialog(progressDialog);
        task.setProgramSummaryFragment(this);

        // A cached summary shows at once; the task then reloads it when it is old.
        loadData();
        // getParameters runs here, after key and programId have been read from the arguments, so
        // the program choice reaches the request.
        task.executeTask(Action.GET_PROGRAM_SUMMARY, "academicInfoClient", getParameters());

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // screenName is assigned before super.onCreate, so it already holds this screen's name
        // while the base class's onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * User values are null when absent from the prefs, roleId comes from the "profile" entry, and
     * lang is always "es". If "programList" is missing or not a JSON array, new JSONArray throws,
     * the exception is caught, and "programs" is left out of the map.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        parameters.put("userId", sp.getString("userId", null));
        parameters.put("userNC", sp.getString("userNC", null));
        parameters.put("roleId", sp.getString("profile", null));
        parameters.put("lang", "es");
        if (programId != null) {
            parameters.put("programId", programId);
        }
        try {
            parameters.put("programs", new JSONArray(sp.getString("programList", "")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parameters;
    }

    /**
     * Shows the summary stored for the key; before the first answer only the averages are hidden.
     */
    void loadData() {
        if (view == null) {
            return;
        }
        ProgramSummaryModel model = ProgramSummaryModel.getInstance();
        ProgramSummaryVO info = model.getProgramSummaryInfo(key);
        // The last-update time is refreshed even when nothing is cached yet.
        FragmentMelralor.updateLastUpdate(model.getLastUpdate(key), mActionBar);

        View averages = view.findViewById(R.id.programsummary_averages_container);
        // With no cached summary, only the averages are hidden; the other text views keep their
        // layout defaults until a summary arrives.
        if (info == null) {
            averages.setVisibility(View.GONE);
            return;
        }

        setText(R.id.programsummary_program_name, info.getProgramName());
        // Each line formats its value into a string resource, so the label wording comes from the
        // resources and only the value comes from info.
        setText(R.id.programsummary_program_code, getString(R.string.program_summary_code, info.getProgramCode()));
        setText(R.id.programsummary_campus, getString(R.string.program_summary_campus, info.getCampus()));
        setText(R.id.programsummary_school, getString(R.string.program_summary_school, info.getSchool()));
        setText(R.id.programsummary_status, getString(R.string.program_summary_status, info.getStatus()));
        setText(R.id.programsummary_level, getString(R.string.program_summary_level, info.getLevel()));
        setText(R.id.programsummary_time, getString(R.string.program_summary_time, info.getTime()));
        setText(R.id.programsummary_admission_period, getString(R.string.program_summary_admission_period, info.getAdmissionPeriod()));
        setText(R.id.programsummary_period, getString(R.string.program_summary_period, info.getPeriod()));
        setText(R.id.programsummary_last_active_period, getString(R.string.program_summary_last_active_period, info.getLastActivePeriod()));
        setText(R.id.programsummary_approved_subject, getString(R.string.program_summary_approved_subject, info.getApprovedSubject()));
        setText(R.id.programsummary_approved_credit, getString(R.string.program_summary_approved_credit, info.getApprovedCredit()));
        setText(R.id.programsummary_loan, getString(R.string.program_summary_loan, info.getLoan()));
        setText(R.id.programsummary_deduction, getString(R.string.program_summary_deduction, info.getDeduction()));

        // The averages show only what the server allows, under the labels it sends.
        boolean displayPPA = model.displayPPA(key);
        boolean displayPGA = model.displayPGA(key);
        // The container shows when at least one average is allowed; for example, displayPPA true
        // and displayPGA false keeps the container and the PPA line visible and hides the PGA
        // line.
        averages.setVisibility(displayPPA || displayPGA ? View.VISIBLE : View.GONE);
        setText(R.id.programsummary_average_title, model.getAverageToDisplay(key));
        // Text is the model's label, then ": ", then the value; a label "PPA" and a value "4.1"
        // give "PPA: 4.1".
        setText(R.id.programsummary_ppa, model.getPpaToDisplay(key) + ": " + info.getPpa());
        setText(R.id.programsummary_pga, model.getPgaToDisplay(key) + ": " + info.getPga());
        view.findViewById(R.id.programsummary_ppa).setVisibility(displayPPA ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.programsummary_pga).setVisibility(displayPGA ? View.VISIBLE : View.GONE);
    }

    /**
     * Expects id to name a TextView inside view.
     */
    private void setText(int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }
}

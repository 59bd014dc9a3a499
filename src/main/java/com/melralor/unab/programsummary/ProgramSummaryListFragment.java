/*
 * Parses the session's "programList" and keeps, for each JSON object, a {name, id, campus code}
 * entry in programs and the same name in a parallel list that backs the ArrayAdapter. A row's
 * position therefore indexes both lists. A tap builds per-program arguments and replaces
 * main_container with the destination fragment chosen by "type". The transaction is added to the
 * back stack and run at once.
 */
package com.melralor.unab.programsummary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.activityciade.ActivityCiadeListFragment;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.coordinatorciade.CoordinatorCiadeListFragment;
import com.melralor.unab.directory.DirectoryListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Program picker, shown when the user has more than one program. The "type" argument names the
 * screen that asked for it ("activity", "coordinator" or "directory"; none for the program
 * summary); a tap opens that screen's list for the chosen program's campus, or its summary. The
 * activity and coordinator screens count only the programs of the current period, as they do.
 */
public class ProgramSummaryListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {

    private static final String SCREEN_NAME = "PROGRAM LIST";
    /**
     * Base cache key from the arguments; each program gets key + "_" + its id, so a null key
     * yields, for id "7", "null_7".
     */
    private String key;
    /**
     * Selects the destination; null or any unlisted value opens ProgramSummaryFragment.
     */
    private String type;
    /**
     * Each program as {name, id, campus code}.
     */
    private List<String[]> programs = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.programsummary_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle args = getArguments();
        if (args != null) {
            key = args.getString("key");
            type = args.getString("type");
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.program_list_title_text_view);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.program_list_title_text_view);

        SharedPreferences sp = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        boolean currentPeriodOnly = "activity".equals(type) || "coordinator".equals(type);
        List<String> names = new ArrayList<>();
        programs.clear();
        try {
            // A missing or invalid list, or a non-object element, throws and is caught; entries
            // added before the failure stay, so the list can be partial.
            JSONArray jsonPrograms = new JSONArray(sp.getString("programList", ""));
            for (int i = 0; i < jsonPrograms.length(); i++) {
                JSONObject program = jsonPrograms.getJSONObject(i);
                // optString returns "" for a missing key, so a program lacking both fields
                // compares "" to "" and is kept.
                if (currentPeriodOnly && !program.optString("actualPeriod").equals(program.optString("programStartYear"))) {
                    continue;
                }
                programs.add(new String[]{program.optString("programName"), program.optString("programId"), program.optString("campus_code")});
                names.add(program.optString("programName"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ListView listView = (ListView) view.findViewById(R.id.programsummary_list);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.programsummary_list_cell_item_normal_p_style1,
                R.id.programsummary_program_name_list_text_view, names));
        listView.setOnItemClickListener(this);
        // The empty message shows when no program survived the parsing and filtering.
        view.findViewById(R.id.programsummary_list_empty).setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes programs exactly as it indexes the adapter's names.
        String[] program = programs.get(position);

        Fragment fragment;
        if ("activity".equals(type)) {
            fragment = new ActivityCiadeListFragment();
        } else if ("coordinator".equals(type)) {
            fragment = new CoordinatorCiadeListFragment();
        } else if ("directory".equals(type)) {
            fragment = new DirectoryListFragment();
        } else {
            fragment = new ProgramSummaryFragment();
        }

        // Each program keeps its own cached list under its own key.
        Bundle args = new Bundle();
        // For example, key "summary" and id "7" give "summary_7".
        args.putString("key", key + "_" + program[1]);
        // Every destination gets the same three arguments and reads the ones it needs.
        args.putString("CAMPUS", program[2]);
        args.putString("programId", program[1]);
        fragment.setArguments(args);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_container, fragment);
        // Back returns to this picker; executePendingTransactions makes the replace take effect
        // before onItemClick returns.
        ft.addToBackStack("PROGRAM");
        ft.commit();
        fm.executePendingTransactions();
    }
}

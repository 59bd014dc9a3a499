/*
 * Reads the stored program list, keeps the programs whose actualPeriod equals programStartYear,
 * and picks the first screen from how many match: a program chooser when more than one matches,
 * otherwise the activity list itself. Data for that screen travels in the intent extras bundle,
 * with CAMPUS set from the matches and PROGRAM_LIST added only when exactly one program matches.
 * The static context points at the live instance until it is destroyed, and removeModel clears the
 * three activity model singletons.
 */
package com.melralor.unab.activityciade;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.activityciade.model.ActivityCiadeAttendanceModel;
import com.melralor.unab.activityciade.model.ActivityCiadeCampusModel;
import com.melralor.unab.activityciade.model.ActivityCiadeModel;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.programsummary.ProgramSummaryListFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityCiadeActivity extends FragmentActivityMelralor {

	/**
	 * Last created instance of this activity; onDestroy sets it to null only while it still refers
	 * to that instance, so a newer instance keeps its reference.
	 */
	public static Context context;
	private String key;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		
		context = this;
				
		Bundle bundle = getIntent().getExtras();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			
		SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		String programList = sp.getString("programList", "");
		JSONArray jsonPrograms = null;
		List<String[]> programs = new ArrayList<String[]>();
		// Starts at 1 so that a missing or unparsable list falls through to the plain activity
		// list rather than the chooser; the default empty string makes the JSONArray constructor
		// throw.
		int size = 1;
		
		try {
			jsonPrograms = new JSONArray(programList);
			size = jsonPrograms.length();
			
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					JSONObject program = jsonPrograms.getJSONObject(i);
					
    				// Only programs of the current period
    				if (program.getString("actualPeriod")
    						.equals(program.getString("programStartYear"))) {
    					String[] data = new String[3];
        				data[0] = program.getString("programName");
    					data[1] = program.getString("programId");
    					data[2] = program.getString("campus_code");
    			    	programs.add(data);
    			    	
    			    	// Overwritten on each match, so the campus of the last matching program is
    			    	// the one passed on.
    			    	bundle.putString("CAMPUS", program.getString("campus_code"));
    				}
           		}
					
				if(programs.size() == 1) {
					bundle.putSerializable("PROGRAM_LIST", (Serializable) programs);
				}
				
				// From here size counts only the matching programs: 0 or 1 opens
				// ActivityCiadeListFragment and 2 or more opens the chooser, while an empty JSON
				// array leaves size at 0.
				size = programs.size();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(savedInstanceState != null) {
			// The fragment in main_container is restored by the fragment manager
		} else if(size > 1) {
			ProgramSummaryListFragment myListFragment = new ProgramSummaryListFragment();
			bundle.putString("type", "activity");
			myListFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.main_container, myListFragment);
		} else {			
			ActivityCiadeListFragment myListFragment = new ActivityCiadeListFragment();
            myListFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.main_container, myListFragment);
		}
		
        // Commit to re-render
        fragmentTransaction.commit();

        // Force a fragment synchronous load in order to avoid calling
        // onHiddenChanged before onCreateView
        fragmentManager.executePendingTransactions();
	}

	@Override
	protected void onDestroy() {
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	@Override
	protected void addToRemove() {
		// Registers this class in the shared activities list at most once.
		if (!activities.contains(getClass())) {
			activities.add(getClass());
		}
	}

	@Override
	public void removeModel() {
		ActivityCiadeModel.getInstance().removeModel();
		ActivityCiadeCampusModel.getInstance().removeModel();
		ActivityCiadeAttendanceModel.getInstance().removeModel();
	}
	
}

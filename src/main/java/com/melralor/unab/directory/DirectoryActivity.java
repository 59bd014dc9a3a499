/*
 * Picks the first directory screen based on how many academic programs are stored in shared
 * preferences. More than one program opens a program picker tagged for the directory; otherwise
 * the directory list opens directly. The first program's campus code is added to the intent extras
 * handed to either fragment. A static context points at the live instance and is cleared on
 * destroy. Clearing the directory model is delegated to the DirectoryModel singleton.
 */
package com.melralor.unab.directory;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.directory.model.DirectoryModel;
import com.melralor.unab.programsummary.ProgramSummaryListFragment;

import org.json.JSONArray;
import org.json.JSONException;

public class DirectoryActivity extends FragmentActivityMelralor {
	public static Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		context = this;

		// On recreation the fragment manager restores the existing fragment
		if (savedInstanceState != null)
			return;

		Bundle bundle = getIntent().getExtras();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// Defaults to 1 so that, when the stored list cannot be parsed, control falls through to
		// the plain directory list. For example, three stored programs give size 3 and open the
		// picker.
		int size = 1;
		SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
		JSONArray programJSONArray;
		try {
			programJSONArray = new JSONArray(sp.getString("programList",""));
			size = programJSONArray.length();
			if(size > 0)
				bundle.putString("CAMPUS",programJSONArray.getJSONObject(0).getString("campus_code"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(size > 1){
			ProgramSummaryListFragment programListFragment = new ProgramSummaryListFragment();
			bundle.putString("type","directory");
			programListFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.main_container, programListFragment);
		}else{
			DirectoryListFragment directoryListFragment = new DirectoryListFragment();
			directoryListFragment.setArguments(bundle);
			fragmentTransaction.add(R.id.main_container, directoryListFragment);
		}

		fragmentTransaction.commit();
		// Runs the commit right away, so the fragment is attached before onCreate returns.
		fragmentManager.executePendingTransactions();
	}
	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points at this instance, so a newer
		// instance's reference survives.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	@Override
	protected void addToRemove() {
		// Registers this class at most once in the shared activities list.
		if (!activities.contains(this.getClass())) {
			activities.add(this.getClass());
		}
	}

	@Override
	public void removeModel() {
		DirectoryModel.getInstance().removeModel();
	}
}

/*
 * Hosts the campus list: on first creation it adds a CampusListFragment, passing the launching
 * intent's extras as its arguments, and keeps a static reference to itself in context.
 */
package com.melralor.unab.campus;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.campus.model.CampusModel;

/**
 * Activity hosting the campus list.
 */
public class CampusActivity extends FragmentActivityMelralor {

	/**
	 * Static reference to the latest instance; cleared when that instance is destroyed.
	 */
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		context = this;

		// Only on first creation; after recreation the fragment manager restores the fragment, so
		// adding it again would stack a second copy.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();

			CampusListFragment mapsFragment = new CampusListFragment();
			mapsFragment.setArguments(extras);
			transaction.add(R.id.main_container, mapsFragment);
			transaction.commit();

			// Runs the add right away instead of waiting for the next main-thread pass.
			manager.executePendingTransactions();		
		}
	}

	@Override
	protected void onDestroy() {
		// A newer instance may already have replaced context, so only this instance's own
		// reference is cleared.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	@Override
	protected void addToRemove() {
		// Registers the class once; duplicates are skipped.
		if (!activities.contains(getClass())) {
			activities.add(getClass());
		}
	}
	
	@Override
	public void removeModel() {
		CampusModel.getInstance().removeModel();
	}

}

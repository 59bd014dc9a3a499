/*
 * Hosts the filter list screen: it puts a FilterListFragment into the main container and hands it
 * the intent extras unchanged.
 */
package com.melralor.unab.filter;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;

public class FilterActivity extends FragmentActivityMelralor {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);

		// Get data from bundle
		Intent intent = getIntent();
		Bundle b = intent.getExtras();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		FilterListFragment listFragment = new FilterListFragment();
		// Intent extras are passed through unchanged; the fragment reads its
		// "com.melralor.unab.content" map from them.
		listFragment.setArguments(b);

		ft.replace(R.id.main_container, listFragment);

		ft.commit();
		// Runs the commit at once, so the fragment's view and action bar title exist before
		// onCreate returns.
		fm.executePendingTransactions();
	}

	@Override
	protected void addToRemove() {

	}

	@Override
	public void removeModel() {

	}
}

/*
 * Hosts the participant list screen. On creation it adds an EntrepreneurSearchParticipantList
 * fragment to the main container, with the launching intent's extras as its arguments, and exposes
 * itself through a static context while alive.
 */
package com.melralor.unab.entrepreneursearch;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;

public class SearchActivity extends FragmentActivityMelralor {

	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main_activity);
		this.context = this;
		Bundle bundleSearch = getIntent().getExtras();

		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		EntrepreneurSearchParticipantList participantList = new EntrepreneurSearchParticipantList();
		participantList.setArguments(bundleSearch);
		transaction.add(R.id.main_container, participantList);
		transaction.commit();
		// Runs the add at once, so the fragment is attached by the time onCreate returns.
		fm.executePendingTransactions();

	}

	@Override
	protected void onDestroy() {
		// Cleared only while it still points at this activity, so destroying an older instance
		// does not wipe a newer one's reference.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	@Override
	protected void addToRemove() {

	}

	@Override
	public void removeModel() {

	}

}

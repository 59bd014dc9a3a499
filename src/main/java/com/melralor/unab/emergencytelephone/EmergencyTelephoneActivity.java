/*
 * Hosts the emergency-phone list. On creation it puts an EmergencyTelephoneListFragment into
 * main_container, passing the launching intent's extras as the fragment's arguments, and runs the
 * transaction at once.
 */
package com.melralor.unab.emergencytelephone;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.emergencytelephone.model.EmergencyTelephoneModel;

public class EmergencyTelephoneActivity extends FragmentActivityMelralor {

	/**
	 * Static reference to the live instance, set in onCreate and cleared in onDestroy.
	 */
	public static Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		context = this;
		Bundle bundle = getIntent().getExtras();
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
		EmergencyTelephoneListFragment mainEmergencyTelephoneListFragment = new EmergencyTelephoneListFragment();
		mainEmergencyTelephoneListFragment.setArguments(bundle);
		mFragmentTransaction.replace(R.id.main_container, mainEmergencyTelephoneListFragment);
		mFragmentTransaction.commit();
		mFragmentManager.executePendingTransactions();
	}

	@Override
	protected void onDestroy() {
		// Clears the reference only if it still points here, so a newer instance's reference is
		// not wiped.
		if (context == this)
			context = null;
		super.onDestroy();
	}
	
	@Override
	protected void addToRemove() {
			// Adds this class to the shared activities list at most once.
			if ( !(this.activities.contains(this.getClass())) )
				this.activities.add(this.getClass());		
	}

	@Override
	public void removeModel() {
		EmergencyTelephoneModel.getInstance().removeModel();
	}

}

package com.melralor.unab.appointmentciade;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.activityciade.model.ActivityCiadeCampusModel;
import com.melralor.unab.activityciade.model.ActivityCiadeModel;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.appointmentciade.model.AppoinmentCiadeModel;

/**
 * Manage the information and the lifeCycle of the appointment list
 */
public class AppointmentCiadeActivity extends FragmentActivityMelralor {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);

		// get the extras of the intent
		Bundle extras = getIntent().getExtras();

		// On recreation the fragment manager restores the existing list fragment
		if (savedInstanceState != null)
			return;

		/*
		 * Call the AppoinmentCiadeListFragment
		 */
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// The intent extras become the list fragment's arguments, so "key" and "type" come from
		// the launching intent.
		AppoinmentCiadeListFragment fragment = new AppoinmentCiadeListFragment();
		// Set arguments
		fragment.setArguments(extras);
		// Add the fragment and execute the transaction
		ft.add(R.id.main_container, fragment);
		ft.commit();
		// Adds the list fragment right away, before onCreate returns.
		fm.executePendingTransactions();

	}

	@Override
	protected void addToRemove() {
		// Registers this activity class once. Repeated calls do not add duplicates.
		if (!activities.contains(getClass()))
			activities.add(getClass());
	}

	@Override
	public void removeModel() {
		// Clears the appointment model and both activity models together.
		AppoinmentCiadeModel.getInstance().removeModel();
		ActivityCiadeModel.getInstance().removeModel();
		ActivityCiadeCampusModel.getInstance().removeModel();
	}
}

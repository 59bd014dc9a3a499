/*
 * Reads the launch parameters from the intent and shows the matching event screen in the main
 * container. The extras hold a map under "com.melralor.unab.content" with optional "key", "type"
 * and "course" entries, which are copied into a bundle for the fragment. DASH and COURSE open the
 * current-event list and also build a past-event list for tab switching, and NEW opens the
 * new-event form. The context and action bar are kept in static fields until this instance is
 * destroyed.
 */
package com.melralor.unab.event;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.event.model.EventModel;

import java.util.HashMap;

/**
 * This class manages the Events list screen, it passes the parameters to its fragments.
 */
public class EventActivity extends FragmentActivityMelralor implements ActionBar.TabListener {

	/**
	 * Static so other classes can reach the live activity and its action bar; onDestroy clears
	 * both.
	 */
	public static ActionBar mActionBar;
	public static Context context;

	// Handler
	private Bundle extra;
	private EventActualListFragment eventActualList;
	private EventPastListFragment eventPastList;

	// Parameters
	private EventConstants.TYPE type;
	private String uniqueIdDashboard;
    private CourseVO course;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		context = this;

		extra = getIntent().getExtras();

		if (extra != null) {

			// Each entry is optional: a missing key leaves the matching field null, and the null
			// is still passed on in the fragment arguments.
			HashMap<String, Object> objects = (HashMap<String, Object>) extra.getSerializable("com.melralor.unab.content");

            if (objects.containsKey("key"))     uniqueIdDashboard = (String) objects.get("key");
            if (objects.containsKey("type"))    type = (EventConstants.TYPE) objects.get("type");
            if (objects.containsKey("course"))  course = (CourseVO) objects.get("course");

		}

		// Configure the Action Bar
		mActionBar = getSupportActionBar();

		// Standard navigation is set and no tabs are added here, so onTabSelected only matters if
		// tabs are attached elsewhere.
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// Add the fragment corresponding to the type
		Bundle args = new Bundle();

		args.putSerializable("key", uniqueIdDashboard);
		args.putSerializable("type", type);
		args.putSerializable("course", course);

		// DASH and COURSE take the same path; the past list is created but only shown when a tab
		// other than "ACTUAL" is selected.
		switch (type) {
            case DASH:
                eventActualList = new EventActualListFragment();
                eventPastList = new EventPastListFragment();

                eventActualList.setArguments(args);
                eventPastList.setArguments(args);

                ft.replace(R.id.main_container, eventActualList);
                ft.commit();

                // Runs the committed replace at once, so the fragment is attached before onCreate
                // returns.
                fm.executePendingTransactions();

                break;
            case COURSE:
                eventActualList = new EventActualListFragment();
                eventPastList = new EventPastListFragment();

                eventActualList.setArguments(args);
                eventPastList.setArguments(args);

                ft.replace(R.id.main_container, eventActualList);
                ft.commit();

                fm.executePendingTransactions();

                break;
            case NEW:

                EventNewFragment eventNew = new EventNewFragment();

                eventNew.setArguments(args);

                ft.replace(R.id.main_container, eventNew);
                ft.commit();

                fm.executePendingTransactions();

                break;
            default:
                break;
        }
	}

	@Override
	protected void onDestroy() {

		// Clears the statics only if they still belong to this instance, so a newer EventActivity
		// that already replaced them keeps its own values.
		if (context == this) {

			context = null;
			mActionBar = null;

		}

		super.onDestroy();

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

		FragmentTransaction ft = null;

		// Stays null for the NEW type, so tab events do nothing there.
		if (eventActualList != null) {

			ft = getSupportFragmentManager().beginTransaction();

			// Any tag other than "ACTUAL" shows the past-event list.
			if (tab.getTag().equals("ACTUAL")) {

				ft.replace(R.id.main_container, eventActualList);
				ft.commit();

			} else {

				ft.replace(R.id.main_container, eventPastList);
				ft.commit();

			}

		}

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

	@Override
	public void removeModel() {

		// Clears the shared event model singleton.
		EventModel.getInstance().removeModel();

	}

	@Override
	protected void addToRemove() {

		// Registers this class only once, so repeated calls leave a single entry in the inherited
		// list.
		if (!activities.contains(getClass())) {

			activities.add(getClass());

		}

	}

}

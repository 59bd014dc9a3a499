/*
 * Shows the social network list for the key in the fragment arguments, taking the cached list from
 * the SocialModel singleton and requesting an update through SocialTask on creation and on
 * swipe-to-refresh, which forces it. Tapping a network sends an analytics event and opens its app
 * link when the package is installed, otherwise its web link. The adapter, empty label, action
 * bar, refresh layout, key and visibility flag are static so other classes can reach the screen's
 * state. Analytics labels are prefixed with the nudge's tag when SocialActivity received one.
 */
package com.melralor.unab.social;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.app.MelralorApp;
import com.melralor.unab.notification.model.NotificationVO;
import com.melralor.unab.social.model.SocialModel;
import com.melralor.unab.social.model.SocialVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.GaEvent;

import java.util.HashMap;
import java.util.List;

/**
 * Fragment class for Social List module.
 *
 */
public class SocialListFragment extends FragmentMelralor implements
        AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "SOCIAL LIST";

    private static final String TAG = "SocialListFragment";

	/**
	 * Static view state shared outside the fragment; each field is set in onCreateView.
	 */
	public static SocialAdapter mAdapter;
	/**
	 * Selects which social list is shown; passed both to SocialModel and to SocialTask.
	 */
	public static String key;
	/**
	 * Set true in onCreateView and onResume.
	 */
	public static boolean isVisible;
	public static TextView mEmptyList;
	public static ActionBar mActionBar;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Copied from SocialActivity.nudge in onStart; null when the activity got no nudge.
     */
    public static NotificationVO nudge;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.social_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle bundle = this.getArguments();
        if (bundle != null) {;
            // Without arguments the static key keeps its previous value.
            key = bundle.getString("key");
		}

		mActionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
		mActionBar.show();
        mActionBar.setTitle(R.string.social_list_title);

		//Refresh resources definitions
		mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.social_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
		// The spinner's end offset is 24dp converted to pixels for the screen density; at density
		// 2.0 that is 48 pixels.
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP,24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) rootView.findViewById(R.id.social_list_empty);

		// The cached list is shown at once; the task started below requests a fresh one.
		List<SocialVO> mItems = SocialModel.getInstance().getSocialList(key);
		mAdapter = new SocialAdapter(getActivity(), mItems);
        setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView listView = (ListView) rootView.findViewById(R.id.social_list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);

        isVisible = true;
		// Initial load, without forcing a refresh.
		executeTask(false);

		return rootView;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        SocialActivity activity = (SocialActivity) getActivity();
        nudge = SocialActivity.nudge;
        GaEvent event;
        // Label example: nudge tag "abc" gives "abc||Social list viewed"; without a nudge it is
        // just "Social list viewed".
        event = new GaEvent("Social Interaction", "Social list page",
                (nudge != null ? (nudge.getgTag() + "||") : "") + "Social list viewed",
                null, "Application");
        MelralorApp.sendEvent(event);

        super.onStart();
    }

	/**
	 * Method that do the task.
	 */
	private void executeTask(boolean forceRefresh) {

		SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);


		HashMap<String, Object> entrada = new HashMap<String, Object>();
		// Each of the three values falls back to "public" when missing from preferences.
		entrada.put("userId", preferences.getString("userId", "public"));
		entrada.put("userNC", preferences.getString("userNC", "public"));
		entrada.put("roleId", preferences.getString("profile", "public"));


		SocialTask task = new SocialTask(getActivity());

		// true only when started from the swipe gesture.
		task.setForceRefresh(forceRefresh);
		task.setKey(key);
		task.setSocialListFragment(this);
        task.executeTask(Action.GET_SOCIAL_LIST, SocialConstants.SOCIAL_SIMPLE_MINI_DASH_CLIENT, entrada);
	}

	/**
	 * Listener for action swipe event.
	 */
	@Override
	public void onRefresh() {
		executeTask(true);
	}

    public String getKey() {
		return key;
	}

    /**
     * Method to make an action when a cell item of the ListView is clicked.
     * @param parent
     * @param view
     * @param position
     * @param id
     */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		final SocialVO item = mAdapter.getItem(position);

        GaEvent event;
        // Label is "Social||" plus the network, with the same nudge prefix as in onStart.
        event = new GaEvent("Social Interaction", "Social selected",
                (nudge != null ? (nudge.getgTag() + "||") : "") + "Social||" + item.getNetwork(),
                null, "Application");
        MelralorApp.sendEvent(event);

        PackageManager pm = getActivity().getPackageManager();
		try {
			// Opens the app link only if the package is installed; an unknown or null package name,
			// or an app link no installed activity handles, falls through to the web link.
			pm.getPackageInfo(item.getPackageNameApp(), 0);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getAppUrl()));
			this.startActivity(intent);
		} catch (PackageManager.NameNotFoundException | NullPointerException | ActivityNotFoundException e) {
            // The "Social viewed" event is sent only when the screen was reached from a nudge.
            if (nudge != null) {
                //GA event social viewed
                event = new GaEvent("Social Interaction", "Social viewed",
                        (nudge != null ? (nudge.getgTag() + "||") : "") + "Social||" + item.getNetwork(),
                        null, "Application");
                MelralorApp.sendEvent(event);
            }
			try {
				// Fallback web link; a null URL or no handling activity is only logged.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl()));
				this.startActivity(intent);
			} catch (NullPointerException |  ActivityNotFoundException e1) {
				Log.d(TAG, e1.getLocalizedMessage() + "");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rechecked on return so the label follows any change to the cached list while paused.
		setVisibilityEmptyList(mEmptyList, SocialModel.getInstance().getSocialList(key).size());
		isVisible = true;
	}

    /**
     * The label is made visible first and hidden only for a positive size, so zero leaves it
     * shown; mEmptyList must already be set by onCreateView.
     */
    public static void setVisibilityEmptyList(int size) {
        mEmptyList.setVisibility(View.VISIBLE);
        if (size > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }
}

/*
 * Hosts the directory list screen: it reads the directory key and optional campus from its
 * arguments, shows the model's cached entries through DirectoryListAdapter, and starts a
 * DirectoryTask to fetch fresh data. Its views and state are held in static fields so that the
 * adapter's filter and the task can reach them without a reference. isVisible records whether the
 * screen is between onCreateView or onResume and onPause. Typing in the search box filters the
 * adapter on every change, pull-to-refresh clears the search and forces a fetch, and tapping a row
 * opens DirectoryDetailFragment for that entry.
 */
package com.melralor.unab.directory;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.directory.model.DirectoryModel;
import com.melralor.unab.directory.model.DirectoryVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DirectoryListFragment extends FragmentMelralor
								   implements SwipeRefreshLayout.OnRefreshListener,
                                              AdapterView.OnItemClickListener
{
	private static final String SCREEN_NAME = "DIRECTORY LIST";
	/**
	 * Each onCreateView overwrites these static views, so they point at the most recently created
	 * list screen.
	 */
	public static ActionBar mActionBar;
	public static DirectoryListAdapter mAdapter;
    public static EditText inputSearch;
    public static Button cancelButton;
    public static TextView mEmptyList;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
	private List<DirectoryVO> mItems;
	/**
	 * Static so that DirectoryTask can compare it with its own key before it updates the subtitle.
	 */
	public static String key;
	private String campus;
	public static DirectoryActivity activity;
	/**
	 * True from onCreateView or onResume until onPause; the task checks it before it changes the
	 * empty label or the subtitle.
	 */
	public static boolean isVisible;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        View rootView = inflater.inflate(R.layout.directory_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));

        Bundle argments = getArguments();
        if ( argments != null )
        {
        	// Without arguments, key keeps the value set by any earlier instance, since the field
        	// is static.
        	key = (String) argments.get("key");

			// campus stays null without a CAMPUS argument and is sent as headquarterId in that
			// state.
			if(argments.containsKey("CAMPUS"))
			{
				campus = argments.getString("CAMPUS");
			}
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.directory_title);
		accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.directory_title);

        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.search_classroom_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);
    	// The spinner offset converts 24dp to pixels for the current screen density.
    	mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList     = (TextView) rootView.findViewById(R.id.search_classroom_list_empty);
        cancelButton   = (Button) rootView.findViewById(R.id.cancel_button);
        inputSearch    = (EditText) rootView.findViewById(R.id.search_classroom_search);
        // Shows the cached list at once; if the task fetches new data, it refills the adapter
        // later.
        mItems         = DirectoryModel.getInstance().getDirectoryList(key);
        mAdapter       = new DirectoryListAdapter(getActivity(), mItems, key);
        setVisibilityEmptyList(mEmptyList, mItems.size());

        ListView mListView = (ListView) rootView.findViewById(R.id.search_classroom_list);
        mListView.setAdapter(mAdapter);
        // The ListView's own type-to-filter is off; filtering goes through inputSearch's
        // TextWatcher instead.
        mListView.setTextFilterEnabled(false);
        mListView.setOnItemClickListener(this);

        cancelButton.setOnClickListener(new View.OnClickListener()
		  {
			@Override
			public void onClick(View v)
			{
				// Clearing the text fires onTextChanged with an empty string, which makes the
				// filter return the full list.
				inputSearch.setText("");
			}
		  });

        inputSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Runs on each keystroke; the Filter does the matching off the main thread.
                DirectoryListFragment.mAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        isVisible = true;
        // Not forced, so the task fetches only if isTimeToRefresh accepts the last update time and
        // no call for this key is already running.
        executeTask(false);
        return rootView;
	}

    @Override
    public void onResume()
    {
        super.onResume();
        updateLastUpdate(getActivity());
        // Recomputes the empty label from the model's stored size for this key, which may have
        // changed while the screen was paused.
        setVisibilityEmptyList(DirectoryModel.getInstance().getSizeList(key));
        isVisible = true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        isVisible = false;
    }

	public String getKey()
	{
		return key;
	}

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onRefresh()
    {
       	// Clearing the search first means the refreshed data lands in an unfiltered list.
       	inputSearch.setText("");
    	executeTask(true);
    }

    private HashMap<String, Object> getParameters()
    {
    	HashMap<String, Object> map = new HashMap<String, Object>();
    	// Reads from the preferences file named after the package; any missing entry is put into
    	// the map as null.
    	SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
    	map.put("userId", prefs.getString("userId", null));
    	map.put("userNC", prefs.getString("userNC", null));
    	map.put("roleId", prefs.getString("profile", null));

		map.put("headquarterId", campus);

    	return map;
    }

    private void executeTask(boolean forceToRefresh)
    {
        DirectoryTask task = new DirectoryTask(getActivity());
        task.setForceRefresh(forceToRefresh);
        task.setKey(getKey());
        task.setDirectoryListFragment(this);
        task.executeTask(Action.GET_DIRECTORY, "directoryGetListClient", getParameters());
    }

    public static void updateLastUpdate(Context context)
    {
        String lastUpdate = context.getString(R.string.never);
        // Date(0) marks a key that was never updated and gives the "never" text; any other date is
        // shown as a relative time from MelralorDate.getTimeAgo.
        if (!DirectoryModel.getInstance().getLastUpdate(key).equals(new Date(0)))
        {
            lastUpdate = MelralorDate.getTimeAgo(DirectoryModel.getInstance().getLastUpdate(key).getTime());
        }
        // Null-checked because the task can call this static method when no action bar has been
        // stored.
        if (mActionBar != null)
        {
            mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + lastUpdate);
        }
    }

    public static void setVisibilityEmptyList(int size)
    {
        // Visible by default and hidden only when size > 0, so a size of 0 or less shows the empty
        // label.
        mEmptyList.setVisibility(View.VISIBLE);
        if (size > 0)
        {
            mEmptyList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
    {
    	FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
    	FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

    	// The list shows the adapter's (possibly filtered) items
    	DirectoryVO dir = mAdapter.getItem(position);
    	Bundle arguments = new Bundle();
    	// Passes the tapped entry itself, serialized in the bundle, so the detail screen needs no
    	// lookup.
    	arguments.putSerializable("DIRECTORY", dir);
    	DirectoryDetailFragment fragment = new DirectoryDetailFragment();
    	fragment.setArguments(arguments);
    	fragmentTransaction.replace(R.id.main_container, fragment);
    	// The back stack entry lets Back return to the list.
    	fragmentTransaction.addToBackStack("DETAIL");
    	fragmentTransaction.commit();
    	// Runs the committed transaction at once instead of on a later pass of the main loop.
    	fragmentManager.executePendingTransactions();
    }
	
}

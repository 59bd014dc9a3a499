/*
 * Shows the news list for a key read from the "key" argument. It starts from the list that the
 * NewsModel singleton caches for that key, then asks NewsTask to fetch fresh data. That fetch is
 * unforced on creation and forced on swipe-to-refresh. The adapter, action bar, refresh layout,
 * empty-list view and visibility flag are kept in static fields, so NewsTask can update them when
 * its response arrives. Tapping an item opens NewsDetailFragment in the same container, with a
 * back-stack entry.
 */
package com.melralor.unab.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.news.model.NewsModel;
import com.melralor.unab.news.model.NewsVO;
import com.melralor.unab.utils.MelralorDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NewsListFragment extends FragmentMelralor implements
		OnItemClickListener, OnRefreshListener {

	/**
	 * Static, so all instances share it, and it keeps its last value when the arguments are null.
	 */
	private static String key;
	public static NewsListAdapter mAdapter;
	/**
	 * True from onCreateView or onResume until onPause; NewsTask updates the subtitle and the
	 * empty view only while it is true.
	 */
	public static boolean isVisible;
	public static ActionBar mActionBar;
	public static SwipeRefreshLayout mSwipeRefreshLayout;
	private static TextView mEmptyList;
	private static final String SCREEN_NAME = "NEWS LIST";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.news_list_view_normal_p_style1,
				container, false);
		root.setBackgroundColor(getResources().getColor(R.color.white));
		Bundle b = getArguments();
		if (b != null) {
			key = b.getString("key");
		}

		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.news_title);

		mSwipeRefreshLayout = (SwipeRefreshLayout) root
				.findViewById(R.id.news_container);
		mSwipeRefreshLayout.setOnRefreshListener(this);

		mSwipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_purple);

		// Sets the spinner's end position to 24dp, converted with the screen density; at a density
		// of 2.0 that is 48 px.
		mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int)TypedValue.applyDimension(
			    TypedValue.COMPLEX_UNIT_DIP, 24,
			    getResources().getDisplayMetrics()));

		mEmptyList = (TextView) root.findViewById(R.id.news_list_empty_view);

		// NewsTask later clears and refills this adapter on a successful response.
		List<NewsVO> listNews = NewsModel.getInstance().getNewsList(key);

		mAdapter = new NewsListAdapter(getActivity(), listNews);

		// Must come after mEmptyList is assigned above, because setVisibilityEmptyList reads that
		// field.
		setVisibilityEmptyList(listNews.size());

		ListView list = (ListView) root.findViewById(R.id.news_list_view);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		isVisible = true;
		// Unforced, so the task fetches only when its own timing check says the cached data is
		// due.
		executeTask(false);
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
	
	private void executeTask(boolean forceRefresh) {
		HashMap<String, Object> mapa = new HashMap<String, Object>();

		SharedPreferences prefs = getActivity().getSharedPreferences(
				getActivity().getPackageName(), Context.MODE_PRIVATE);
		// Each preference falls back to "minidash" when it is missing.
		String user = prefs.getString("userId", "minidash");
		String userNc = prefs.getString("userNC", "minidash");
		String roleId = prefs.getString("profile", "minidash");
		String carrer = prefs.getString("carrerCode", "minidash");

		mapa.put("userId", user);
		mapa.put("userNC", userNc);
		mapa.put("roleId", roleId);
		mapa.put("carrer", carrer);
		mapa.put("lang", "es");

		NewsTask task = new NewsTask(getActivity());
		task.setForceRefresh(forceRefresh);
		task.setNewsListFragment(this);
		task.setKey(key);
		// No action is passed; the results come back through NewsTask's callbacks.
		task.executeTask(
						null, NewsConstants.NEWS_GET_NEWS_CLIENT, mapa);
	}

	@Override
	public void onRefresh() {
		// Forced, so the task calls the remote function even when the data is not due, and it
		// shows errors.
		executeTask(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// NewsTask fills the adapter and the model from the same list, so a position indexes the
		// same item in both.
		NewsVO table = NewsModel.getInstance().getNewsList(key).get(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("NEWS", table);

		NewsDetailFragment detail = new NewsDetailFragment();
		detail.setArguments(bundle);
		fragmentTransaction.replace(R.id.main_container, detail);
		// The back-stack entry makes Back return to this list.
		fragmentTransaction.addToBackStack("DETAIL");
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();
	}

	@Override
	public void onResume() {
		super.onResume();
		String formatUpdate = getString(R.string.never);
		// A Date(0) marks a key that was never updated; the subtitle then reads "never", otherwise
		// it shows the relative time from MelralorDate.getTimeAgo.
		if (!NewsModel.getInstance().getLastUpdate(getKey()).equals(new Date(0))) {
			formatUpdate = MelralorDate.getTimeAgo(NewsModel.getInstance().getLastUpdate(getKey())
					.getTime());
		}
		if (mActionBar != null) {
			mActionBar.setSubtitle(getText(R.string.last_update) + " "
					+ formatUpdate);
		}
		setVisibilityEmptyList(NewsModel.getInstance().getNewsList(key).size());
		isVisible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isVisible = false;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Static so that NewsTask can call it. It shows the empty view, then hides it when size > 0;
	 * size 0 leaves it visible, size 3 hides it.
	 */
	public static void setVisibilityEmptyList(int size) {
		NewsListFragment.mEmptyList.setVisibility(View.VISIBLE);
		if (size > 0) {
			NewsListFragment.mEmptyList.setVisibility(View.GONE);
		}
	}
}

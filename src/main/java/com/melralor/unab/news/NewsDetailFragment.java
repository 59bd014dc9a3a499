/*
 * Shows one news item, passed as a NewsVO under the "NEWS" argument. The title and date go into
 * text views, and the HTML detail is rendered in a WebView. An options menu item opens the item's
 * link in WebviewActivity. The WebView is paused and resumed along with the fragment.
 */
package com.melralor.unab.news;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.news.model.NewsVO;
import com.melralor.unab.utils.WebviewActivity;

public class NewsDetailFragment extends FragmentMelralor {

	private NewsVO newsVO;
	public static ActionBar mActionBar;
	WebView mNewsDetail;
	private static final String SCREEN_NAME = "NEWS DETAIL";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View root = inflater.inflate(
				R.layout.news_detail_view_normal_p_style1, container, false);
		root.setBackgroundColor(getResources().getColor(R.color.white));
		// The static action bar reference is shared with other code; the subtitle is cleared so
		// the list screen's last-update text is not shown here.
		mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		mActionBar.setTitle(R.string.news_title_detail);
		mActionBar.setSubtitle(null);
		
		accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.news_title_detail);

		// Requires a "NEWS" argument holding a NewsVO, as NewsListFragment.onItemClick supplies.
		newsVO = (NewsVO) getArguments().get("NEWS");

		TextView title = (TextView) root
				.findViewById(R.id.news_detail_title_list_text_view);
		TextView date = (TextView) root
				.findViewById(R.id.news_detail_date_list_text_view);
		mNewsDetail = (WebView) root.findViewById(R.id.news_detail_detail_text_view);

		title.setText(newsVO.getTitle());
		date.setText(newsVO.getDate());

		String data = newsVO.getDetail();

		mNewsDetail.getSettings().setDefaultTextEncodingName("utf-8");
		// The base and history URLs are null, so the detail string is loaded as standalone UTF-8
		// HTML, matching the default encoding set above.
		mNewsDetail.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		// Without this, onCreateOptionsMenu is not called and the menu item never appears.
		setHasOptionsMenu(true);
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already set while the base class's
		// onCreate runs.
		screenName = SCREEN_NAME;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onCreateOptionsMenu(final Menu menu,
			final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_news, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_news_more:
			// The link is parsed into a Uri and passed under "URL", with the detail title passed
			// as the page title.
			Uri url = Uri.parse(newsVO.getUrl());
			Intent intent = new Intent(getContext(), WebviewActivity.class);
			intent.putExtra("URL", url);
			intent.putExtra("title", getResources().getString(R.string.news_title_detail));
			getContext().startActivity(intent);
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Forwards the fragment's pause to the WebView; onResume resumes it, so the two must stay
		// paired.
		mNewsDetail.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mNewsDetail.onResume();
	}
}

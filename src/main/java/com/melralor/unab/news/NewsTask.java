/*
 * Fetches the news for one key through the remote call inherited from MelralorTask, and applies
 * the result to NewsListFragment's static views and to the NewsModel cache. A per-key in-progress
 * flag in NewsModel guards executeTask: while the flag is set, it only shows the spinner.
 * Otherwise it calls the remote function when the data is due or the refresh is forced, and sets
 * the flag if the call returns true. Each completion callback hides the spinner, clears the flag
 * and persists the model. setKey, setNewsListFragment and setForceRefresh must be called before
 * executeTask.
 */
package com.melralor.unab.news;

import android.content.Context;

import com.melralor.unab.R;
import com.melralor.unab.news.model.NewsModel;
import com.melralor.unab.news.model.NewsVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsTask extends MelralorTask {
	private boolean forceRefresh;
	private NewsListFragment newsListFragment;
	private String key;

	public NewsTask(Context context) {

		super(context);

	}

	@Override
    public boolean executeTask(Action action, String functionName,
                               HashMap<String, Object> parameters) {

        // Despite its name, this returns the key's in-progress flag, not a time.
        boolean isRefresh = NewsModel.getInstance().getLastRefresh(key);
        // Errors are shown only for user-forced refreshes.
        this.showError = this.forceRefresh;
        forceToResponse = true;
        // A refresh for this key is still running: only show the indicator
        if (isRefresh) {
            showSwipeRefresh(true);
        } else {
            if (isTimeToRefresh(NewsModel.getInstance().getLastUpdate(key))
                    || forceRefresh) {
                // A true result shows the spinner and sets the in-progress flag; false hides the
                // spinner and leaves the flag unset.
                boolean responseExecutedOk = callMashup(
                        functionName, parameters);
                if (responseExecutedOk) {
                    showSwipeRefresh(true);
                    updateIsRefresh(true);
                } else {
                    showSwipeRefresh(false);
                }
            }
        }
        // Returns false in every branch.
        return false;
    }

	@Override
	public void mashupFinishedWithResponse(Object mashupResponse)
			throws MelralorException {
		super.mashupFinishedWithResponse(mashupResponse);
		showSwipeRefresh(false);
		// The inherited response field is read after the base handler has run.
		if (response != null) {
			try {

				// The expected payload is an object under "responseTidings" with a "status"
				// string.
				JSONObject responseJSONObject = response
						.getJSONObject(NewsConstants.RESPONSE_TIDINGS);
				if (responseJSONObject != null) {
					String status = responseJSONObject.getString("status");
					switch (status) {
					case "OK":

						List<NewsVO> listNews = this
								.getListNews(responseJSONObject
										.getJSONArray("news"));

                        // The visible list is refilled from the parsed items, and then the same
                        // list is stored in the model and persisted.
                        NewsListFragment.mAdapter.clear();
                        for(NewsVO news : listNews)
                            NewsListFragment.mAdapter.add(news);
                        NewsListFragment.mAdapter.notifyDataSetChanged();

						NewsModel.getInstance().setNewsList(key, listNews);
						NewsModel.getInstance().persistData();
						break;
					case "NOK":
						// A "NOK" status shows the server's "message" string, or the default error
						// when that field is absent.
						showToast(getStringFromJSON(responseJSONObject,
								"message",
								getContext().getString(R.string.defaultError)));
						break;
					default:
						showToast(getContext().getString(R.string.defaultError));
						break;
					}
				}

			} catch (JSONException e) {
				// Any JSON failure, such as a missing "status" or "news" field, shows the default
				// error.
				e.printStackTrace();
				showToast(getContext().getString(R.string.defaultError));
			}

			// The flag is cleared whatever the status was, and then the subtitle is refreshed.
			NewsModel.getInstance().setLastRefresh(key, false);
			NewsModel.getInstance().persistData();
			updateLastUpdate();
		} else {
			// With no response, the flag is cleared but the subtitle is left unchanged.
			NewsModel.getInstance().setLastRefresh(key, false);
			NewsModel.getInstance().persistData();
		}
	}

	@Override
	public void mashupFinishedWithError(Object mashupResponse)
			throws MelralorException {
		super.mashupFinishedWithError(mashupResponse);
		showSwipeRefresh(false);
		NewsModel.getInstance().setLastRefresh(key, false);
		NewsModel.getInstance().persistData();
	}

	@Override
	public void mashupNetworkError(Object mashupResponse)
			throws MelralorException {
		super.mashupNetworkError(mashupResponse);
		showSwipeRefresh(false);
		NewsModel.getInstance().setLastRefresh(key, false);
		NewsModel.getInstance().persistData();
	}

	/**
	 * Builds one NewsVO per array element, using an empty string for each missing field; an
	 * element with only "title" gets an empty detail, date, image and link. A null array yields an
	 * empty list. The count then drives the empty view.
	 */
	private ArrayList<NewsVO> getListNews(JSONArray array) {
		ArrayList<NewsVO> list = new ArrayList<NewsVO>();
		if (array != null) {

			for (int i = 0; i < array.length(); i++) {
				JSONObject row = null;
				try {
					row = array.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				NewsVO table = new NewsVO();
				table.setTitle(getStringFromJSON(row, "title", ""));
				table.setDetail(getStringFromJSON(row, "description", ""));
				table.setDetailNoHtml(getStringFromJSON(row, "descriptionNoHtml", ""));
				table.setDate(getStringFromJSON(row, "pubDate", ""));
				table.setImg(getStringFromJSON(row, "img", ""));
				table.setUrl(getStringFromJSON(row, "link", ""));

				list.add(table);
			}
		}
		updateVisibilityList(list.size());
		return list;
	}

	private void updateLastUpdate() {
		// Only a task whose key matches the fragment's key changes the subtitle.
		if (getNewsListFragment().getKey().equals(key)) {
			String formatUpdate = getContext().getString(R.string.never);
			if (!NewsModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
				formatUpdate = MelralorDate.getTimeAgo(NewsModel.getInstance()
						.getLastUpdate(key).getTime());
			}
			if (NewsListFragment.mActionBar != null && NewsListFragment.isVisible) {
				NewsListFragment.mActionBar.setSubtitle(getContext().getText(
						R.string.last_update) + " " + formatUpdate);
			}
		}
	}

	private void updateVisibilityList(int size) {
		if (getNewsListFragment().getKey().equals(key) && NewsListFragment.isVisible) {
			NewsListFragment.setVisibilityEmptyList(size);
		}
	}

	private void updateIsRefresh(boolean isRefresh) {
		NewsModel.getInstance().setLastRefresh(key, isRefresh);
	}

	private void showSwipeRefresh(boolean show) {
        // Relies on the static layout that NewsListFragment.onCreateView sets.
        NewsListFragment.mSwipeRefreshLayout.setRefreshing(show);
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	public NewsListFragment getNewsListFragment() {
		return newsListFragment;
	}

	public void setNewsListFragment(NewsListFragment newsListFragment) {
		this.newsListFragment = newsListFragment;
	}

	public void setKey(String key) {
		this.key = key;
	}

}

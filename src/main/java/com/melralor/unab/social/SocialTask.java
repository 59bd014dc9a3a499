/*
 * Decides on each call whether to ask the server for a key's social networks, turns an OK answer
 * into SocialVO items cached in SocialModel, and mirrors progress on the list screen. setKey,
 * setForceRefresh and setSocialListFragment must be set before executeTask and the callbacks,
 * since isShown reads the fragment whenever the list is visible with a non-null key. A request
 * counts as in flight only when the stored per-key flag is set and the static requestedKeys set
 * holds the key. This way a flag persisted by an earlier process cannot block requests. Each of
 * the three callbacks clears the flag and persists the model.
 */
package com.melralor.unab.social;

import android.content.Context;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.social.model.SocialModel;
import com.melralor.unab.social.model.SocialVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the social networks for one key ("socialSimpleMiniDashClientV2": socialResponse, status
 * OK with list, or NOK with message) and caches them in SocialModel. The list screen is updated
 * only while it is visible and shows the same key.
 */
public class SocialTask extends MelralorTask {

    /**
     * Top-level field of the answer that carries status, list and message.
     */
    public static final String SOCIAL_RESPONSE = "socialResponse";

    // Keys whose request was started in this process; a stored flag from an earlier process is ignored.
    private static final Set<String> requestedKeys = new HashSet<>();

    private boolean forceRefresh;
    private String key;
    /**
     * Read by isShown: the visibility flag and the swipe layout are static on SocialListFragment,
     * but the key comes from this instance.
     */
    private SocialListFragment socialListFragment;

    public SocialTask(Context context) {
        super(context);
    }

    @Override
    public boolean executeTask(Action action, String functionName, HashMap<String, Object> parameters) {
        // True while a request for this key is outstanding: only the spinner is shown.
        boolean isRefresh = SocialModel.getInstance().getLastRefresh(key) && requestedKeys.contains(key);
        showError = forceRefresh;

        // Example: after a restart the stored flag may still be true while requestedKeys is empty,
        // so isRefresh is false and the time check below decides. forceRefresh does not bypass
        // this branch: a forced call still waits while a request is outstanding.
        if (isRefresh) {
            showSwipeRefresh(true);
        } else if (isTimeToRefresh(SocialModel.getInstance().getLastUpdate(key)) || forceRefresh) {
            if (callMashup(functionName, parameters)) {
                showSwipeRefresh(true);
                // The key is recorded only when the call started; entries are never removed here,
                // so from then on the stored flag alone decides.
                requestedKeys.add(key);
                SocialModel.getInstance().setLastRefresh(key, true);
            } else {
                showSwipeRefresh(false);
            }
        } else {
            showSwipeRefresh(false);
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        showSwipeRefresh(false);

        if (response != null) {
            try {
                // A missing socialResponse or status throws JSONException and ends in the default
                // error toast.
                JSONObject resp = response.getJSONObject(SOCIAL_RESPONSE);
                switch (resp.getString("status")) {
                    case "OK":
                        // A missing list yields an empty list that still replaces the cache.
                        List<SocialVO> socialList = getSocialList(resp.optJSONArray("list"));
                        SocialModel.getInstance().setSocialList(key, socialList);
                        if (isShown()) {
                            SocialListFragment.mAdapter.clear();
                            // Items are added one by one, then a single notifyDataSetChanged
                            // redraws the list.
                            for (SocialVO item : socialList) {
                                SocialListFragment.mAdapter.add(item);
                            }
                            SocialListFragment.mAdapter.notifyDataSetChanged();
                            SocialListFragment.setVisibilityEmptyList(socialList.size());
                        }
                        break;
                    case "NOK":
                        showToast(getStringFromJSON(resp, "message", getContext().getString(R.string.defaultError)));
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast(getContext().getString(R.string.defaultError));
            }
        }
        // Cleared whatever the answer, so the next call can reach the server.
        SocialModel.getInstance().setLastRefresh(key, false);
        SocialModel.getInstance().persistData();
        if (isShown()) {
            FragmentMelralor.updateLastUpdate(SocialModel.getInstance().getLastUpdate(key), SocialListFragment.mActionBar);
        }
    }

    @Override
    public void mashupFinishedWithError(Object result) throws MelralorException {
        super.mashupFinishedWithError(result);
        showSwipeRefresh(false);
        SocialModel.getInstance().setLastRefresh(key, false);
        // Clearing the flag lets the next executeTask start a new request; lastUpdate keeps its
        // old value.
        SocialModel.getInstance().persistData();
    }

    @Override
    public void mashupNetworkError(Object result) throws MelralorException {
        super.mashupNetworkError(result);
        showSwipeRefresh(false);
        SocialModel.getInstance().setLastRefresh(key, false);
        SocialModel.getInstance().persistData();
    }

    private List<SocialVO> getSocialList(JSONArray array) {
        List<SocialVO> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            SocialVO item = new SocialVO();
            item.setName(getStringFromJSON(object, "name", ""));
            item.setIcon(getStringFromJSON(object, "icon", ""));
            item.setNetwork(getStringFromJSON(object, "network", ""));
            // These three fields default to null rather than "" when absent, unlike name, icon and
            // network.
            item.setPackageNameApp(getStringFromJSON(object, "packageNameApp", null));
            item.setAppUrl(getStringFromJSON(object, "appUrl", null));
            item.setUrl(getStringFromJSON(object, "url", null));
            list.add(item);
        }
        return list;
    }

    private boolean isShown() {
        // When isVisible is true and a key is set, socialListFragment must not be null.
        return SocialListFragment.isVisible && key != null && key.equals(socialListFragment.getKey());
    }

    private void showSwipeRefresh(boolean show) {
        if (isShown() && SocialListFragment.mSwipeRefreshLayout != null) {
            SocialListFragment.mSwipeRefreshLayout.setRefreshing(show);
        }
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSocialListFragment(SocialListFragment socialListFragment) {
        this.socialListFragment = socialListFragment;
    }
}

/*
 * Shows a swipe-to-refresh list of campuses for the key passed in the fragment arguments. The list
 * is filled first from the ActivityCiadeCampusModel singleton and then refreshed by an
 * ActivityCiadeTask that is given this fragment and the key. The adapter, empty label, action bar
 * and flags are public statics, so other code can repopulate the list and set the "last update"
 * subtitle without holding the fragment. onDestroyView clears those statics, and the static
 * helpers return early when they are null, so calls that arrive after the view is gone do nothing.
 * Tapping a row opens ActivityCiadeActivity for that campus id with type "HQ".
 */
package com.melralor.unab.activityciade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.melralor.unab.activityciade.model.ActivityCiadeCampusModel;
import com.melralor.unab.activityciade.model.ActivityCiadeCampusVO;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ActivityCiadeCampusListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener{

    /**
     * Set in onCreateView and onResume and cleared in onPause, so it is true only while the list
     * is in the foreground.
     */
    public static boolean isVisible = false;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    private static TextView mEmptyList;
    public static ActivityCiadeCampusAdapter mAdapter;
    public static ActionBar mActionBar;
    /**
     * When this is true at the next onResume, the adapter is reloaded from the model and the flag
     * is reset.
     */
    public static boolean updateAdapter = false;
    private List<ActivityCiadeCampusVO> mItems;
    /**
     * This is static, so it outlives the instance and is shared by all instances; it keeps its
     * previous value when a new instance has no arguments.
     */
    public static String key;
    private static final String SCREEN_NAME = "HEADQUARTERS LIST";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View fragmentView = inflater.inflate(R.layout.activityciade_list_view_normal_p_style1, container, false);
        fragmentView.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle args = getArguments();
        if(args != null){
            key = args.getString("key");
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();
        mActionBar.setTitle(R.string.activity_campus_list_title_text_view);

        mSwipeRefreshLayout = fragmentView.findViewById(R.id.activityciade_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        // Converts 24dp to pixels so the spinner stops at the same physical offset on any density;
        // for example, density 2.0 gives 48px.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0,
                (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList=(TextView)fragmentView.findViewById(R.id.activityciade_list_empty);
        mEmptyList.setText(R.string.activity_campus_empty_list);


        // ArrayAdapter works on the list it is given, so clears and adds made through mAdapter
        // also change mItems. This keeps mItems.get(position) in onItemClick aligned with the rows
        // on screen.
        mItems= ActivityCiadeCampusModel.getInstance().getActivityCiadeCampusList(key);
        mAdapter=new ActivityCiadeCampusAdapter(getActivity(),mItems);
        setVisibilityEmptyList(mItems.size());

        ListView mListView=(ListView)fragmentView.findViewById(R.id.activityciade_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        isVisible = true;
        // The list was just loaded from the model, so any pending reload request is dropped;
        // otherwise the first onResume would load it again.
        updateAdapter = false;

        // Starts a fetch that is not forced; a pull to refresh runs the same task with true.
        executeTask(false);

        return fragmentView;
    }

    private void executeTask(boolean forceRefresh){
        ActivityCiadeTask taskHeadquarters= new ActivityCiadeTask(getActivity());
        taskHeadquarters.setForceRefresh(forceRefresh);
        taskHeadquarters.setFragment(this);
        taskHeadquarters.setKey(key);
        taskHeadquarters.executeTask(Action.GET_ACTIVITY_CAMPUS_CIADE, ActivityCiadeConstants.ATTENDANCE_GET_HEADQUARTERS_CLIENT,getParameters());
    }

    /**
     * Reads the user id, username and profile from the app's private preferences, which are named
     * after the package. A missing value is put into the map as null. The language is fixed to
     * "es", and the page size defaults to the string "20".
     */
    private HashMap<String, Object> getParameters(){
        HashMap<String, Object> parameter = new HashMap<>();
        SharedPreferences settings = this.getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE	);
        parameter.put("userId", settings.getString("userId", null));
        parameter.put("userNC", settings.getString("username", null));
        parameter.put("roleId", settings.getString("profile", null));
        parameter.put("lang", "es");
        parameter.put("numMax", settings.getString("numMaxList", "20"));
        return parameter;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        ActivityCiadeCampusVO activityCiadeCampusVO = mItems.get(position);

        Intent detailView = new Intent (getActivity(),ActivityCiadeActivity.class);
        detailView.putExtra("key",activityCiadeCampusVO.getId());
        detailView.putExtra("type","HQ");
        startActivity(detailView);
    }

    @Override
    public void onRefresh(){
        executeTask(true);
    }

    @Override
    public void onResume(){
        super.onResume();
        // The subtitle is rebuilt on every resume so that the relative "time ago" text stays
        // current.
        updateLastUpdate(getActivity());
        if(updateAdapter){
            setVisibilityEmptyList(ActivityCiadeCampusModel.getInstance().getActivityCiadeCampusList(key));
            updateAdapter = false;
        }
        isVisible = true;
    }
    @Override
    public void onPause(){
        super.onPause();
        isVisible=false;
    }

    @Override
    public void onDestroyView(){
        View view = getView();
        // The statics are cleared only while they still belong to this view. If a newer instance
        // has already replaced them with its own views, the identity check fails and that
        // instance's references are left untouched.
        if(view != null && mSwipeRefreshLayout != null && view.findViewById(R.id.activityciade_container) == mSwipeRefreshLayout){
            mSwipeRefreshLayout.setOnRefreshListener(null);
            mSwipeRefreshLayout = null;
            mEmptyList = null;
            mAdapter = null;
            mActionBar = null;
        }
        super.onDestroyView();
    }

    /**
     * The epoch, Date(0), means the list was never updated, so the subtitle shows the "never"
     * string. Any other date is shown as elapsed time through MelralorDate.getTimeAgo. The
     * subtitle is set only while an action bar is held.
     */
    public static  void updateLastUpdate(Context context)
    {
        String sCadena = context.getString(R.string.never);
        if(!ActivityCiadeCampusModel.getInstance().getLastUpdate(key).equals(new Date(0)))
            sCadena = MelralorDate.getTimeAgo(ActivityCiadeCampusModel.getInstance().getLastUpdate(key).getTime());

        if(mActionBar != null)
            mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + sCadena);
    }


    /**
     * A count of zero or less leaves the label visible; any positive count hides it.
     */
    public static void setVisibilityEmptyList(int count){
        if (mEmptyList == null)
            return;
        mEmptyList.setVisibility(View.VISIBLE);
        if (count > 0)
            mEmptyList.setVisibility(View.GONE);
    }

    /**
     * The list replaces the adapter's contents in order; an empty list also shows the label.
     */
    public static  void setVisibilityEmptyList(List<ActivityCiadeCampusVO> items){
        // Both views must exist, so a call made after onDestroyView is ignored.
        if (mEmptyList == null || mAdapter == null)
            return;
        mEmptyList.setVisibility(View.VISIBLE);
        mAdapter.clear();
        if (items.size() > 0) {
            mEmptyList.setVisibility(View.GONE);
            for (ActivityCiadeCampusVO i : items) {
                mAdapter.add(i);
            }
        }
    }
}

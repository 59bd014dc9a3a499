/*
 * Inflates a list layout on a white background as the coordinator list screen. The item-click and
 * swipe-refresh callbacks it implements have empty bodies.
 */
package com.melralor.unab.coordinator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;

public class CoordinatorListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    //Screen Name
    private static final String SCREEN_NAME = "COORDINATOR LIST";

    /**
     * Static fields shared across instances; this class neither reads nor writes any of them.
     */
    public static boolean updateAdapter;
    public static boolean isVisible;
    public static ActionBar mActionBar;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static String key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        View v = inflater.inflate(R.layout.activityciade_list_view_normal_p_style1, container, false);

        /* Change Background of View */
        v.setBackgroundColor(getResources().getColor(R.color.white));

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onRefresh() {
    }

}

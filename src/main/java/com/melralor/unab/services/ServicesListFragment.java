/*
 * Builds the list screen from the arguments and shows the ServicesModel list for the key at once.
 * It then runs a ServicesTask, unforced on creation and forced on a pull. The public static fields
 * let ServicesTask reach the adapter, refresh spinner, action bar and empty text. isVisible is
 * true from view creation or resume until pause. onDestroyView clears these statics only when they
 * still belong to this fragment's view.
 */
package com.melralor.unab.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.services.model.ServicesModel;
import com.melralor.unab.services.model.ServicesVO;

import java.util.HashMap;
import java.util.List;

/**
 * The list named by ServicesActivity's extras, from the cache first, then from the server when
 * stale or pulled. The static fields let ServicesTask refresh this screen.
 */
public class ServicesListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * One set for the whole process; each new list view overwrites it.
     */
    public static ServicesAdapter mAdapter;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static ActionBar mActionBar;
    public static TextView mEmptyList;
    /**
     * Cache key of the most recently created list view.
     */
    public static String key;
    /**
     * True from onCreateView or onResume until onPause or onDestroyView.
     */
    public static boolean isVisible;

    private String type, mashupName, screenTitle, detailName;
    private List<ServicesVO> mItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.services_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle args = getArguments();
        // The arguments must not be null; ServicesActivity passes its intent extras unchanged.
        key = args.getString("key");
        type = args.getString("type");
        mashupName = args.getString("MASHUP_NAME");
        screenTitle = args.getString("SCREEN_TITLE");
        screenName = args.getString("SCREEN_NAME");
        detailName = args.getString("DETAIL_NAME");

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), screenTitle);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.services_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        mEmptyList = (TextView) view.findViewById(R.id.services_list_empty);
        mEmptyList.setText(args.getString("EMPTY_LIST_TEXT"));

        // The adapter shows the list the model returns for this key.
        mItems = ServicesModel.getInstance().getServicesList(key);
        mAdapter = new ServicesAdapter(getActivity(), mItems);
        ListView list = (ListView) view.findViewById(R.id.services_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        setVisibilityEmptyList(mEmptyList, mItems.size());

        isVisible = true;
        // Not forced: the cached list is already on screen.
        executeTask(false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), screenTitle);
        // The last-update time is refreshed each time the screen resumes.
        FragmentMelralor.updateLastUpdate(ServicesModel.getInstance().getLastUpdate(key), mActionBar);
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        // Another list view may have replaced the statics since; for example, if a second list
        // created its view later, mSwipeRefreshLayout is that list's layout, and this fragment
        // leaves every static untouched.
        if (getView() != null && mSwipeRefreshLayout == getView().findViewById(R.id.services_container)) {
            isVisible = false;
            mAdapter = null;
            mSwipeRefreshLayout = null;
            mActionBar = null;
            mEmptyList = null;
        }
        super.onDestroyView();
    }

    private void executeTask(boolean forceRefresh) {
        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<>();
        // Absent values become "public", so a signed-out user still sends userId, userNC and
        // roleId as "public".
        params.put("userId", user.getString("userId", "public"));
        params.put("userNC", user.getString("userNC", "public"));
        params.put("roleId", user.getString("profile", "public"));
        params.put("type", type);
        params.put("lang", "es");

        ServicesTask task = new ServicesTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        // The action is null; the server function is the one named by MASHUP_NAME.
        task.executeTask(null, mashupName, params);
    }

    @Override
    public void onRefresh() {
        // A pull passes true, so the task is not left to rely on the cached list.
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle bundle = new Bundle();
        // The tapped ServicesVO is passed whole in the arguments.
        bundle.putSerializable("item", mAdapter.getItem(position));
        bundle.putString("DETAIL_NAME", detailName);
        ServicesDetailFragment fragment = new ServicesDetailFragment();
        fragment.setArguments(bundle);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_container, fragment);
        // Back returns to the list; because replace tears down this view, onCreateView runs again
        // on return and starts another unforced task.
        ft.addToBackStack("DETAIL");
        ft.commit();
        fm.executePendingTransactions();
    }
}

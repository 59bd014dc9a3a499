/*
 * Shows the participants stored under one key in the ParticipantModel singleton, reading "key" and
 * "course" from the content map in its arguments. On creation it starts a ParticipantTask, and
 * pull-to-refresh starts a forced one. The task uses the Blackboard request and parameters when
 * the course platform is "Blackboard", and the other request otherwise; with no course, no task
 * runs. The adapter, action bar, refresh layout, empty label, key and visibility flag are static,
 * so the static helpers at the end can reach them without an instance. Tapping a row opens
 * ParticipantDetailFragment on the back stack.
 */
package com.melralor.unab.participant;

import android.content.Context;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.participant.model.ParticipantModel;
import com.melralor.unab.participant.model.ParticipantVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The Class ParticipantListFragment.
 */
public class ParticipantListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "PARTICIPANT LIST";

    /**
     * The message shown when the list is empty.
     */
    private static TextView mEmptyList;

    /**
     * The Action bar.
     */
    public static ActionBar mActionBar;

    /**
     * The swipe-to-refresh container.
     */
    public static SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The participant adapter for the list
     */
    public static ParticipantAdapter mAdapter;

    /**
     * The is visible.
     */
    public static boolean isVisible;

    /**
     * The key of the participant list.
     */
    public static String key;

    /**
     * The course selected.
     */
    private CourseVO courseSelected;

    /**
     * The list the model returns for key; it backs the adapter and is indexed by position in
     * onItemClick.
     */
    private List<ParticipantVO> mItems;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.participant_list_view_normal_p_style1, container, false);
        mainView.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle arguments = getArguments();
        if (arguments != null) {
            HashMap<String, Object> content = (HashMap<String, Object>) arguments.getSerializable("com.melralor.unab.content");
            // key is static, so it keeps the previous screen's value when the content map has no
            // "key" entry.
            if (content.containsKey("key")) {
                key = (String) content.get("key");
            }
            if (content.containsKey("course")) {
                courseSelected = (CourseVO) content.get("course");
            }
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.participant_list_title_text_view);

        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.participant_list_title_text_view);

        mSwipeRefreshLayout = (SwipeRefreshLayout) mainView.findViewById(R.id.participant_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // The spinner's end offset is 24dp converted to pixels for the device density; its start
        // offset is 0.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));

        mEmptyList = (TextView) mainView.findViewById(R.id.participant_list_empty);
        // Shows whatever the model already holds for key, possibly nothing, until the task's
        // result arrives.
        mItems = ParticipantModel.getInstance().getParticipantList(key);
        mAdapter = new ParticipantAdapter(getActivity(), mItems, R.layout.participant_list_cell_item_normal_p_style1);
        // Requires mEmptyList to be assigned just above, since the static helper uses it directly.
        setVisibilityEmptyList(mItems.size());

        ListView mList = (ListView) mainView.findViewById(R.id.participant_list);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

        isVisible = true;

        // A non-forced fetch on creation; only onRefresh forces one.
        executeTask(false);
        return mainView;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * Reads the user's profile, userId and tokens from shared preferences. profile and userId
     * become null when absent, and tokens default to "NOMOODLE". With a course, messageSource is
     * "MOOCOM" when courseIdMoodle is "0" and "MOODLE" otherwise; for example, courseIdMoodle "0"
     * gives "MOOCOM".
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<>();
        SharedPreferences pref = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);
        String userRoleId = pref.getString("profile", null);
        String userId = pref.getString("userId", null);
        String userTokens = pref.getString("userTokens", "NOMOODLE");

        params.put("roleId", userRoleId);
        params.put("userId", userId);
        params.put("userTokens", userTokens);
        params.put("lang", "es");
        if (courseSelected != null) {
            if (courseSelected.getCourseIdMoodle().equals("0")) {
                params.put("messageSource", "MOOCOM");
            } else {
                params.put("messageSource", "MOODLE");
            }
            params.put("courseId", courseSelected.getCourseId());
            params.put("period", courseSelected.getPeriod());
            params.put("courseIdMoodle", courseSelected.getCourseIdMoodle());
        }


        return params;
    }

    /**
     * Same entries as getParameters, plus platformId, for the Blackboard request.
     */
    private HashMap<String, Object> getParametersBB() {
        HashMap<String, Object> params = new HashMap<>();
        SharedPreferences pref = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String userRoleId = pref.getString("profile", null);
        String userId = pref.getString("userId", null);
        String userTokens = pref.getString("userTokens", "NOMOODLE");
        params.put("roleId", userRoleId);
        params.put("userId", userId);
        params.put("userTokens", userTokens);
        params.put("lang", "es");
        if (courseSelected != null) {
            params.put("courseId", courseSelected.getCourseId());
            if (courseSelected.getCourseIdMoodle().equals("0")) {
                params.put("messageSource", "MOOCOM");
            } else {
                params.put("messageSource", "MOODLE");
            }
            params.put("courseId", courseSelected.getCourseId());
            params.put("period", courseSelected.getPeriod());
            params.put("courseIdMoodle", courseSelected.getCourseIdMoodle());
            params.put("platformId", courseSelected.getPlatformId());
        }
        return params;
    }

    private void executeTask(final boolean isForce) {
        ParticipantTask task = new ParticipantTask(getActivity());
        task.setForceRefresh(isForce);
        // The task gets the same key this fragment uses to read the model's list.
        task.setKey(key);
        if (courseSelected != null) {
            // Exact, case-sensitive match; any other platform value takes the non-Blackboard
            // request.
            if (courseSelected.getPlatform().equals("Blackboard")) {
                task.executeTask(Action.GET_PARTICIPANT_LIST, ParticipantConstants.MSG_RECIPENT_LIST_CLIENT_BB, getParametersBB());
            } else {
                task.executeTask(Action.GET_PARTICIPANT_LIST, ParticipantConstants.MSG_RECIPENT_LIST_CLIENT, getParameters());
            }
        }
    }

    @Override
    public void onRefresh() {
        // Forced, unlike the fetch in onCreateView.
        executeTask(true);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Bundle data = new Bundle();
        // The detail fragment reads these two plain bundle keys, not a content map.
        data.putSerializable("key", mItems.get(position));
        data.putSerializable("course", courseSelected);

        ParticipantDetailFragment fragment = new ParticipantDetailFragment();
        fragment.setArguments(data);

        transaction.replace(R.id.main_container, fragment);
        // Back navigation returns to this list.
        transaction.addToBackStack("PARTICIPANT_DESCRIPTION");
        transaction.commit();
        // Runs the replacement at once instead of waiting for the next frame.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the subtitle and empty label, since the model may have changed while the
        // fragment was paused.
        updateLastUpdate(getActivity());
        setVisibilityEmptyList(ParticipantModel.getInstance().getParticipantList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets other code tell that the list is no longer on screen.
        isVisible = false;
    }

    /**
     * Update last update time
     *
     * @param context
     *            the context
     */
    public static void updateLastUpdate(final Context context) {
        String last = context.getString(R.string.never);
        // Date(0) means never updated, which shows the "never" string; otherwise the stored time
        // becomes relative time-ago text.
        if (!ParticipantModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
            last = MelralorDate.getTimeAgo(ParticipantModel.getInstance().getLastUpdate(key).getTime());
        }
        // Skips the subtitle when no action bar has been stored yet.
        if (mActionBar != null) {
            mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + last);
        }
    }

    /**
     * Sets the visibility of empty list message.
     *
     * @param count
     *            the new visibility of empty list message
     */
    public static void setVisibilityEmptyList(final int count) {
        // Shown first, then hidden for a positive count: count 0 leaves the label visible, count 3
        // hides it. mEmptyList must already be set by onCreateView.
        mEmptyList.setVisibility(View.VISIBLE);
        if (count > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }
}

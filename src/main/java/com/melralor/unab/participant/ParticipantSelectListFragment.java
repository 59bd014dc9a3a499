/*
 * Lets the user pick recipients from the participant list of one course and passes the picks on to
 * a follow-up activity. The view first shows the list cached in ParticipantModel under key, then
 * starts a ParticipantTask that may reload it from a service chosen by the course platform. The
 * static fields key, isVisible, mAdapter, mSwipeRefreshLayout, mOptionsMenu and mActionBar are
 * shared with ParticipantTask, which updates this screen only while isVisible is true and its own
 * key matches. The select menu action sends the course and the adapter's selected items to the
 * class named in the arguments, and a matching result closes the hosting activity.
 */
package com.melralor.unab.participant;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.participant.model.ParticipantModel;
import com.melralor.unab.participant.model.ParticipantVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Maneja la vista que presenta el listado de participantes
 */
public class ParticipantSelectListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "CONVERSATION RECIPIENTS SELECTION";

    /**
     * True from view creation or resume until pause; ParticipantTask skips every UI update for
     * this screen while it is false.
     */
    public static boolean isVisible = false;
    /**
     * Model slot whose cached list this screen shows; ParticipantTask compares its own key with
     * this one before touching the static views, so only a matching load reaches them. Being
     * static, a newer instance overwrites it.
     */
    public static String key = null;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Built in onCreateView before the first task runs; ParticipantTask clears and refills it
     * after a successful select-list load.
     */
    public static ParticipantAdapter mAdapter;
    public static ActionBar mActionBar;
    /**
     * Held so the static showItemMenu can reach the menu; null until onCreateOptionsMenu runs.
     */
    public static Menu mOptionsMenu;
    private static TextView mEmptyList;
    private List<ParticipantVO> mItems;
    /**
     * Map forwarded to classToLoad. It starts empty and is replaced by the nested content map when
     * the arguments name a class; onOptionsItemSelected adds "course" and "participant" to it.
     */
    private HashMap<String, Object> contentToLoad = new HashMap<>();
    private Class<?> classToLoad;
    /**
     * Course whose recipients are listed; without it executeTask starts no load and the parameter
     * builders add no course entries.
     */
    private CourseVO courseSelected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.participant_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Arguments come as a serializable map under "com.melralor.unab.content". An entry under
            // "class" names the activity opened on confirm, and its nested content map is
            // forwarded to that activity.
            HashMap<String, Object> content = (HashMap<String, Object>) arguments.getSerializable("com.melralor.unab.content");
            if (content.containsKey("key")) {
                key = (String) content.get("key");
            }
            if (content.containsKey("course")) {
                courseSelected = (CourseVO) content.get("course");
            }
            if(content.containsKey("class")){
                classToLoad = (Class<?>) content.get("class");
                contentToLoad = (HashMap<String, Object>) content.get("com.melralor.unab.content");
            }
        }
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.participant_list_title_text_view_msg);
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.participant_list_title_text_view_msg);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.participant_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        mEmptyList = view.findViewById(R.id.participant_list_empty);
        mEmptyList.setText(getString(R.string.recipents_empty_list));
        // The cached list is shown at once, and every item is unchecked before it reaches the
        // adapter, so the screen opens with nothing selected.
        mItems = ParticipantModel.getInstance().getParticipantList(key);
        setVisibilityEmptyList(mItems.size());
        for (ParticipantVO item : mItems) {
            item.setChecked(false);
        }

        mAdapter = new ParticipantAdapter(getActivity(), mItems, R.layout.participant_list_cell_select_normal_p_style1);
        ListView mListView = view.findViewById(R.id.participant_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setEmptyView(view.findViewById(R.id.participant_list_empty));
        // isVisible must be true and mAdapter built before executeTask: the task reads
        // mAdapter.getItemChecked() and only drives this spinner while isVisible is true.
        // forceRefresh false lets the task skip the call when the cached list is recent enough.
        isVisible = true;
        executeTask(false);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mOptionsMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_participant, mOptionsMenu);
        // Uses the model's cached list for key; a list that loads later is applied by
        // ParticipantTask through showItemMenu.
        showItemMenu(ParticipantModel.getInstance().getParticipantList(key).size() > 0);
    }

    /**
     * Static so ParticipantTask can call it after a load. It acts on mOptionsMenu, which is set in
     * onCreateOptionsMenu; a list that loads before the first menu is made leaves it to
     * onCreateOptionsMenu, which applies the loaded list. With items, the select action is shown
     * but left disabled; without items it is hidden.
     */
    public static void showItemMenu(boolean hasItems){
        if (mOptionsMenu == null) {
            return;
        }
        MenuItem select = mOptionsMenu.findItem(R.id.menu_participant_select);
        if(hasItems){
            select.setVisible(true);
            select.setEnabled(false);
        }else{
            select.setVisible(false);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With classToLoad unset the action does nothing, yet it is still reported as handled by
        // returning true.
        if(item.getItemId() == R.id.menu_participant_select) {
            if(classToLoad != null) {
                // At least one selected participant is required; otherwise an alert with a single
                // OK button is shown and no activity starts.
                if(mAdapter.getItemSelected()!= null && mAdapter.getItemSelected().size() > 0) {
                    Intent intent = new Intent(getActivity(), classToLoad);
                    contentToLoad.put("course", courseSelected);
                    contentToLoad.put("participant", mAdapter.getItemSelected());
                    intent.putExtra("com.melralor.unab.content", contentToLoad);
                    // Request code 200 is what onActivityResult later compares with the result
                    // code.
                    startActivityForResult(intent, 200);
                }else{
                    String ok = getString(R.string.ok);
                    String errorMsg = getString(R.string.participant_empty_send);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setMessage(errorMsg);
                    alertDialogBuilder.setPositiveButton(ok, null);
                    alertDialogBuilder.show();
                }
            }
        }else{
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check passes when the result code equals the request code, so a child started with
        // 200 that returns 200 makes this activity return 200 to its own caller and finish,
        // closing the chain of screens.
        if(requestCode == resultCode){
            Intent intentMain = new Intent();
            getActivity().setResult(200, intentMain);
            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Builds the service parameters from the package-named SharedPreferences file plus the
     * selected course. messageSource is MOOCOM when courseIdMoodle is "0" and MOODLE for any other
     * value, so courseIdMoodle "0" gives MOOCOM and "15" gives MOODLE. userTokens falls back to
     * "NOMOODLE" when none is stored, and lang is fixed to "es".
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> parameters = new HashMap<>();
        SharedPreferences shared = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("roleId", shared.getString("profile", null));
        parameters.put("userId", shared.getString("userId", null));
        parameters.put("userTokens", shared.getString("userTokens", "NOMOODLE"));
        parameters.put("lang", "es");
        if(courseSelected != null) {
            if (courseSelected.getCourseIdMoodle().equals("0")) {
                parameters.put("messageSource", "MOOCOM");
            } else {
                parameters.put("messageSource", "MOODLE");
            }
            parameters.put("courseId", courseSelected.getCourseId());
            parameters.put("period", courseSelected.getPeriod());
            parameters.put("courseIdMoodle", courseSelected.getCourseIdMoodle());
        }
        return parameters;
    }

    /**
     * Parameters for the Blackboard service; the resulting keys and values are the same as those
     * of getParameters.
     */
    private HashMap<String, Object> getParametersBB() {
        HashMap<String, Object> parameters = new HashMap<>();
        SharedPreferences shared = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        parameters.put("roleId", shared.getString("profile", null));
        parameters.put("userId", shared.getString("userId", null));
        parameters.put("userTokens", shared.getString("userTokens", "NOMOODLE"));
        parameters.put("lang", "es");
        if(courseSelected != null) {
            parameters.put("courseId", courseSelected.getCourseId());
            if (courseSelected.getCourseIdMoodle().equals("0")) {
                parameters.put("messageSource", "MOOCOM");
            } else {
                parameters.put("messageSource", "MOODLE");
            }
            parameters.put("courseId", courseSelected.getCourseId());
            parameters.put("period", courseSelected.getPeriod());
            parameters.put("courseIdMoodle", courseSelected.getCourseIdMoodle());
        }
        return parameters;
    }

    /**
     * Starts a load only when a course is selected: a platform of exactly "Blackboard" uses
     * participantsBBGetListClient with getParametersBB, any other platform uses
     * msgRecipentListClientV2. ParticipantTask then decides, from the in-flight flag and last
     * update of key, whether the call is actually made.
     */
    private void executeTask(boolean forceRefresh) {
        ParticipantTask participantTask = new ParticipantTask(getActivity());
        participantTask.setForceRefresh(forceRefresh);
        participantTask.setKey(key);
        participantTask.setItemChecked(mAdapter.getItemChecked());
        if(courseSelected != null) {
            if(courseSelected.getPlatform().equals("Blackboard")){
                participantTask.executeTask(Action.GET_PARTICIPANT_SELECT_LIST, "participantsBBGetListClient", getParametersBB());
            }else{
                participantTask.executeTask(Action.GET_PARTICIPANT_SELECT_LIST, "msgRecipentListClientV2", getParameters());
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh forces a call even when the cached list is recent.
        executeTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The task may have stored a new list while this screen was paused and isVisible was
        // false, so the subtitle and empty label are recomputed from the model here.
        updateLastUpdate(getActivity());
        int size = ParticipantModel.getInstance().getParticipantList(key).size();
        setVisibilityEmptyList(size);
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // From here on ParticipantTask leaves this screen's views alone until onResume.
        isVisible = false;
    }

    public static void updateLastUpdate(Context context) {
        String last = context.getString(R.string.never);
        // new Date(0) is treated as a key that has never been loaded and shows the never text; any
        // other date becomes a relative time ago through MelralorDate.
        if (!ParticipantModel.getInstance().getLastUpdate(key).equals(new Date(0))) {
            last = MelralorDate.getTimeAgo(ParticipantModel.getInstance().getLastUpdate(key).getTime());
        }
        if (mActionBar != null) {
            mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + last);
        }
    }

    public static void setVisibilityEmptyList(int size) {
        // The empty label is shown first and hidden only for a positive size, so 0 shows it and 3
        // hides it.
        mEmptyList.setVisibility(View.VISIBLE);
        if (size > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }
}

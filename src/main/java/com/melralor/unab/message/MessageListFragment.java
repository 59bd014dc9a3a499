/*
 * Shows a pull-to-refresh list of message conversations for the key, type and course given in the
 * fragment arguments, and opens a detail fragment for a tapped item. The list starts from what
 * MessageModel already holds for the key, then a MessageTask fetches fresh data using parameters
 * built from shared preferences and the type. The refresh layout, adapter, action bar, key and
 * flags are public static, so they are shared across instances and readable from other classes.
 * onResume acts on forceRefresh and updateAdapter and then clears them, and the static key also
 * picks the cached last-update time shown as the subtitle.
 */
package com.melralor.unab.message;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.course.CourseActivity;
import com.melralor.unab.course.CourseConstants;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.message.model.MessageModel;
import com.melralor.unab.message.model.MessageVO;
import com.melralor.unab.participant.ParticipantActivity;
import com.melralor.unab.participant.ParticipantConstants;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MessageListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * List handed to the adapter at creation; onItemClick reads the tapped message from it by
     * position.
     */
    private List<MessageVO> mItems;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static MessageListAdapter mAdapter;
    public static ActionBar mActionBar;
    /**
     * Static, so it keeps the last value set by any instance; it is only overwritten when the
     * arguments carry a "key" entry, and it selects the MessageModel list and last-update time.
     */
    public static String key;

    /**
     * Checked in onResume: when set, a forced fetch runs and the flag is cleared.
     */
    public static boolean forceRefresh;

    private MessageConstants.TYPE type;
    private CourseVO courseSelected;
    /**
     * Besides the empty label, onDestroyView uses this reference to tell whether the statics still
     * belong to this instance's view.
     */
    private static TextView mEmptyList;

    /**
     * When true at onResume, the adapter is reloaded from the model's list for the key and the
     * flag is cleared; onCreateView resets it to false.
     */
    public static boolean updateAdapter;
    /**
     * Set true on view creation, resume and activity result, and false on pause.
     */
    public static boolean isVisible;
    private static final String SCREEN_NAME = "CONVERSATION LIST";

    String fromDashboard; //Para indicar si viene desde el Dashboard.

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.message_list_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));
        // Method called for set the params from course activity.

        Bundle args = getArguments();

        if (args != null) {
            fromDashboard = args.getString("FROMDASHBOARD", "");
            // When a bundle is present it must hold this map, because the map is used without a
            // null check; each entry below is optional and only replaces its field when present.
            HashMap<String, Object> content = (HashMap<String, Object>) args.getSerializable("com.melralor.unab.content");


            if (content.containsKey("key")) {
                key = (String) content.get("key");
            }

            if (content.containsKey("type")) {
                // The type picks the service in executeTask and the fields in getParameters; if it
                // matches none of DASH, CIADE or COURSE, no request is started.
                type = (MessageConstants.TYPE) content.get("type");
            }

            if (content.containsKey("course")) {
                courseSelected = (CourseVO) content.get("course");
            }

        }

        // The support action bar may be null, so title and subtitle are only set when it exists.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(mActionBar!=null) {
            mActionBar.setTitle(R.string.message_list_title_text_view);
        }

        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.message_list_title_text_view);

        // Get a reference to the SwipeRefreshLayout and set refresh listener

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.message_container);
        // A swipe calls onRefresh, which forces a fetch.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);
        // Sets the spinner's resting offset to 24dp converted to pixels for the screen density; at
        // a density of 2.0 that is 48px.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.messages_list_empty);
        // Get list view and set the adapter
        mItems = MessageModel.getInstance().getMessageList(key);
        mAdapter = new MessageListAdapter(getActivity(), mItems);

        setVisibilityEmptyList(mItems.size());

        ListView listView = (ListView) view.findViewById(R.id.messages_list);
        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(this);
        //sin menú de opciones para el coordinador del dashboard.
        if (key.equals("dashCoordinator")) {
            setHasOptionsMenu(false);
        } else {
            setHasOptionsMenu(true);
        }

        isVisible =true;
        updateAdapter = false;
        // First load is not forced; onRefresh and a matching activity result pass true instead.
        executeTask(false);


        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // screenName is inherited from FragmentMelralor and is assigned before its onCreate runs.
        screenName =SCREEN_NAME;
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Set menu create view
        inflater.inflate(R.menu.menu_messages, menu);

        // The shared menu resource also holds send, refresh and participant-select items; only the
        // new-message item is kept, and onPrepareOptionsMenu makes it visible.
        menu.removeItem(R.id.menu_messages_send);
        menu.removeItem(R.id.menu_messages_refresh);
        menu.removeItem(R.id.menu_participant_select);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Add menu handlers
            case R.id.menu_messages_new:

                // COURSE opens the participant picker for the selected course, carrying the
                // new-message content it should pass on; request code 200 is later compared with
                // the result code in onActivityResult.
                if (MessageConstants.TYPE.COURSE == type) {

                    Intent intent = new Intent(getActivity(), ParticipantActivity.class);
                    HashMap<String, Object> participantContent = new HashMap<>();
                    HashMap<String, Object> messageContent = new HashMap<>();

                    messageContent.put("type", MessageConstants.TYPE.NEW);
                    messageContent.put("key",key);

                    participantContent.put("type", ParticipantConstants.TYPE.SELECT_LIST);
                    participantContent.put("key", key);
                    participantContent.put("course", courseSelected);
                    participantContent.put("class", getActivity().getClass());
                    participantContent.put("com.melralor.unab.content", messageContent);

                    intent.putExtra("com.melralor.unab.content", participantContent);
                    startActivityForResult(intent, 200);
                } else if (MessageConstants.TYPE.DASH == type ) {

                    // DASH has no fixed course, so CourseActivity opens first, with
                    // ParticipantActivity named as the class to open after it.
                    Intent intent = new Intent(getActivity(), CourseActivity.class);
                    HashMap<String, Object> participantContent = new HashMap<>();
                    HashMap<String, Object> messageContent = new HashMap<>();
                    // Content is nested three levels deep, course to participant to message, each
                    // under "com.melralor.unab.content"; "noKey" takes the place of a fixed course.
                    HashMap<String, Object> courseContent = new HashMap<>();

                    messageContent.put("type", MessageConstants.TYPE.NEW);
                    messageContent.put("key",key);

                    participantContent.put("type", ParticipantConstants.TYPE.SELECT_LIST);
                    participantContent.put("noKey", true);
                    participantContent.put("class", getActivity().getClass());
                    participantContent.put("com.melralor.unab.content", messageContent);

                    courseContent.put("type", CourseConstants.TYPE.NO_DASH);
                    courseContent.put("key", key);
                    courseContent.put("class", ParticipantActivity.class);
                    courseContent.put("com.melralor.unab.content", participantContent);

                    intent.putExtra("com.melralor.unab.content", courseContent);
                    startActivityForResult(intent, 200);

                }

                // The click is consumed for every type, even when neither branch starts an
                // activity, as with CIADE.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the user from the app's private preferences file, named after the package, then adds
     * course fields by type. For COURSE with a null courseSelected, neither course fields nor
     * period are added.
     */
    private HashMap<String, Object> getParameters() {
        SharedPreferences prefs;
        HashMap<String, Object> params = new HashMap<>();

        prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

        params.put("userId", prefs.getString("userId", null));
        params.put("userNC", prefs.getString("userNC", null));
        params.put("roleId", prefs.getString("profile", null));
        // numMax falls back to "20" and userTokens to "NOMOODLE" when they are unset.
        params.put("numMax", prefs.getString("numMaxList", "20"));
        params.put("userTokens", prefs.getString("userTokens", "NOMOODLE"));
        params.put("lang", "es");

         if (MessageConstants.TYPE.DASH == type) {
             params.put("courseId", "all");
             params.put("messageSource", "BOTH");
        } else if (MessageConstants.TYPE.COURSE == type) {
             if (null != courseSelected){
                 // A Moodle id of "0" sends the course's own id with source MOOCOM; any other id,
                 // say "57", is sent as both courseId and courseIdMoodle with source MOODLE.
                 // getCourseIdMoodle must not return null here.
                 if (courseSelected.getCourseIdMoodle().equals("0")) {
                     params.put("courseId", courseSelected.getCourseId());
                     params.put("messageSource", "MOOCOM");
                 } else {
                     params.put("courseId", courseSelected.getCourseIdMoodle());
                     params.put("courseIdMoodle", courseSelected.getCourseIdMoodle());
                     params.put("messageSource", "MOODLE");
                 }
                 params.put("period", courseSelected.getPeriod());
             }
         } else if (MessageConstants.TYPE.CIADE  == type) {
             params.put("courseId", "all");
             params.put("messageSource", "BOTH");
             // CIADE matches the dashboard request and also adds the stored roleType.
             params.put("roleType", prefs.getString("roleType", null));
        }

        return params;
    }

    /**
     * The parameter shadows the static forceRefresh, so only the argument reaches the task. DASH
     * and CIADE share the user-wide service and COURSE uses the course service; for any other or a
     * null type, the task is created but never run.
     */
    private void executeTask(boolean forceRefresh) {
        MessageTask task = new MessageTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(getKey());
        task.setFragment(this);

        if (MessageConstants.TYPE.DASH == type || MessageConstants.TYPE.CIADE  == type) {
            task.executeTask(Action.GET_MESSAGE_LIST, "msgListUserClientV3", getParameters());
        } else if (MessageConstants.TYPE.COURSE == type) {
            task.executeTask(Action.GET_MESSAGE_LIST,"msgListCourseClientV2", getParameters());
        }
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        MessageVO message = mItems.get(position);

        Bundle args = new Bundle();
        args.putSerializable("message", message);
        // The "key" argument for the detail is the message's id, not the list key.
        args.putSerializable("key", message.getId());
        args.putSerializable("isDetailUpdate", message.isDetailUpdate());
        args.putString("FROMDASHBOARD", fromDashboard);

        MessageDetailFragment messageDetail = new MessageDetailFragment();
        messageDetail.setArguments(args);

        // Replaces the main container with the detail and records it under "DETAIL" so back
        // returns here; executePendingTransactions carries out the commit immediately.
        ft.replace(R.id.main_container, messageDetail);
        ft.addToBackStack("DETAIL");
        ft.commit();
        fm.executePendingTransactions();
    }

    public static String getKey() {
        return key;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        isVisible =true;
        // The new-message flow starts with request code 200, so a forced refresh runs only when
        // the started activity returns 200 as its result code.
        if (requestCode == resultCode)
            executeTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the last-update subtitle on every resume.
        updateLastUpdate(getActivity());

        if(forceRefresh){
            executeTask(true);
            forceRefresh =false;
        }



        if(updateAdapter){
            // If the model's list is empty, the adapter keeps its old rows and only the empty
            // label is shown.
            setVisibilityEmptyList(MessageModel.getInstance().getMessageList(key));
            updateAdapter = false;
        }

        isVisible =true;

    }

    /**
     * A last-update of Date(0) from the model means never fetched and shows the "never" string;
     * otherwise the millisecond value is turned into a relative time. It is static and uses the
     * static key, so callers only need a Context.
     */
    public static void updateLastUpdate(Context ctx) {
        String text = ctx.getString(R.string.never);
        if (!MessageModel.getInstance().getLastUpdate(getKey()).equals(new Date(0))) {
            text = MelralorDate.getTimeAgo(MessageModel.getInstance().getLastUpdate(getKey()).getTime());
        }

        if(mActionBar!=null) {
            mActionBar.setSubtitle(ctx.getText(R.string.last_update) + " " + text);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible =false;
    }

    @Override
    public void onDestroyView() {
        View view = getView();
        // The statics are cleared only while they still refer to this view; if a newer instance
        // has already replaced mEmptyList, its references are left intact.
        if (view != null && mEmptyList == view.findViewById(R.id.messages_list_empty)) {
            mSwipeRefreshLayout = null;
            mAdapter = null;
            mActionBar = null;
            mEmptyList = null;
        }
        super.onDestroyView();
    }

    /**
     * Shows the empty label for sizes of zero or less and hides it for positive sizes; it does
     * nothing once onDestroyView has nulled the label.
     */
    public  static void setVisibilityEmptyList(int sizeList) {
        if (mEmptyList == null) {
            return;
        }
        mEmptyList.setVisibility(View.VISIBLE);
        if (sizeList > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }

    /**
     * For a non-empty list, hides the label and replaces the adapter's rows one by one; an empty
     * list only shows the label and leaves the adapter untouched.
     */
    public  static void setVisibilityEmptyList(List<MessageVO> messageList) {
        if (mEmptyList == null || mAdapter == null) {
            return;
        }
        mEmptyList.setVisibility(View.VISIBLE);
        if (messageList.size() > 0) {
            mEmptyList.setVisibility(View.GONE);
            mAdapter.clear();
            for (MessageVO message : messageList) {
                mAdapter.add(message);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // findItem's result is used without a null check; onCreateOptionsMenu keeps this item, so
        // it is present.
        final MenuItem item = menu.findItem(R.id.menu_messages_new);
        item.setVisible(true);
    }
}

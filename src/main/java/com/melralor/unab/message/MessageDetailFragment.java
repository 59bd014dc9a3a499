/*
 * Builds the conversation screen from its arguments and shows the cached detail list for the
 * static key at once. It then marks the conversation's notification read and starts a MessageTask
 * whose forceRefresh comes from isDetailUpdate. Most views, the adapter, the key and the progress
 * dialog sit in static fields, so MessageTask and other screens reach whichever instance ran
 * onCreateView last. isVisible follows the resume/pause cycle. Manual refresh, swipe and reply go
 * through the same task with parameters built by getParameters.
 */
package com.melralor.unab.message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.coordinatorciade.model.CoordinatorCiadeVO;
import com.melralor.unab.entrepreneurmessagesnew.MessageDetailAdapter;
import com.melralor.unab.message.model.MessageDetailVO;
import com.melralor.unab.message.model.MessageModel;
import com.melralor.unab.message.model.MessageVO;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;
import com.melralor.unab.utils.Role;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One conversation: the cached messages of its key, refreshed through MessageTask, and the reply
 * box. Arguments: "message" (the MessageVO), "key" (the partner's id), "isDetailUpdate" (forces
 * the first load) and, from a coordinator, a content map with type DETAIL and "COORDINATOR".
 */
public class MessageDetailFragment extends FragmentMelralor implements SwipeRefreshLayout.OnRefreshListener {

    private static final String SCREEN_NAME = "CONVERSATION DETAIL";

    /**
     * Static, so MessageTask reaches the screen that shows its key. isCreated asks for one forced
     * reload on the next resume, after a reply sent while the screen was hidden.
     */
    public static boolean isCreated;
    /**
     * Set true in onCreateView and onResume and false in onPause; it is shared by all instances,
     * so the last one to change it wins.
     */
    public static boolean isVisible;
    /**
     * Static: opening another conversation overwrites it, and every static helper below reads the
     * cache for whichever key was set last.
     */
    public static String key;
    public static ActionBar mActionBar;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mReplyTextView;
    public static MessageDetailAdapter mAdapter;
    public static ProgressDialog mProgressDialog;
    /**
     * setVisibilityEmptyList dereferences this field, so calling it before any onCreateView has
     * run throws NullPointerException.
     */
    private static TextView mEmptyList;

    /**
     * These four are filled only from the arguments. type and coordinator stay null without a
     * content map, which keeps getParameters on the partner-based path.
     */
    private MessageConstants.TYPE type;
    private MessageVO messageSelected;
    private boolean isDetailUpdate;
    private CoordinatorCiadeVO coordinator;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_detail_view_normal_p_style1, container, false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle args = getArguments();
        if (args != null) {
            // A missing "key" leaves the static key of the previous conversation in place.
            if (args.containsKey("key")) {
                key = (String) args.get("key");
            }
            if (args.containsKey("message")) {
                messageSelected = (MessageVO) args.get("message");
            }
            if (args.containsKey("isDetailUpdate")) {
                // Unboxing: an "isDetailUpdate" entry that is present but null throws
                // NullPointerException here.
                isDetailUpdate = (Boolean) args.get("isDetailUpdate");
            }
            if (args.containsKey("com.melralor.unab.content")) {
                HashMap<String, Object> content = (HashMap<String, Object>) args.getSerializable("com.melralor.unab.content");
                if (content != null && content.containsKey("type")) {
                    type = (MessageConstants.TYPE) content.get("type");
                }
                if (content != null && content.containsKey("COORDINATOR")) {
                    coordinator = (CoordinatorCiadeVO) content.get("COORDINATOR");
                }
            }
        }

        // The cast requires an AppCompatActivity host; the action bar can still be null, hence the
        // checks here and in updateLastUpdate.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.message_detail_title_text_view);
        }
        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.message_detail_title_text_view);

        mSwipeRefreshLayout = view.findViewById(R.id.conversation_detail_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);
        // Places the spinner's resting point 24dp below the top, converted to pixels for this
        // screen; at density 3.0 that is 72 px.
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics()));

        mEmptyList = view.findViewById(R.id.messages_list_empty);

        TextView fromUserTextView = view.findViewById(R.id.message_detail_username_text_view);
        // A "message" argument is required: without it messageSelected is null and this line
        // throws.
        fromUserTextView.setText(messageSelected.getFromUser());

        mReplyTextView = view.findViewById(R.id.message_reply_edit_text);
        ImageView replyImageView = view.findViewById(R.id.message_reply_button);
        replyImageView.setOnClickListener(replyMessage);

        // The cached messages show at once; the task below refreshes them.
        List<MessageDetailVO> listItems = MessageModel.getInstance().getMessageListByUser(key);
        // For a key with a stored list, the adapter shares that same list object with
        // MessageModel. For an unknown key it gets a new empty list that the model does not hold.
        mAdapter = new MessageDetailAdapter(getActivity(), listItems);
        // Needs mEmptyList, so this call must stay after its findViewById above.
        setVisibilityEmptyList(listItems.size());
        ListView listView = view.findViewById(R.id.messages_list);
        listView.setAdapter(mAdapter);

        // Only prepared here. setCancelable(false) means back cannot dismiss it once it is shown.
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.sending));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        // Coordinators and focalized or first-year students read "msc" notifications; everyone
        // else "mse".
        SharedPreferences preferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Both reads default to "", so the comparisons below never see null.
        String role = preferences.getString("profile", "");
        String userType = preferences.getString("userType", "");
        // A saved userType wins. Only when it is empty is the role-specific key read; for example,
        // the student profile reads "studentUserType" and the professor profile reads
        // "professorUserType", while any other role keeps "".
        if (userType.isEmpty()) {
            if (Role.PROFILE_STUDENT.getRole().equals(role)) {
                userType = preferences.getString("studentUserType", "");
            } else if (Role.PROFILE_PROFESSOR.getRole().equals(role)) {
                userType = preferences.getString("professorUserType", "");
            }
        }
        // role is matched against the literal "coordinator", not a Role constant. userType is
        // compared ignoring case, so "First_Year" also counts.
        if (role.equals("coordinator") || userType.equalsIgnoreCase("focalized") || userType.equalsIgnoreCase("first_year")) {
            NotificationCore.markRead("msc", null, messageSelected.getId());
        } else {
            NotificationCore.markRead("mse", null, messageSelected.getId());
        }

        setHasOptionsMenu(true);
        // Set before the task starts, so a task that checks visibility sees this screen as shown.
        isVisible = true;
        // The list says whether the cached conversation is older than its last message.
        executeTask(isDetailUpdate);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_messages, menu);
        // Three of the inflated items are removed; refresh stays and is handled in
        // onOptionsItemSelected.
        menu.removeItem(R.id.menu_messages_send);
        menu.removeItem(R.id.menu_messages_new);
        menu.removeItem(R.id.menu_participant_select);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_messages_refresh) {
            // A menu refresh always forces the reload, unlike the first load in onCreateView.
            executeTask(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A coordinator's conversation is found by sender and recipient; any other by the partner.
     */
    private HashMap<String, Object> getParameters() {
        // A new map on each call, so the reply listener can add its keys without affecting later
        // fetches.
        HashMap<String, Object> params = new HashMap<>();
        SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("userId", prefs.getString("userId", null));
        params.put("userNC", prefs.getString("userNC", null));
        params.put("roleId", prefs.getString("profile", null));
        // Preferences hold strings, so numMax goes out as text, "20" when nothing was saved.
        params.put("numMax", prefs.getString("numMaxList", "20"));
        params.put("userTokens", prefs.getString("userTokens", "NOMOODLE"));
        params.put("lang", "es");
        params.put("messageSource", messageSelected.getMessageSource());
        // conversationId and partnerId both start as the message id; the coordinator branch below
        // overwrites partnerId with the coordinator's user id.
        params.put("conversationId", messageSelected.getId());
        params.put("partnerId", messageSelected.getId());
        // Both conditions must hold: a DETAIL content map without "COORDINATOR" keeps the
        // partner-based parameters.
        if (MessageConstants.TYPE.DETAIL == type && coordinator != null) {
            params.put("partnerId", coordinator.getUserId());
            params.put("sender", prefs.getString("userNC", null));
            params.put("recipent", coordinator.getUserNC());
            params.put("roleType", prefs.getString("roleType", null));
        }
        return params;
    }

    private void executeTask(boolean forceRefresh) {
        MessageTask task = new MessageTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.setMessageDetailFragmet(this);
        // Fetches pair Action.GET_MESSAGE_DETAIL_LIST with the conversation function, and replies
        // pair REPLY_MESSAGE with the reply function.
        task.executeTask(Action.GET_MESSAGE_DETAIL_LIST, MessageConstants.MESSAGE_CONVERSATION_CLIENT, getParameters());
    }

    private View.OnClickListener replyMessage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Whitespace only counts as empty.
            String message = mReplyTextView.getText().toString().trim();
            if (message.length() > 0) {
                SharedPreferences prefs = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                // Built from getParameters, so a reply carries the same user, conversation and
                // coordinator fields as a fetch, plus the text, the invoked tag and the sender's
                // full name.
                HashMap<String, Object> params = getParameters();
                params.put("messageText", message);
                params.put("invoked", "reply_message");
                params.put("userFullName", prefs.getString("name", null));

                // setForceRefresh is not called here, so this task keeps its default setting.
                MessageTask task = new MessageTask(getActivity());
                task.setKey(key);
                task.setMessageDetailFragmet(MessageDetailFragment.this);
                // The list reloads once when it shows again, so the reply appears there too.
                MessageListFragment.forceRefresh = true;
                task.executeTask(Action.REPLY_MESSAGE, MessageConstants.MESSAGE_REPLY_CLIENT, params);
            } else {
                showAlert(getString(R.string.message_error_empty_detail));
            }
        }
    };

    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        // A null listener means OK only closes the dialog. Because it is not cancelable, back and
        // outside taps do not close it.
        builder.setPositiveButton(getString(R.string.ok), null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Records on the selected conversation whether its cache is stale, and saves the model.
     */
    public void setUpateDetail(boolean isDetailUpdate) {
        // persistData writes MessageModel's maps, so this flag reaches disk only if this MessageVO
        // is one of the objects those maps contain.
        messageSelected.setDetailUpdate(isDetailUpdate);
        MessageModel.getInstance().persistData();
    }

    /**
     * Public hook for other code to force a reload for the current key.
     */
    public void forceRefresh() {
        executeTask(true);
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawn on each return, because the time-ago subtitle goes stale while the screen is
        // hidden.
        updateLastUpdate(getActivity());
        isVisible = true;
        if (isCreated) {
            // Cleared before the task starts, so one request gives one forced reload, and later
            // resumes reload only if the flag is set again.
            isCreated = false;
            executeTask(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * Uses the static key and mActionBar, so it describes whichever conversation opened last, even
     * when called with another context.
     */
    public static void updateLastUpdate(Context context) {
        String timeAgo = context.getString(R.string.never);
        // Date(0) is the default for a key that was never loaded and shows the "never" text. Note
        // that getLastUpdateByUser adds a default entry for an unknown key, so even this read
        // changes the in-memory cache.
        if (!MessageModel.getInstance().getLastUpdateByUser(key).equals(new Date(0))) {
            timeAgo = MelralorDate.getTimeAgo(MessageModel.getInstance().getLastUpdateByUser(key).getTime());
        }
        if (mActionBar != null) {
            mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + timeAgo);
        }
    }

    /**
     * The message is shown first and then hidden for any positive size, so a size of 0 or below
     * leaves it visible.
     */
    public static void setVisibilityEmptyList(int size) {
        mEmptyList.setVisibility(View.VISIBLE);
        if (size > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }
}

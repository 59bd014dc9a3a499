/*
 * Shows one conversation's messages and lets the user send a reply. onCreate reads the intent
 * extras (conversation key, selected message, optional type and coordinator), builds the views,
 * fills the list right away with the details MessageModel holds for the key, marks the
 * conversation's notification as read, and then asks MessageTask to fetch from the server. The
 * list adapter, action bar, refresh layout, reply field and progress dialog are kept in static
 * fields so static helpers such as setVisibilityEmptyList and updateLastUpdate can reach them;
 * onDestroy clears those fields. A reply reuses the fetch parameters plus the text, and sets
 * MessageListFragment.forceRefresh so the list reloads when it next resumes.
 */
package com.melralor.unab.entrepreneurmessagesnew;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.coordinatorciade.model.CoordinatorCiadeVO;
import com.melralor.unab.message.model.MessageDetailVO;
import com.melralor.unab.entrepreneurmessagesnew.model.MessageModel;
import com.melralor.unab.message.model.MessageVO;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;
import com.melralor.unab.utils.Role;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MessageDetailFragment extends FragmentActivityMelralor implements
        SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "CONVERSATION DETAIL";

    /**
     * When this is true at onResume, it triggers one forced fetch and is reset to false.
     */
    public static boolean isCreated;
    /**
     * True from onCreate or onResume until onPause.
     */
    public static boolean isVisible;
    /**
     * Conversation key used for the MessageModel lookups and passed to each MessageTask. It is
     * static so the static getKey and updateLastUpdate can read it.
     */
    public static String key;
    private MessageConstants.TYPE type;
    private MessageVO messageSelected;
    /**
     * Taken from the extras and used as the force flag of the first fetch. It stays false when the
     * extra is absent.
     */
    private boolean isDetailUpdate;
    /**
     * Null when the screen was opened without a "from" extra, which changes what onBackPressed
     * does.
     */
    private String from;
    public static ActionBar mActionBar;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    private CoordinatorCiadeVO coordinator;

    private static TextView mEmptyList;
    CircleImageView userImage;
    public static TextView mReplyTextView;
    public static MessageDetailAdapter mAdapter;
    String imageUrl;
    private String alertButton;
    public static ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_detail_view_normal_p_style1);
        // The "message" extra is required: messageSelected is dereferenced further down without a
        // null check.
        Bundle extras=getIntent().getExtras();
        if(extras != null){
        if (extras.containsKey("key")) {
            key = (String) extras.get("key");
        }
        if (extras.containsKey("message")) {
            messageSelected = (MessageVO) extras.get("message");
        }
        if (extras.containsKey("isDetailUpdate")) {
            isDetailUpdate = (Boolean) extras.get("isDetailUpdate");
        }
        if (extras.containsKey("userImage")) {
            imageUrl = extras.getString("userImage");
        }
        if (extras.containsKey("from")) {
            from = extras.getString("from");
        }

        if (extras.containsKey("com.melralor.unab.content")) {
            // The type and the coordinator are only read from this content map. Together they
            // select the coordinator query and its extra parameters.
            HashMap<String, Object> content = (HashMap<String, Object>) extras.getSerializable("com.melralor.unab.content");
            if (content.containsKey("type")) {
                type = (MessageConstants.TYPE) content.get("type");
            }
            if (content.containsKey("COORDINATOR")) {
                coordinator = (CoordinatorCiadeVO) content.get("COORDINATOR");
            }
        }
        }

        mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setTitle(R.string.message_detail_title_text_view);
            FragmentMelralor.accessibilityFragmentNameScreen(this, R.string.message_detail_title_text_view);
        }

        // Set up the SwipeRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.conversation_detail_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Set the colors used in the progress animation
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_purple);

        // Set the position of the refreshing indicator
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                .getDisplayMetrics()));

        mEmptyList = (TextView) findViewById(R.id.messages_list_empty);
        userImage = (CircleImageView) findViewById(R.id.user_image);

        TextView fromUserTextView = (TextView) findViewById(R.id.message_detail_username_text_view);
        fromUserTextView.setText(messageSelected.getFromUser());

        mReplyTextView = (TextView) findViewById(R.id.message_reply_edit_text);
        ImageView mReplyImageView = (ImageView) findViewById(R.id.message_reply_button);
        mReplyImageView.setOnClickListener(replyMessage);

        // Cached details for the key are shown immediately, before the network fetch started at
        // the end of onCreate returns.
        List<MessageDetailVO> listItems = MessageModel.getInstance().getMessageListByUser(key);
        mAdapter = new MessageDetailAdapter(this, listItems);

        setVisibilityEmptyList(listItems.size());
        ListView mListView = (ListView) findViewById(R.id.messages_list);
        mListView.setAdapter(mAdapter);

        alertButton = getString(R.string.ok);
        String messageDialog = getString(R.string.sending);
        // Created once per screen and made non-cancelable. It is kept in a static field with the
        // other shared views.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(messageDialog);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        String role = preferences.getString("profile", "");
        String userType = preferences.getString("userType", "");
        // An empty userType falls back to a role-specific key: studentUserType for students,
        // professorUserType for professors, and nothing for other roles.
        if (userType.isEmpty()){
            if(Role.PROFILE_STUDENT.getRole().equals(role)) {
                userType = preferences.getString("studentUserType", "");
            } else if(Role.PROFILE_PROFESSOR.getRole().equals(role)) {
                userType = preferences.getString("professorUserType", "");
            }
        }
        // The notification category is "msc" for the coordinator role or for focalized/first_year
        // users (case-insensitive), and "mse" otherwise. For example, a student with
        // studentUserType "FIRST_YEAR" gets "msc".
        if (role.equals("coordinator") || (userType.equalsIgnoreCase("focalized") || userType.equalsIgnoreCase("first_year"))){
            NotificationCore.markRead("msc", null, messageSelected.getId());
        } else {
            NotificationCore.markRead("mse", null,messageSelected.getId());
        }
        // Glide loads the avatar only when a URL was passed, showing the placeholder until the
        // image arrives. Otherwise the layout's default image stays.
        if(imageUrl != null){
            Glide.with(this).load(imageUrl)
                    .placeholder(R.drawable.user_image)
                    .into(userImage);
        }
        isVisible = true;
        // The first fetch is forced only when the conversation was flagged as updated.
        executeTask(isDetailUpdate);
    }

    @Override
    protected void addToRemove() {

    }

    @Override
    public void removeModel() {
        // not implement
    }

    /**
     * Send, new-message and participant-select are removed, so refresh stays available on this
     * screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_messages, menu);
        menu.removeItem(R.id.menu_messages_send);
        menu.removeItem(R.id.menu_messages_new);
        menu.removeItem(R.id.menu_participant_select);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemSelected = item.getItemId();
        return itemSelected == R.id.menu_messages_refresh ? onRefreshOption()
                : super.onOptionsItemSelected(item);
    }

    private boolean onRefreshOption() {
        boolean value = false;
        executeTask(true);
        value = true;
        return value;
    }

    /**
     * Builds the request map from shared preferences and the selected message. numMax defaults to
     * "20" and userTokens to "NOMOODLE". partnerId starts as the conversation id and is replaced
     * by the coordinator's user id for a DETAIL screen with a coordinator, which also adds sender
     * and recipent. roleType is put again after the branch, so it is present in both cases.
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        final SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        params.put("userId", prefs.getString("userId", null));
        params.put("userNC", prefs.getString("userNC", null));
        params.put("roleId", prefs.getString("profile", null));
        params.put("numMax", prefs.getString("numMaxList", "20"));
        params.put("userTokens", prefs.getString("userTokens", "NOMOODLE"));
        params.put("lang", "es");
        params.put("messageSource", messageSelected.getMessageSource());
        params.put("conversationId", messageSelected.getId());
        params.put("partnerId", messageSelected.getId());

        if (MessageConstants.TYPE.DETAIL == type && coordinator != null) {
            params.put("partnerId", coordinator.getUserId());
            params.put("sender", prefs.getString("userNC", null));
            params.put("recipent", coordinator.getUserNC());
            params.put("roleType", prefs.getString("roleType", null));
        }
        params.put("roleType", prefs.getString("roleType", null));
        return params;

    }

    /**
     * The query is msgConversationClientV3 only when the type is DETAIL and a coordinator was
     * passed. Every other case uses the entrepreneur conversation query.
     */
    private void executeTask(boolean forceRefresh) {
        MessageTask task = new MessageTask(this);
        task.setForceRefresh(forceRefresh);
        task.setKey(getKey());
        task.setMessageDetailFragmet(this);
        String query = "entreprenuarMessageConversationClient";
        if (MessageConstants.TYPE.DETAIL == type && coordinator != null) {
            query = "msgConversationClientV3";
        }
        task.executeTask(Action.GET_MESSAGE_DETAIL_LIST, query, getParameters());
    }

    /**
     * forceRefresh is set on the list screen before the request is sent, so the list reloads when
     * it next resumes. The method returns the task's result.
     */
    private boolean executeTaskReplyMessage(HashMap<String, Object> params) {
        boolean value = false;
        MessageTask task = new MessageTask(this);
        task.setMessageDetailFragmet(this);
        MessageListFragment.forceRefresh = true;
        value = task.executeTask(Action.REPLY_MESSAGE, "entreprenuarMessageReplyClient", params);
        return value;
    }

    private View.OnClickListener replyMessage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The text is trimmed, so whitespace-only input counts as empty and shows the alert
            // instead of sending.
            String message = mReplyTextView.getText().toString().trim();
            if (message.length() > 0) {
                HashMap<String, Object> params = getParameters();
                params.put("messageText", message);
                params.put("invoked", "reply_message");
                params.put("userFullName", messageSelected.getFromUser());
                executeTaskReplyMessage(params);
            } else {
                showAlert(getString(R.string.message_error_empty_detail));
            }
        }

    };

    public void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(alertButton, null);
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Updates the flag on the selected message and then persists the whole model so the flag
     * survives.
     */
    public void setUpateDetail(boolean isDetailkUpdate) {
        messageSelected.setDetailUpdate(isDetailkUpdate);
        MessageModel.getInstance().persistData();
    }

    public static String getKey() {
        return key;
    }

    @Override
    public void onRefresh() {
        executeTask(true);
    }

    public void forceRefresh() {
        executeTask(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLastUpdate(this);
        isVisible = true;
        // isCreated is consumed here, so a forced refresh runs only once for each time it was set.
        if (isCreated) {
            isCreated = false;
            executeTask(true); // execute task
        }

    }

    /**
     * A last-update date equal to Date(0) means the key was never fetched, so the subtitle shows
     * "never". The subtitle is skipped while no action bar is stored.
     */
    public static void updateLastUpdate(Context context) {
        String timeAgo = context.getString(R.string.never);
        if (!MessageModel.getInstance().getLastUpdateByUser(getKey()).equals(new Date(0))) {
            timeAgo = MelralorDate.getTimeAgo(MessageModel.getInstance().getLastUpdateByUser(getKey()).getTime());
        }

        if (mActionBar != null) {
            mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + timeAgo);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Without a "from" extra, MessageActivity.finishActivity() is also called. When the list
        // opens this screen, it passes "from", so only this activity finishes.
        if (from == null) {
            MessageActivity.finishActivity();
        } else {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onDestroy() {
        // Only clear the shared references when they still belong to this screen.
        if (mReplyTextView != null && mReplyTextView == findViewById(R.id.message_reply_edit_text)) {
            mActionBar = null;
            mSwipeRefreshLayout = null;
            mEmptyList = null;
            mReplyTextView = null;
            mAdapter = null;
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * The label is shown first and hidden only for a positive size, so 0 shows it. mEmptyList must
     * already be set by onCreate.
     */
    public static void setVisibilityEmptyList(int size) {
        mEmptyList.setVisibility(View.VISIBLE);
        if (size > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }
}

/*
 * Lists the user's entrepreneur conversations. It shows MessageModel's cached list for the key at
 * once and then asks MessageTask for a forced fetch, which is sent only for the DASH or CIADE
 * type. Static fields (adapter, empty label, action bar and the forceRefresh/updateAdapter flags)
 * let other screens trigger work: MessageDetailFragment sets forceRefresh after a reply, and
 * onResume consumes both flags. Tapping a row starts the MessageDetailFragment activity with the
 * message in the extras, and the new-message item swaps this fragment for the recipient list.
 */
package com.melralor.unab.entrepreneurmessagesnew;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.entrepreneurmessagesnew.model.MessageModel;
import com.melralor.unab.message.model.MessageVO;
import com.melralor.unab.entrepreneurtimeline.TimelineActivity;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MessageListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "ENTREPRENEUR MESSAGES LIST";
    public static boolean isVisible;
    /**
     * Set by MessageDetailFragment when a reply is sent. onResume runs one forced fetch and clears
     * it.
     */
    public static boolean forceRefresh;
    /**
     * When this is set, onResume copies the model's list into the adapter and clears the flag.
     * onCreateView resets it to false.
     */
    public static boolean updateAdapter;
    private static TextView mEmptyList;
    public static ActionBar mActionBar;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Conversation-list key read from the arguments' content map. It is static for getKey and the
     * static helpers.
     */
    public static String key;
    public static MessageListAdapter mAdapter;
    private List<MessageVO> mItems;
    private MessageConstants.TYPE type;
    private CourseVO courseSelected;
    public static int FRAGMENT_TITLE = R.string.entrepreneur_messages_title;
    /**
     * The "FROMTIMELINE" argument. The new-message item is made visible only when it is exactly
     * the empty string.
     */
    String fromTimeline;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_list_view_normal_p_style1, container,
                false);
        view.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle extras = getArguments();
        // The type becomes DASH only when arguments exist. Without them, the type stays null and
        // executeTask sends no request.
        if (extras != null){
            fromTimeline = extras.getString("FROMTIMELINE");
            Log.d("FROMTIMELINE", fromTimeline);
        HashMap<String, Object> content = (HashMap<String, Object>) extras
                .getSerializable("com.melralor.unab.content");
        // When arguments exist, the content map must be present, because it is read without a null
        // check.
        if (content.containsKey("key")) {
            key = (String) content.get("key");
        }
        type = MessageConstants.TYPE.DASH;
    }
    mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        FragmentMelralor.accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.message_list_title_text_view);

        // Set up the SwipeRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.message_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Set the colors used in the progress animation
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        // Set the position of the refreshing indicator
        mSwipeRefreshLayout.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                        .getDisplayMetrics()));

        mEmptyList = (TextView) view.findViewById(R.id.messages_list_empty);
        // ArrayAdapter keeps a reference to this list, so the clear/add calls in
        // setVisibilityEmptyList(List) go through the same list that onItemClick indexes by
        // position.
        mItems = MessageModel.getInstance().getMessageList(key);
        mAdapter = new MessageListAdapter(getActivity(), mItems);

        setVisibilityEmptyList(mItems.size());
        ListView mListView = (ListView) view.findViewById(R.id.messages_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        setHasOptionsMenu(true);
        isVisible = true;
        updateAdapter = false;
        // Each view creation forces a fetch, whatever the cache holds.
        executeTask(true);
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
        menu.removeItem(R.id.menu_messages_send);
        // Refresh is removed from this screen. The new-message item stays, and
        // onPrepareOptionsMenu makes it visible when fromTimeline is empty.
        menu.removeItem(R.id.menu_messages_refresh);
        menu.removeItem(R.id.menu_participant_select);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemSelected = item.getItemId();
        return itemSelected == R.id.menu_messages_new ? onNewMessageOption() : super
                .onOptionsItemSelected(item);
    }

    /**
     * Replaces main_container with the recipient list, passing the key in the same content-map
     * form this fragment reads. The "PARTICIPANT" back-stack entry lets back return here.
     * executePendingTransactions applies the swap before the method returns. The recipient
     * fragment also gets a reference to this fragment.
     */
    private boolean onNewMessageOption() {
        boolean value = false;
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        MessageRecipantEntrepreneurListFragment fragment = new MessageRecipantEntrepreneurListFragment();

        Bundle args = new Bundle();
        HashMap<String, Object> content = new HashMap<String, Object>();
        content.put("key", key);
        args.putSerializable("com.melralor.unab.content", content);
        fragment.setMessageListFragment(this);
        fragment.setArguments(args);
        value = true;
        transaction.replace(R.id.main_container, fragment);
        transaction.addToBackStack("PARTICIPANT");
        transaction.commit();
        fragmentManager.executePendingTransactions();
        return value;
    }

    /**
     * Unlike the detail request, this one uses fixed values: courseId "all" and messageSource
     * "MOOCOM". numMax defaults to "20" and userTokens to "NOMOODLE".
     */
    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        final SharedPreferences prefs = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);
        params.put("userId", prefs.getString("userId", null));
        params.put("userNC", prefs.getString("userNC", null));
        params.put("roleId", prefs.getString("profile", null));
        params.put("numMax", prefs.getString("numMaxList", "20"));
        params.put("userTokens", prefs.getString("userTokens", "NOMOODLE"));
        params.put("lang", "es");
        params.put("courseId", "all");
        params.put("messageSource", "MOOCOM");
        return params;

    }

    public void executeTask(boolean forceRefresh) {
        MessageTask task = new MessageTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(getKey());
        task.setFragment(this);
        // Only DASH and CIADE send a request; any other type, including null, does nothing.
        if (MessageConstants.TYPE.DASH == type || MessageConstants.TYPE.CIADE == type) {
            task.executeTask(Action.GET_MESSAGE_LIST, "entreprenuarMessageListUserClient",
                    getParameters());
        }
    }

    @Override
    public void onRefresh() {
        executeTask(true);
        // For other types executeTask sent nothing, so the spinner is stopped here instead of
        // staying on.
        if (MessageConstants.TYPE.DASH != type && MessageConstants.TYPE.CIADE != type) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        MessageVO message = mItems.get(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", message);
        // The message id becomes the detail screen's key for its cached details. The "from" extra
        // makes back on that screen only finish it.
        bundle.putSerializable("key", message.getId());
        bundle.putSerializable("isDetailUpdate", message.isDetailUpdate());
        bundle.putString("userImage", message.getImgUrl());
        Intent i = new Intent(getActivity(), MessageDetailFragment.class);
        i.putExtra("from", "MessageListFragment");
        i.putExtras(bundle);
        startActivity(i);
    }

    public static String getKey() {
        return key;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isVisible = true;
        // The list reloads only when the request code equals the result code.
        if (requestCode == resultCode) {
            executeTask(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        updateLastUpdate(MessageModel.getInstance().getLastUpdate(getKey()), mActionBar);
        ((TimelineActivity)getActivity()).refreshCurrentPage();
        // The title is reset only while the pager shows page 2. The host activity must be
        // TimelineActivity because of the cast above.
        if (TimelineActivity.mPager.getCurrentItem() == 2) {
            MessageListFragment.setActionBar();
        }

        if (forceRefresh) {
            executeTask(true);
            forceRefresh = false;
        }
        // Copies the model's current list into the adapter and updates the empty label.
        if (updateAdapter) {
            setVisibilityEmptyList(MessageModel.getInstance().getMessageList(key));
            updateAdapter = false;
        }
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    /**
     * The label is shown first and hidden only for a positive size. mEmptyList must already be set
     * by onCreateView.
     */
    public static void setVisibilityEmptyList(int size) {
        mEmptyList.setVisibility(View.VISIBLE);
        if (size > 0) {
            mEmptyList.setVisibility(View.GONE);
        }
    }

    /**
     * For an empty list, only the label is shown and the adapter keeps its previous rows.
     * Otherwise the adapter is cleared and refilled item by item.
     */
    public static void setVisibilityEmptyList(List<MessageVO> listItems) {
        mEmptyList.setVisibility(View.VISIBLE);
        if (listItems.size() > 0) {
            mEmptyList.setVisibility(View.GONE);
            mAdapter.clear();
            for (MessageVO item : listItems) {
                mAdapter.add(item);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_messages_new);
        // Only an empty string makes the item visible. For null or any other value, the item keeps
        // the visibility from the menu resource.
        if ("".equals(fromTimeline)) {
            item.setVisible(true);
        }

    }

    public static void updateLastUpdate(Context context) {
        String timeAgo = context.getString(R.string.never);
        if (!MessageModel.getInstance().getLastUpdate(getKey()).equals(new Date(0))) {
            timeAgo = MelralorDate.getTimeAgo(MessageModel.getInstance().getLastUpdate(getKey())
                    .getTime());
        }

        // The subtitle is updated only when the action bar already shows one, so this never adds a
        // subtitle where none was set.
        if ((mActionBar != null) && (mActionBar.getSubtitle() != null)) {
            mActionBar.setSubtitle(context.getText(R.string.last_update) + " " + timeAgo);
        }
    }

    /**
     * Resets the title to FRAGMENT_TITLE and refreshes the last-update subtitle. mActionBar must
     * not be null.
     */
    public static void setActionBar()
    {
        mActionBar.setTitle(FRAGMENT_TITLE);
        updateLastUpdate(MessageModel.getInstance().getLastUpdate(getKey()), mActionBar);

    }
}

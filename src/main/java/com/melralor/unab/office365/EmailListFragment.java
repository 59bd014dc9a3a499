/*
 * Shows the messages of one mail folder and lets the user switch folders, refresh, page further,
 * open a message or start a new one. onCreateView reads the account key, builds the list from
 * Office365Model's cache for that key, fills the folder spinner from the cached folder list,
 * requests folders and flushes PendingRequestManager. Switching folders rewrites key and
 * currentUrlRequest, shows the cached list, then fetches; pull-to-refresh refetches
 * currentUrlRequest; reaching the bottom with a next link fetches the next page behind a footer.
 * Each EmailTask gets this fragment through setFragment, and updateMessageList,
 * updateFolderAdapter and removeLoadMoreView are the public ways to redraw after a request.
 */
package com.melralor.unab.office365;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.office365.model.EmailVO;
import com.melralor.unab.office365.model.FolderVO;
import com.melralor.unab.office365.model.Office365Model;
import com.melralor.unab.office365.network.Office365RequestManager;
import com.melralor.unab.office365.network.PendingRequestManager;
import com.melralor.unab.office365.oauth.AuthenticationManager;
import com.melralor.unab.utils.Action;

import java.util.List;

public class EmailListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout
        .OnRefreshListener, AdapterView.OnItemSelectedListener {

    private static final String SCREEN_NAME = "EMAIL LIST";
    /**
     * These public static fields hold the views and adapter of the most recently created instance;
     * onCreateView and setupListAdapter overwrite them, and isVisible is true from onCreateView or
     * onResume until onPause.
     */
    public static EmailAdapter            mAdapter;
    public static TextView                mEmptyList;
    public static SwipeRefreshLayout      mSwipeRefreshLayout;
    public static ActionBar               mActionBar;
    public static boolean                 isVisible;
    private       ListView                mList;
    /**
     * Account key taken from the arguments; every cache key here is built from it with a suffix:
     * "-INBOX", "-FOLDER" or "-" plus a folder id.
     */
    private       String                  originalKey;
    /**
     * Cache key of the folder on screen; with originalKey "acct", it starts as "acct-INBOX" and
     * becomes "acct-F1" after picking a folder whose id is "F1".
     */
    public static String                  key;
    /**
     * First-page URL of the folder on screen, reused by pull-to-refresh through
     * executeTask(boolean).
     */
    private static String                 currentUrlRequest;
    private       Spinner                 folderSpinner;
    private       FolderAdapter           folderAdapter;
    private View loadMoreView;
    /**
     * True while the footer is shown and a next-page request is running; it stops onScroll from
     * adding the footer again and starting a second request.
     */
    boolean loadingMore = false;

    public EmailListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View     rootView = inflater.inflate(R.layout.office365_list_view_normal_p_style1, container, false);
        rootView.setBackgroundColor(getResources().getColor(android.R.color.white));
        isVisible = true;
        Bundle bundle = getArguments();
        // Without arguments, originalKey stays null and the static key and URL keep whatever an
        // earlier instance left in them.
        if (bundle != null) {
            originalKey = bundle.getString("key");
            key = originalKey + "-INBOX";
            currentUrlRequest = "https://graph.microsoft.com/v1.0/me/mailFolders/Inbox/messages";
        }

        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.show();
        mActionBar.setTitle(R.string.office365_list_title);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.email365_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        // Converts 24dp to pixels for this screen, e.g. 48 px at density 2.0, so the refresh
        // spinner settles that far below the top.
        final int spinnerOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                .getDisplayMetrics());
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, spinnerOffset);
        RelativeLayout newMessage = (RelativeLayout) rootView.findViewById(R.id.email365_new_email);
        mList = (ListView) rootView.findViewById(R.id.email365_list);
        mEmptyList = (TextView) rootView.findViewById(R.id.email365_list_empty);
        folderSpinner = (Spinner) rootView.findViewById(R.id.email365_spinner);
        LayoutInflater inflater2 = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated once with no parent; the same view is added and removed as the list footer on
        // every page load.
        loadMoreView = inflater2.inflate(R.layout.office365_load_more, null, false);
        newMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNewEmail();
            }
        });
        // Inicializar Adapter
        setupListAdapter();
        setupListView();
        setupFolderSpinner();
        setHasOptionsMenu(true);
        syncFolder();
        PendingRequestManager.getInstance().executeRequests();
        return rootView;
    }

    private void loadNewEmail() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        EmailNewFragment fragment = new EmailNewFragment();
        // Request code 200 links the new-email screen back to this fragment; onActivityResult here
        // only passes the call on to super.
        fragment.setTargetFragment(this, 200);
        Bundle bundle = new Bundle();
        bundle.putString("key", originalKey);
        fragment.setArguments(bundle);
        transaction.replace(R.id.main_container, fragment);
        transaction.addToBackStack("NEW_EMAIL");
        transaction.commit();
        // Runs the replace at once instead of leaving it queued.
        manager.executePendingTransactions();
    }

    private void setupListAdapter() {
        List<EmailVO> emails = Office365Model.getInstance().getEmailList(key);
        mAdapter = new EmailAdapter(getActivity(), emails);
    }

    private void setupListView() {
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // A null next link means the cache holds no further page for the current key.
                Object nextLink = Office365Model.getInstance().getNextLink(key);
                // An empty list would meet the bottom test below (0 + 0 == 0), so it is excluded
                // here.
                if (totalItemCount == 0) return;
                // Fires when the last visible row is the last item, e.g. first 10 + 5 visible ==
                // 15 total, and only while no page load is running.
                if (!loadingMore && (nextLink != null) &&
                        ((firstVisibleItem + visibleItemCount) == totalItemCount)) {
                    showLoadMoreView();
                    // Requests the next-page URL with forceRefresh and loadingMore both true,
                    // under the current key.
                    executeTask(true, nextLink.toString(), true);
                }
            }
        });
    }

    private void showLoadMoreView() {
        loadingMore = true;
        // Not selectable, so a tap on the footer does not reach onItemClick past the messages.
        mList.addFooterView(loadMoreView, null, false);
    }

    /**
     * Clearing the flag together with the footer lets a later scroll to the bottom request the
     * following page.
     */
    public void removeLoadMoreView() {
        loadingMore = false;
        mList.removeFooterView(loadMoreView);
    }

    private void setupFolderSpinner() {
        // Folders are cached under originalKey + "-FOLDER"; the inbox position is selected before
        // the listener is attached.
        List<FolderVO> folders = Office365Model.getInstance().getFolderList(originalKey + "-FOLDER");
        folderAdapter = new FolderAdapter(getActivity(), folders);
        folderSpinner.setAdapter(folderAdapter);
        folderSpinner.setSelection(Office365Model.getInstance().getInboxPosition(originalKey + "-FOLDER"));
        folderSpinner.setOnItemSelectedListener(this);
    }

    public void updateFolderAdapter(List<FolderVO> list) {
        // Below API 11 this does nothing; an empty list clears the spinner and leaves its
        // selection as it was.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            folderAdapter.clear();
            if (list.size() > 0) {
                folderAdapter.addAll(list);
                folderAdapter.notifyDataSetChanged();
                folderSpinner.setSelection(Office365Model.getInstance().getInboxPosition(originalKey + "-FOLDER"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the base class already has the name while its onCreate
        // runs.
        super.screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    /**
     * First page of the current folder, without the load-more flag.
     */
    private void executeTask(boolean forceRefresh) {
        executeTask(forceRefresh, currentUrlRequest, false);
    }

    /**
     * The access token is read when each request is built, and the task takes the key current at
     * that moment, so the result belongs to the folder that was on screen then.
     */
    private void executeTask(boolean forceRefresh, String url, boolean loadingMore) {
        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(AuthenticationManager
                .getInstance().getAccessToken()).setRequestUrl(url);
        EmailTask task = new EmailTask(getActivity(), builder);
        task.setKey(key);
        task.setLoadingMore(loadingMore);
        task.setForceRefresh(forceRefresh);
        task.setFragment(this);
        task.executeTask(Action.OFFICE365_ACTION_GET_MESSAGES, null, null);
    }

    /**
     * Consulta las carpetas del usuario para despues listaras en el Spinner
     */
    private void syncFolder() {
        // $top=1000 asks the Graph API for up to 1000 folders in one response.
        Office365RequestManager.Builder builder = new Office365RequestManager.Builder(AuthenticationManager
                .getInstance().getAccessToken()).setRequestUrl("https://graph.microsoft.com/v1.0/me/mailFolders?$top=1000");
        EmailTask task = new EmailTask(getActivity(), builder);
        task.setKey(originalKey + "-FOLDER");
        task.setFragment(this);
        task.executeTask(Action.OFFICE365_ACTION_GET_FOLDERS, null, null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        EmailVO email = mAdapter.getItem(position);

        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_EMAIL", email);
        // The detail screen gets the current folder key, not the account key.
        bundle.putString("key", key);

        EmailDetailFragment fragment = new EmailDetailFragment();
        fragment.setArguments(bundle);
        transaction.replace(R.id.main_container, fragment);
        transaction.addToBackStack("DETAIL");
        transaction.commit();
        manager.executePendingTransactions();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_email365, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logout asks first; "yes" disconnects, clears both models and finishes the activity, "no"
        // only closes the dialog.
        if (item.getItemId() == R.id.menu_email365_logout) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.settings_logout_alert));
            builder.setNegativeButton(getString(R.string.btn_no), null);
            builder.setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    AuthenticationManager.getInstance().disconnect();
                    Office365Model.getInstance().removeModel();
                    PendingRequestManager.getInstance().removeModel();
                    getActivity().finish();
                }
            });
            builder.show();
        } else if (item.getItemId() == R.id.menu_email365_open_browser) {
            SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context
                    .MODE_PRIVATE);
            String office365Url = settings.getString("office365Url", "");
            if (!office365Url.startsWith("https://") && !office365Url.startsWith("http://")) {
                office365Url = "http://" + office365Url;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(office365Url));
            startActivity(intent);
        }
        // The base class result is returned for every item, handled ones included.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh refetches the first page of the folder on screen with forceRefresh true.
        executeTask(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
        // Redraws the last-update time and the empty label from the cache, which may have changed
        // while the screen was paused.
        updateLastUpdate(Office365Model.getInstance().getLastUpdate(key), mActionBar);
        setVisibilityEmptyList(mEmptyList, Office365Model.getInstance().getEmailList(key).size());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        FolderVO folder = folderAdapter.getItem(position);
        // Example: originalKey "acct" and folder id "F1" give key "acct-F1" and the URL
        // .../mailFolders/F1/messages.
        key = originalKey + "-" + folder.getId();
        // Cached messages for the new folder show at once; the fetch that follows is not forced.
        updateMessageList(key);
        currentUrlRequest = String.format("https://graph.microsoft.com/v1.0/me/mailFolders/%s/messages", folder.getId());
        executeTask(false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The key parameter hides the static field; the adapter, last-update time, empty label and
     * refresh spinner are all redrawn from the cache entry for the key passed in.
     */
    public void updateMessageList(String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            List<EmailVO> emails = Office365Model.getInstance().getEmailList(key);
            mAdapter.clear();
            mAdapter.addAll(emails);
            mAdapter.notifyDataSetChanged();
            updateLastUpdate(Office365Model.getInstance().getLastUpdate(key), mActionBar);
            setVisibilityEmptyList(mEmptyList, emails.size());
            mSwipeRefreshLayout.setRefreshing(Office365Model.getInstance().isRefresh(key));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Shows the file list for the course passed in the fragment arguments. It reads the cache key and
 * the course, fills a FileAdapter from the list FileModel holds for that key, and starts a
 * FileTask that may fetch a fresh list. The adapter, swipe layout, empty label, action bar, key
 * and isVisible flag are static so that FileTask can reach the screen when a reply arrives; it
 * updates them only when the key matches and the screen is visible. Swipe-to-refresh reruns the
 * task as a forced call, and tapping an item opens that file's URL in an external viewer.
 */
package com.melralor.unab.file;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.file.model.FileModel;
import com.melralor.unab.file.model.FileVO;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.utils.Action;

import java.util.HashMap;
import java.util.List;

/**
 * List of files of the selected course
 */
public class FileListFragment extends FragmentMelralor implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String SCREEN_NAME = "FILE LIST";

    /**
     * Static so FileTask can compare it with its own key; each new instance overwrites the value.
     */
    public static String key;
    private CourseVO courseSelected;
    public static FileAdapter mAdapter;
    public static SwipeRefreshLayout mSwipeRefreshLayout;
    public static TextView mEmptyList;
    /**
     * True from onCreateView or onResume until onPause; FileTask checks it before touching the
     * static views.
     */
    public static boolean isVisible = false;
    public static ActionBar mActionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
         * Inflate the layout for this fragment
         */
        View v = inflater.inflate(R.layout.file_list_view_normal_p_style1, container, false);
        v.setBackgroundColor(getResources().getColor(R.color.white));

        Bundle extras = getArguments();
        if (extras != null) {
            // The key selects which cached list in FileModel this screen reads and FileTask
            // writes.
            key = extras.getString("key");
            if (extras.containsKey("course")) {
                courseSelected = (CourseVO) getArguments().get("course");
            }
        }
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.file_list_title);

        accessibilityFragmentNameScreen((AppCompatActivity) getActivity(), R.string.file_list_title);

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.file_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_purple);

        //Indicamos que cuando hagamos swipe muestre el indicador a 24dp del borde superior
        mSwipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, this.getResources()
                        .getDisplayMetrics()));

        /*
         * Get references to the components
         */
        mEmptyList = (TextView) v.findViewById(R.id.file_list_empty);

        /*
         * List files
         */
        List<FileVO> list = FileModel.getInstance().getFileList(key);
        // The adapter starts from the cached list, so stored entries show before any server reply;
        // FileTask later clears and refills it.
        mAdapter = new FileAdapter(getActivity(), list);
        setVisibilityEmptyList(mEmptyList, list.size());
        ListView lv = (ListView) v.findViewById(R.id.file_list);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(this);
        isVisible = true;

        // Non-forced run: FileTask calls the server only when no request is marked in flight for
        // the key and its timing check on the last update date passes.
        executeTask(false);
        //read all notifications for the files
        NotificationCore.markRead("fil", null, courseSelected.getReference());

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileVO fileVO = mAdapter.getItem(position);
        String url = fileVO.getUrl();
        if (!url.startsWith("https://") && !url.startsWith("http://")) {
            url = "http://" + url;
        }

        Intent openUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(openUrl);
    }

    @Override
    public void onRefresh() {
        // Forced run: it bypasses the in-flight and timing checks, and showError is set in the
        // task.
        executeTask(true);
    }

    private HashMap<String, Object> getParameters() {
        HashMap<String, Object> mapParam = new HashMap<>();
        // Session values come from the package-named private preferences; missing entries go into
        // the map as null, except userTokens, which falls back to NOMOODLE.
        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String id = settings.getString("userId", null);
        String nc = settings.getString("userNC", null);
        String roleId = settings.getString("profile", null);
        String userTokens = settings.getString("userTokens", "NOMOODLE");
        mapParam.put("userId", id);
        mapParam.put("userNC", nc);
        mapParam.put("roleId", roleId);
        mapParam.put("userTokens", userTokens);
        mapParam.put("lang", "es");
        mapParam.put("courseIdLMS", courseSelected.getCourseIdMoodle());//Es el id del curso desde el moodle
        mapParam.put("moodleType", courseSelected.getTypeId());

        return mapParam;
    }

    private void executeTask(boolean forceRefresh) {
        FileTask task = new FileTask(getActivity());
        task.setForceRefresh(forceRefresh);
        task.setKey(key);
        task.executeTask(Action.GET_FILE_LIST, FileConstants.FILE_GET_FILE_BY_COURSE_CLIENT, getParameters());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the last-update label and the empty-list state from the model, because a reply
        // stored while the screen was paused skipped the views.
        updateLastUpdate(FileModel.getInstance().getLastUpdate(key), mActionBar);
        setVisibilityEmptyList(mEmptyList, FileModel.getInstance().getFileList(key).size());
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared so that a reply arriving while paused updates only the model and not these
        // views.
        isVisible = false;
    }
}

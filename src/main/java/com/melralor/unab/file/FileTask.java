/*
 * Requests the course file list from the server and applies the reply to FileModel and, when it is
 * showing, to FileListFragment. The key and forceRefresh must be set through the setters before
 * executeTask, which either only shows the spinner, calls the mashup, or does nothing; it marks
 * the key as refreshing in FileModel once a call starts. For the file list action, every callback
 * path clears that flag and persists the model; on an OK status the parsed list is also stored
 * under the key. Every screen update goes through helpers that first check the fragment's static
 * key and isVisible.
 */
package com.melralor.unab.file;

import android.content.Context;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.file.model.FileModel;
import com.melralor.unab.file.model.FileVO;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * tasks that process the response of the server for the files, this may be called from the refresh method.
 */
public class FileTask extends MelralorTask {

    /**
     * Stored by executeTask so that the asynchronous callbacks know which request they are
     * handling.
     */
    private Action action;
    private String key;
    private boolean forceRefresh;

    /**
     * constructor.
     *
     * @param context to execute the task
     */
    public FileTask(Context context) {
        super(context);
    }

    /**
     * Ejecuta la tarea basada en el Action recibido lanzando el respectivo mashup con el contexto
     * entregado
     *
     * @param action     la acción a realizar
     * @param mashupId   el mashupid a usar
     * @param parameters con los parametros para el mashup
     * @return siempre false
     */
    @Override
    public boolean executeTask(Action action, String mashupId, HashMap<String, Object> parameters) {
        this.action = action;
        // showError follows forceRefresh, so it is true only for swipe refreshes.
        showError = forceRefresh;

        switch (this.action) {

            case GET_FILE_LIST:
                Date lastUpdate = FileModel.getInstance().getLastUpdate(key);
                boolean isRefresh = FileModel.getInstance().getLastRefresh(key);

                // A set refresh flag for this key means a request is already in flight, so only
                // the spinner is shown and no second call is made, unless the user forces a refresh.
                if (isRefresh && !forceRefresh) {
                    showSwipeRefresh(true);
                } else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    boolean isOk = callMashup(mashupId, parameters);

                    if (isOk) {
                        showSwipeRefresh(true);
                        // The flag is set only after callMashup reports success, so a call that
                        // fails to start leaves the key free for the next attempt.
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            default:
                // Acciones desconocidas aqui
                break;
        }
        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object output) throws MelralorException {
        super.mashupFinishedWithResponse(output);

        if (response != null) {
            switch (action) {
                case GET_FILE_LIST:
                    try {
                        JSONObject files = response.getJSONObject("files");
                        JSONArray lista = null;
                        String status;
                        if (files != null) {

                            // The list is optional: when it is absent, lista stays null and an OK
                            // status produces an empty list, which shows the empty label.
                            if (files.has("list")) {
                                lista = files.getJSONArray("list");
                            }
                            // A missing status throws JSONException, which is handled below with
                            // the default error toast.
                            status = files.getString("status");

                        } else {
                            status = "ERR";
                        }

                        switch (status) {
                            case "OK":
                                List<FileVO> list = getListFile(lista);
                                // The adapter is refilled only when the visible fragment shows
                                // this same key; the model is updated in either case.
                                if (FileListFragment.key.equals(key) && FileListFragment.isVisible) {
                                    FileListFragment.mAdapter.clear();

                                    for (FileVO fileVO : list) {
                                        FileListFragment.mAdapter.add(fileVO);
                                    }
                                    FileListFragment.mAdapter.notifyDataSetChanged();
                                }

                                persistData(list);
                                break;
                            case "NOK":
                                // NOK shows the server's message, or the default error text when
                                // the message is absent.
                                showToast(getStringFromJSON(files, "message", getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    // Runs after every parse outcome, JSON errors included, so the spinner stops
                    // and the in-flight flag is cleared; if the flag stayed set, later non-forced
                    // runs would only show the spinner.
                    showSwipeRefresh(false);
                    FileModel.getInstance().setLastRefresh(key, false);
                    FileModel.getInstance().persistData();
                    updateLastUpdate();
                    break;
                default:
                    // Acciones desconocidas aqui
                    break;
            }
        } else if (Action.GET_FILE_LIST.equals(action)) {
            // A null response still clears the in-flight flag for this key.
            showSwipeRefresh(false);
            FileModel.getInstance().setLastRefresh(key, false);
            FileModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupFinishedWithError(Object output) throws MelralorException {
        super.mashupFinishedWithError(output);
        if (Action.GET_FILE_LIST.equals(action)) {
            showSwipeRefresh(false);
            // Same cleanup as for a null response; without it, this key would stay marked as
            // refreshing.
            FileModel.getInstance().setLastRefresh(key, false);
            FileModel.getInstance().persistData();
        }
    }

    @Override
    public void mashupNetworkError(Object output) throws MelralorException {
        super.mashupNetworkError(output);
        if (Action.GET_FILE_LIST.equals(action)) {
            showSwipeRefresh(false);
            FileModel.getInstance().setLastRefresh(key, false);
            FileModel.getInstance().persistData();
        }
    }

    /**
     * Builds one FileVO per array element, reading the title, description, name and URL with
     * empty-string defaults; if an element fails to parse, json stays null and is passed to
     * getStringFromJSON as null. Also updates the empty label for the new size.
     */
    private List<FileVO> getListFile(JSONArray array) {
        List<FileVO> list = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                FileVO fileVO = new FileVO();
                JSONObject json = null;
                try {
                    json = array.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                fileVO.setTitle(getStringFromJSON(json, "fileTitle", ""));
                fileVO.setDescription(getStringFromJSON(json, "fileDescription", ""));
                fileVO.setName(getStringFromJSON(json, "fileName", ""));
                fileVO.setUrl(getStringFromJSON(json, "fileURL", ""));

                list.add(fileVO);
            }
        }
        updateVisibilityList(list.size());
        return list;
    }

    private void updateLastUpdate() {
        // Shows the update date that FileModel now holds for this key.
        if (FileListFragment.key.equals(key) && FileListFragment.isVisible) {
            FragmentMelralor.updateLastUpdate(FileModel.getInstance().getLastUpdate(key), FileListFragment.mActionBar);
        }
    }

    private void updateVisibilityList(int size) {
        if (FileListFragment.key.equals(key) && FileListFragment.isVisible) {
            FragmentMelralor.setVisibilityEmptyList(FileListFragment.mEmptyList, size);
        }
    }

    private void showSwipeRefresh(boolean isVisible) {
        // The null check on the layout covers a fragment whose view was never assigned.
        if (FileListFragment.key.equals(key) && FileListFragment.isVisible && FileListFragment.mSwipeRefreshLayout != null) {
            FileListFragment.mSwipeRefreshLayout.setRefreshing(isVisible);
        }
    }

    /**
     * Replaces the cached list for the key and saves the model; the caller clears the in-flight
     * flag afterwards.
     */
    private void persistData(List<FileVO> list) {
        FileModel.getInstance().setFileList(key, list);
        FileModel.getInstance().persistData();
    }

    private void updateIsRefresh(boolean refresh) {
        FileModel.getInstance().setLastRefresh(key, refresh);
    }

    /**
     * Must be called before executeTask; the key selects both the cache entry and whether replies
     * reach the fragment.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
}

package com.melralor.unab.entrepreneurtimeline.Model;

import android.content.Context;
import android.util.Log;

import com.melralor.unab.app.Constants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * It is the model for each timeline screen.
 */
public class TimelineModel implements Serializable {
    // Serialization Id
    private static final long serialVersionUID = -4047227889881088072L;

    // Tag
    private static String TAG = TimelineModel.class.getSimpleName();

    // Filename
    private static String FILENAME = "EntrepreneurTimelineModel.fwd";

    // Instance
    private static volatile TimelineModel sTimelineModel;

    // This instance contains all timelines and its own info
    private HashMap<String, HashMap<String, Object>> timelineList;
    private String count;

    /**
     * Constructor
     */
    private TimelineModel() {
        // The map is created before loadData so that a missing or unreadable file still leaves an
        // empty, usable map. loadData only replaces it when reading succeeds.
        timelineList = new HashMap<>();
        loadData();
    }

    /**
     * Singleton instance
     *
     * @return The unique instance
     */
    public static TimelineModel getInstance() {
        if (sTimelineModel == null) {
            synchronized (TimelineModel.class) {
                if (sTimelineModel == null) {
                    sTimelineModel = new TimelineModel();
                }
            }
        }
        return sTimelineModel;
    }

    /**
     * Loading data serialized
     */
    private void loadData() {
        FileInputStream fis;

        try {
            // On first launch the private file does not exist yet. openFileInput then throws
            // FileNotFoundException, which the IOException handler below catches, and the model
            // starts empty.
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream is = new ObjectInputStream(fis);
                sTimelineModel = (TimelineModel) is.readObject();
                is.close();

                // Only the section map is taken from the stored object. getInstance then makes this
                // new instance the singleton.
                this.timelineList = sTimelineModel.timelineList;
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * Serialize the data
     */
    public void persistData() {
        FileOutputStream fos;

        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream out = new ObjectOutputStream(fos);
                // Every value held in the section maps, including the lists under "list", has to
                // be serializable. Otherwise writeObject throws NotSerializableException, which is
                // handled as an IOException below.
                out.writeObject(sTimelineModel);
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Empty the serialized file and clear the data in memory
     */
    public void removeModel() {
        FileOutputStream fos;

        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.reset();
            out.close();
            // The in-memory data is cleared only if opening the file succeeded.
            timelineList.clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Update timeline list for the specific section
     *
     * @param key  Specific section
     * @param list Timeline list
     */
    public void setTimelineList(String key, List<TimelineVO> list) {
        // This replaces the whole entry for the key, so values set earlier for this section, such
        // as secondsToRefresh and actualTimestamp, are not kept.
        HashMap<String, Object> timeline = new HashMap<>();

        timeline.put("list", list);
        timeline.put("lastUpdate", new Date());
        timeline.put("isRefresh", false);
        timeline.put("pageCount", "");
        timeline.put("pageLength", 0);

        this.timelineList.put(key, timeline);
    }

    /**
     * Return timeline list
     *
     * @param key Specific section
     * @return List of timelines
     */
    public List<TimelineVO> getTimelineList(String key) {
        List<TimelineVO> list;

        checkIfKeyExists(key);
        // For a section created by checkIfKeyExists, "list" is null; that case is handled below.
        list = (List<TimelineVO>) this.timelineList.get(key).get("list");

        if (list != null) {
            return list;
        }

        // The empty list is not stored, so adding to it does not change the model.
        return new ArrayList<>();
    }

    /**
     * Reset the timeline list for the specific section
     *
     * @param key Specific section
     */
    public void resetTimeList(String key) {
        checkIfKeyExists(key);
        this.timelineList.get(key).put("list", new ArrayList<>());
    }

    /**
     * Getting the ids of the timeline list for the specific section
     *
     * @param key Specific section
     * @return Ids separated by ", "
     */
    public String getTimelineIdList(String key) {
        // For example, ids 3, 7 and 9 give "3, 7, 9". An empty section gives "".
        List<TimelineVO> timelineVOS = getTimelineList(key);
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < timelineVOS.size(); i++) {
            result.append(timelineVOS.get(i).getTimelineId());

            if (i != timelineVOS.size() - 1) {
                result.append(", ");
            }
        }

        return result.toString();
    }

    /**
     * Return last update for the specific section
     *
     * @param key Specific section
     * @return Last update
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) this.timelineList.get(key).get("lastUpdate");
    }

    /**
     * Update last update for the specific section
     *
     * @param key Specific section
     */
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        this.timelineList.get(key).put("lastUpdate", new Date());
    }

    /**
     * Update refresh status for the specific section
     *
     * @param key       Specific section
     * @param isRefresh What is the status of the refresh feature?
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        // Unlike the other accessors, this does not create a missing section. The key must already
        // exist, or get(key) returns null and the put throws NullPointerException.
        this.timelineList.get(key).put("isRefresh", isRefresh);
    }

    /**
     * Return last refresh status for the specific section
     *
     * @param key Specific section
     * @return Refresh status
     */
    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) this.timelineList.get(key).get("isRefresh");
    }

    /**
     * Update page length for the specific section
     *
     * @param key        Specific section
     * @param pageLength Page length
     */
    public void setPageLength(String key, int pageLength) {
        checkIfKeyExists(key);
        this.timelineList.get(key).put("pageLength", pageLength);
    }

    /**
     * Return page length for the specific section
     *
     * @param key Specific section
     * @return Page length
     */
    public int getPageLength(String key) {
        checkIfKeyExists(key);
        return (Integer) this.timelineList.get(key).get("pageLength");
    }

    /**
     * Update seconds to refresh for the specific section
     *
     * @param key        Specific section
     * @param seconds Seconds to refresh list
     */
    public void setSecondsToRefresh(String key, int seconds) {
        checkIfKeyExists(key);
        this.timelineList.get(key).put("secondsToRefresh", seconds);
    }

    /**
     * Return seconds to refresh for the specific section
     *
     * @param key Specific section
     * @return Seconds To Refresh
     */
    public int getSecondsToRefresh(String key) {
        checkIfKeyExists(key);
        // After setTimelineList there is no "secondsToRefresh" entry, so a missing value is read
        // as 0 until setSecondsToRefresh is called.
        Integer seconds = (Integer) this.timelineList.get(key).get("secondsToRefresh");
        return seconds != null ? seconds : 0;
    }

    /**
     * Update actual timestamp for the specific section
     *
     * @param key        Specific section
     * @param timestamp Actual Timestamp
     */
    public void setActualTimestamp(String key, String timestamp) {
        checkIfKeyExists(key);
        this.timelineList.get(key).put("actualTimestamp", timestamp);
    }

    /**
     * Return actual timestamp for the specific section
     *
     * @param key Specific section
     * @return Actual Timestamp
     */
    public String getActualTimestamp(String key) {
        checkIfKeyExists(key);
        return (String) this.timelineList.get(key).get("actualTimestamp");
    }

    /**
     * Helper method
     *
     * @param key Specific section
     */
    private void checkIfKeyExists(String key) {
        // These defaults keep every getter's cast and unboxing valid for a new section. A
        // lastUpdate of new Date(0), the epoch, marks a section that was never updated.
        if (!this.timelineList.containsKey(key)) {
            HashMap<String, Object> timeline = new HashMap<>();

            timeline.put("lastUpdate", new Date(0));
            timeline.put("list", null);
            timeline.put("pageLength", 0);
            timeline.put("secondsToRefresh", 0);
            timeline.put("actualTimestamp", "0");
            timeline.put("isRefresh", false);

            this.timelineList.put(key, timeline);
        }
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}

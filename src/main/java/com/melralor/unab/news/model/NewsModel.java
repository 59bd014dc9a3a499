/*
 * Caches news lists per key in memory and in one private app file. The file is read once, when the
 * singleton is built, and written back only when persistData is called. A key's entry is created
 * with defaults on its first read, so the getters never meet a missing key. Constants.CONTEXT must
 * be set before the first getInstance, because loading, saving and removing all open files through
 * it.
 */
package com.melralor.unab.news.model;

import android.content.Context;
import android.util.Log;

import com.melralor.unab.app.Constants;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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
 * Singleton cache of news per key, stored to a private app file. Each entry is a map holding
 * "newsList", "lastUpdate" and "isRefresh".
 */
public class NewsModel implements Serializable {

    private static final long serialVersionUID = 2918736450192837465L;
    private static NewsModel newsModel = null;
    private static String TAG = NewsModel.class.getSimpleName();
    private static String FILENAME = "NewsModel.fwd";
    /**
     * Maps each key to its entry; the three inner keys are spelled the same in every method, and
     * values are cast back on read.
     */
    private HashMap<String, HashMap<String, Object>> newsList;

    private NewsModel() {
        this.newsList = new HashMap<>();
        // A missing or unreadable file is only logged and leaves the map empty, so the first run
        // starts with no news.
        loadData();
    }

    public static NewsModel getInstance() {
        if (newsModel == null) {
            synchronized (NewsModel.class) {
                if (newsModel == null) {
                    newsModel = new NewsModel();
                }
            }
        }
        return newsModel;
    }

    private void loadData() {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ois = new ObjectInputStream(fis);
            // The stored instance's map is adopted; getInstance then sets newsModel to this new
            // instance, so the loaded object lives on only through its map.
            newsModel = (NewsModel) ois.readObject();
            newsList = newsModel.newsList;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
        } finally {
            closeQuietly(ois);
            closeQuietly(fis);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            Log.e(TAG, "Error while closing the file ");
        }
    }

    public void persistData() {
        try {
            FileOutputStream fOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream out = null;
            try {
                out = new ObjectOutputStream(fOut);
                // Writes the whole singleton, so every key's list, date and refresh flag are saved
                // together.
                out.writeObject(newsModel);
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
            } finally {
                closeQuietly(out);
                closeQuietly(fOut);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
        }
    }

    /**
     * Deletes the file and empties the map; the singleton stays, so later reads recreate default
     * entries.
     */
    public void removeModel() {
        Constants.CONTEXT.deleteFile(FILENAME);
        newsList.clear();
    }

    /**
     * Replaces the whole entry, stamps the current time and clears isRefresh; it does not save, so
     * the caller must call persistData to keep it.
     */
    public void setNewsList(String key, List<NewsVO> list) {
        HashMap<String, Object> hm = new HashMap<>();
        hm.put("newsList", list);
        hm.put("lastUpdate", new Date());
        hm.put("isRefresh", false);
        newsList.put(key, hm);
    }

    public List<NewsVO> getNewsList(String key) {
        checkIfKeyExists(key);
        List<NewsVO> list = (List<NewsVO>) newsList.get(key).get("newsList");
        // A key that was never filled stores null, and a new empty list is returned without being
        // stored.
        return list != null ? list : new ArrayList<NewsVO>();
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        // Returns the epoch date for a key that was never filled.
        return (Date) newsList.get(key).get("lastUpdate");
    }

    /**
     * isRefresh must not be null, since getLastRefresh unboxes it to a boolean.
     */
    public void setLastRefresh(String key, Boolean isRefresh) {
        checkIfKeyExists(key);
        newsList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (boolean) newsList.get(key).get("isRefresh");
    }

    /**
     * Defaults: lastUpdate is the epoch, there is no list and isRefresh is false.
     */
    private void checkIfKeyExists(String key) {
        if (!newsList.containsKey(key)) {
            HashMap<String, Object> hm = new HashMap<>();
            hm.put("lastUpdate", new Date(0));
            hm.put("newsList", null);
            hm.put("isRefresh", false);
            newsList.put(key, hm);
        }
    }
}

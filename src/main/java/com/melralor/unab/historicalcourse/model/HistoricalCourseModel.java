/*
 * Keeps a cached historical course list per user key, with its last update time and a refresh
 * flag. The data lives in memory as a map of per-user maps and is saved to a private app file by
 * Java serialization. The first getInstance call builds the singleton, and its constructor reads
 * the file back. Callers then read and write entries, and must call persistData for changes to
 * outlast the process. Every per-user getter and setter except setHistoricalCourseList first calls
 * checkIfKeyExists, so an unknown user gets a default entry instead of a null lookup.
 */
package com.melralor.unab.historicalcourse.model;

import android.content.Context;
import android.util.Log;

import com.melralor.unab.app.Constants;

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

public class HistoricalCourseModel implements Serializable {

	private static final long serialVersionUID = 5637846967453230043L;

	// Tag for log
	private static String TAG = HistoricalCourseModel.class.getSimpleName();
	
	/**
	 * File in the app's private storage that loadData, persistData and removeModel all use.
	 */
	private static String FILENAME = "HistoricalCourseModel.fwd";
	
	private static HistoricalCourseModel sHistoricalCourseModel;
	
	/**
	 * Outer key is the user key; each inner map holds a List under "historicalCourseList", a Date
	 * under "lastUpdate" and a Boolean under "isRefresh".
	 */
	private HashMap<String, HashMap<String, Object>> historicalCourseList = new HashMap<String, HashMap<String,Object>>();

	public static synchronized HistoricalCourseModel getInstance() {
		if (sHistoricalCourseModel == null) {
			synchronized (HistoricalCourseModel.class) {
				// The constructor's loadData may point the static field at the deserialized
				// object. This assignment then replaces it with the new instance, which by then
				// has taken over the loaded map, so the loaded data stays in the singleton.
				sHistoricalCourseModel = new HistoricalCourseModel();
			}
		}
		return sHistoricalCourseModel;
	}

	private HistoricalCourseModel()
	{
		loadData();
	}
	
	/**
	 * Load HistoricalCourseModel from the stored file. If reading fails the historical course map stays empty.
	 * 
	 */
	private void loadData() {
		FileInputStream fis = null;
		try {
			fis = Constants.CONTEXT.openFileInput(FILENAME);

			ObjectInputStream is;

			is = new ObjectInputStream(fis);

			// readObject returns a whole earlier model, but only its map is kept, by the
			// assignment below.
			sHistoricalCourseModel = (HistoricalCourseModel) is.readObject();
			is.close();
			fis.close();
			
			historicalCourseList = sHistoricalCourseModel.historicalCourseList;
			
		} catch (IOException e) {			
			// Any read failure leaves the map as the empty one from its field initializer. This
			// covers a missing file on first run (FileNotFoundException is an IOException) and a
			// file emptied by removeModel.
			Log.e(TAG, "Error while reading the file ");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Error while deserializing");
			e.printStackTrace();
		} finally {
			// Closes again here because the close calls inside the try are skipped when an earlier
			// step throws.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Persist the HistoricalCourseModel instance to a file.
	 */
	public void persistData() {
		try {
			FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				// Writes the static singleton, not this. The whole graph, including every stored
				// list, is serialized, so a non-serializable element throws
				// NotSerializableException, which the IOException handler catches.
				os.writeObject(sHistoricalCourseModel);
				os.close();
			} catch (IOException e) {
				Log.e(TAG, "Error while writing the file ");
				e.printStackTrace();
			} finally {
				try {
					fos.close();
				} catch (IOException ignored) {
				}
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Error while writing the file ");
			e.printStackTrace();
		}
	}
	
	/**
	 * Reset file and Map that contain historical course list
	 */
	public void removeModel() {
		try {
			FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			// openFileOutput has already truncated the file and only the stream header gets
			// written, so a later loadData finds no object, fails in readObject and loads nothing.
			// The map is cleared only if these file steps succeed.
			os.reset();
			os.close();
			historicalCourseList.clear();
		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");
		}
	}
	
	public void setHistoricalCourseList(String userNC, List<HistoricalCourseVO> historicalCourseList ) {
		HashMap<String, Object> userValues =  new HashMap<String, Object>();
		// The key is present with a null value when no list is given; getHistoricalCourseList
		// turns that null into an empty list.
		userValues.put("historicalCourseList", null);
		if (historicalCourseList != null) {
			userValues.put("historicalCourseList", historicalCourseList);
		}
		// The new entry replaces the old one entirely, so the timestamp becomes now and isRefresh
		// goes back to false.
		userValues.put("lastUpdate", new Date());
		userValues.put("isRefresh", false);
		this.historicalCourseList.put(userNC, userValues);

	}

	@SuppressWarnings("unchecked")
	public List<HistoricalCourseVO> getHistoricalCourseList(String userNC) {
		checkIfKeyExists(userNC);
		List<HistoricalCourseVO> historicalCourseList = (List<HistoricalCourseVO>) this.historicalCourseList.get(userNC).get("historicalCourseList");
		if (historicalCourseList != null) {
			return historicalCourseList;
		}
		// A fresh empty list on each call; adding to it does not change the model.
		return new ArrayList<HistoricalCourseVO>();
	}
	
	public Date getLastUpdate(String userNC) {
		checkIfKeyExists(userNC);
        return (Date) historicalCourseList.get(userNC).get("lastUpdate");
	}
	
	public void setLastUpdate(String userNC) {
		checkIfKeyExists(userNC);
		this.historicalCourseList.get(userNC).put("lastUpdate", new Date());
	}
	
	public void setLastRefresh(String userNC, Boolean isRefresh) {
		checkIfKeyExists(userNC);
		this.historicalCourseList.get(userNC).put("isRefresh", isRefresh);
	}
	
	public boolean getLastRefresh(String userNC) {
		checkIfKeyExists(userNC);
        return (Boolean) historicalCourseList.get(userNC).get("isRefresh");
	}
	
	private void checkIfKeyExists(String userNC) {
		if (!historicalCourseList.containsKey(userNC)) {
			HashMap<String, Object> userValues =  new HashMap<String, Object>();
			// Time 0 makes an unknown user's last update older than any real one, so any age check
			// against it sees the data as stale.
			userValues.put("lastUpdate", new Date(0));
			userValues.put("historicalCourseList", null);
            userValues.put("isRefresh", false);
			this.historicalCourseList.put(userNC, userValues);
		}
		
	}
	
}

/*
 * Caches event lists per string key in one process-wide singleton and saves it to a private file
 * with Java serialization. Each key maps to a small map holding "eventList", "lastUpdate" and
 * "isRefresh". Readers first call checkIfKeyExists, which creates a missing entry with a null
 * list, lastUpdate Date(0) and isRefresh false. The first getInstance loads the file through
 * Constants.CONTEXT, so that context must be set before then; persistData writes the whole
 * singleton back.
 */
package com.melralor.unab.event.model;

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

public class EventModel implements Serializable {

	private static final long serialVersionUID = -4019864409775976800L;
	private static EventModel sEventModel;
	private static String TAG = EventModel.class.getSimpleName();
	private static String FILENAME = "EventModel.fwd";
	private HashMap<String, HashMap<String, Object>> eventList;
	
	private EventModel() {
		eventList = new HashMap<>();
		loadData();
	}
	
	public static EventModel getInstance() {
		synchronized (EventModel.class) {
			if (sEventModel == null) {
				sEventModel = new EventModel();
			}
		}
		return sEventModel;
	}

	
	private void loadData() {
		try {
			FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
			try {
				ObjectInputStream ois = new ObjectInputStream(fis);
				// Replaces the static reference with the deserialized object, then copies its map
				// into this instance. getInstance assigns the new instance after the constructor
				// returns, so that instance is the one kept, holding the loaded map. A missing or
				// unreadable file is logged and leaves the map empty.
				sEventModel = (EventModel) ois.readObject();
				ois.close();
				eventList = sEventModel.eventList;
			} finally {
				fis.close();
			}
		} catch (IOException e) {
			Log.e(TAG,"Error while reading the file ");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e(TAG,"Error while deserializing");
			e.printStackTrace();
		}
	}
	
	public void persistData() {
		try {
			FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				// Serializes the singleton, not this, together with every cached key.
				oos.writeObject(sEventModel);
				oos.close();
			} catch (IOException e) {
				Log.e(TAG,"Error while writing the file ");
				e.printStackTrace();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			Log.e(TAG,"Error while writing the file ");
			e.printStackTrace();
		}
	}

	public void removeModel() {
		try {
			FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			try {
				// Opening the file in private mode truncates it, leaving only a stream header. A
				// later loadData then finds no object and logs an IOException. The map is cleared
				// only if the file could be opened.
				new ObjectOutputStream(fos).reset();
			} finally {
				fos.close();
			}
			eventList.clear();
		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");
		}
	}


	public void setEventList(String key, List<EventVO> list) {
		HashMap<String, Object> eventListVO = new HashMap<>();
		// A null list is stored as null, and getEventList turns it into an empty list. lastUpdate
		// is set to now and isRefresh is reset to false.
		eventListVO.put("eventList", null);
		if (list != null) {
			eventListVO.put("eventList", list);
		}
		eventListVO.put("lastUpdate", new Date());
		eventListVO.put("isRefresh", false);
		this.eventList.put(key, eventListVO);
	}

	public List<EventVO> getEventList(String key) {
		checkIfKeyExists(key);
		List<EventVO> eventList = new ArrayList<>();
		if (this.eventList.get(key).get("eventList") != null) {
			// Returns the cached list itself rather than a copy, so changes made to it change the
			// cache.
			eventList = (List<EventVO>) this.eventList.get(key).get("eventList");
		}
		return eventList;
	}

	public Date getLastUpdate(String key) {
		checkIfKeyExists(key);
		return (Date)eventList.get(key).get("lastUpdate");
	}

	public void setLastUpdate(String key) {
		checkIfKeyExists(key);
		this.eventList.get(key).put("lastUpdate", new Date());
	}

	public void setLastRefresh(String key, Boolean isRefresh) {
		checkIfKeyExists(key);
		this.eventList.get(key).put("isRefresh", isRefresh);
	}

	public boolean getLastRefresh(String key) {
		checkIfKeyExists(key);
		return (Boolean)eventList.get(key).get("isRefresh");
	}

	private void checkIfKeyExists(String key) {
		if (!eventList.containsKey(key)) {
			HashMap<String, Object> eventListVO = new HashMap<>();
			eventListVO.put("lastUpdate", new Date(0));
			eventListVO.put("eventList", null);
			eventListVO.put("isRefresh", false);
			this.eventList.put(key,eventListVO);
		}
	}
}

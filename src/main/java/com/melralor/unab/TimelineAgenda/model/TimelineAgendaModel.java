/*
 * Keeps a per-key cache of agenda comments in one process-wide instance and saves it as a
 * serialized object file in app-private storage. Each key maps to a small map holding commentList,
 * lastUpdate and isRefresh. The getters and setters first create a default entry for an unknown
 * key, so a read never finds the entry missing. The constructor loads any saved copy and
 * persistData writes the instance back, so callers change state through the setters and then call
 * persistData to keep it.
 */
package com.melralor.unab.TimelineAgenda.model;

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

public class TimelineAgendaModel implements Serializable {

	private static final long serialVersionUID = 5637846967453230043L;
	private static TimelineAgendaModel timelineAgendaModel;
	private static String TAG = TimelineAgendaModel.class.getSimpleName();
	private static String FILENAME = "TimelineAgendaModel.fwd";

	/**
	 * Maps each key to an inner map holding commentList (a list or null), lastUpdate (a Date) and
	 * isRefresh (a Boolean).
	 */
	private HashMap<String, HashMap<String, Object>> commentList;

	private TimelineAgendaModel() {
		commentList = new HashMap<String, HashMap<String, Object>>();
		loadData();
	}

	public static TimelineAgendaModel getInstance() {
		if (timelineAgendaModel == null) {
			synchronized (TimelineAgendaModel.class) {
				if (timelineAgendaModel == null)
					timelineAgendaModel = new TimelineAgendaModel();
			}
		}
		return timelineAgendaModel;
	}

	private void loadData() {
		try {
			// On first launch the file does not exist yet. openFileInput throws
			// FileNotFoundException, an IOException, which is logged, and the map stays empty.
			FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
			try {
				ObjectInputStream is = new ObjectInputStream(fis);
				// Reading sets the static field to the stored object, and only its map is kept.
				// getInstance then sets the static field to this new instance, which shares that
				// map.
				timelineAgendaModel = (TimelineAgendaModel) is.readObject();
				is.close();
				this.commentList = timelineAgendaModel.commentList;
			} finally {
				fis.close();
			}
		} catch (IOException ex) {
			Log.e(TAG, "Error while reading the file ");
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			Log.e(TAG, "Error while deserializing");
			ex.printStackTrace();
		}
	}

	public void persistData() {
		try {
			FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME,
					Context.MODE_PRIVATE);
			ObjectOutputStream os;
			try {
				os = new ObjectOutputStream(fos);
				// Writes the static instance, which getInstance has made the same object as this.
				os.writeObject(timelineAgendaModel);
				os.close();
			} catch (IOException ex) {
				Log.e(TAG, "Error while writing the file ");
				ex.printStackTrace();
			} finally {
				fos.close();
			}
		} catch (IOException ex) {
			Log.e(TAG, "Error while writing the file ");
			ex.printStackTrace();
		}
	}

	public void removeModel() {
		try {
			// Empty the file FILENAME
			FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			try {
				// The stream writes only its header into the truncated file. The in-memory map is
				// cleared too, so later reads rebuild default entries.
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.reset();
				commentList.clear();
			} finally {
				fos.close();
			}
		} catch (Exception ex) {
			Log.e(TAG, "Error trying delete file ");
		}
	}

	public void setCommentList(String key, List<TimelineAgendaCommentsVO> list) {
		// Always replaces the whole entry: lastUpdate becomes now and isRefresh becomes false,
		// whatever they were before.
		HashMap<String, Object> tmp = new HashMap<String, Object>();
		if (list == null) {
			tmp.put("commentList", null);
		} else {
			tmp.put("commentList", list);
		}
		tmp.put("lastUpdate", new Date());
		tmp.put("isRefresh", false);
		commentList.put(key, tmp);
	}

	@SuppressWarnings("unchecked")
	public List<TimelineAgendaCommentsVO> getCommentList(String key) {
		checkIfKeyExists(key);
		HashMap<String, Object> tmp = commentList.get(key);
		List<TimelineAgendaCommentsVO> list = (List<TimelineAgendaCommentsVO>) tmp.get("commentList");
		if (list != null) {
			// A null stored list, as in a fresh default entry, comes back as a new empty list.
			return (List<TimelineAgendaCommentsVO>) tmp.get("commentList");
		}
		return new ArrayList<>();
	}

	public Date getLastUpdate(String key) {
		checkIfKeyExists(key);
		HashMap<String, Object> tmp = commentList.get(key);
		return (Date) tmp.get("lastUpdate");
	}

	public void setLastUpdate(String key) {
		checkIfKeyExists(key);
		HashMap<String, Object> tmp = commentList.get(key);
		tmp.put("lastUpdate", new Date());
	}

	public void setLastRefresh(String key, Boolean isRefresh) {
		checkIfKeyExists(key);
		HashMap<String, Object> tmp = commentList.get(key);
		tmp.put("isRefresh", isRefresh);
	}

	public boolean getLastRefresh(String key) {
		checkIfKeyExists(key);
		HashMap<String, Object> tmp = commentList.get(key);
		// checkIfKeyExists and setCommentList both store false here, so a new or replaced entry
		// returns false.
		return (Boolean) tmp.get("isRefresh");
	}

	private void checkIfKeyExists(String key) {
		if (!commentList.containsKey(key)) {
			HashMap<String, Object> tmp = new HashMap<String, Object>();
			// Date(0) marks a key that has never been fetched; TimelineTask shows the "never" text
			// for it.
			tmp.put("lastUpdate", new Date(0));
			tmp.put("commentList", null);
			tmp.put("isRefresh", false);
			commentList.put(key, tmp);
		}
	}
}

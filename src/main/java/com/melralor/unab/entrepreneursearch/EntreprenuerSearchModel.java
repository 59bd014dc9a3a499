/*
 * Caches participant lists and filter lists per search key in a lazily created singleton, and
 * saves the whole object to a private app file with Java serialization. Each participant entry is
 * a map holding the list, its lastUpdate time and an isRefresh flag. checkIfKeyExists fills in a
 * default entry (Date(0), no list, false) so the getters never meet a missing key. The constructor
 * restores the saved maps from the file, and callers must call persistData after any change they
 * want kept.
 */
package com.melralor.unab.entrepreneursearch;

import android.content.Context;
import android.util.Log;

import com.melralor.unab.app.Constants;
import com.melralor.unab.entrepreneursearch.model.FilterModel;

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

public class EntreprenuerSearchModel implements Serializable {

	private static final long serialVersionUID = 5637846967453230043L;

	private static String TAG = EntreprenuerSearchModel.class.getSimpleName();
	private static String FILENAME = "EntreprenuerSearchModel.fwd";
	/**
	 * Declared volatile so that the double-checked locking in getInstance publishes a fully built
	 * instance.
	 */
	private static volatile EntreprenuerSearchModel jobPortalSearchModel;
	private HashMap<String, HashMap<String, Object>> entrepreneurList;
	private HashMap<String, HashMap<String, Object>> entrepreneurFilterList;

	private EntreprenuerSearchModel() {
		entrepreneurList = new HashMap<String, HashMap<String, Object>>();
		entrepreneurFilterList = new HashMap<String, HashMap<String, Object>>();
		// loadData briefly points jobPortalSearchModel at the deserialized copy; getInstance then
		// replaces it with this new object, which keeps the restored maps.
		loadData();
	}

	public static EntreprenuerSearchModel getInstance() {
		if (jobPortalSearchModel == null) {
			synchronized (EntreprenuerSearchModel.class) {
				if (jobPortalSearchModel == null) {
					jobPortalSearchModel = new EntreprenuerSearchModel();
				}
			}
		}
		return jobPortalSearchModel;
	}

	private void loadData() {
		FileInputStream fileInputStream = null;
		try {
			// Constants.CONTEXT must be set before the first getInstance. A missing file or an
			// unreadable stream is only logged, and the empty maps stay in place.
			fileInputStream = Constants.CONTEXT.openFileInput(FILENAME);
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
			jobPortalSearchModel = (EntreprenuerSearchModel) objectInputStream.readObject();
			objectInputStream.close();
			fileInputStream.close();

			entrepreneurList = jobPortalSearchModel.entrepreneurList;
			entrepreneurFilterList = jobPortalSearchModel.entrepreneurFilterList;
		} catch (IOException ex) {
			Log.e(TAG, "Error while reading the file ");
			ex.printStackTrace();
		} catch (ClassNotFoundException ex) {
			Log.e(TAG, "Error while deserializing");
			ex.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	public void persistData() {
		try {
			FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

			try {
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
				// Writes the static instance, which is the object returned by getInstance,
				// together with both maps.
				objectOutputStream.writeObject(jobPortalSearchModel);
				objectOutputStream.close();
			} catch (IOException ex) {
				Log.e(TAG, "Error while writing the file ");
				ex.printStackTrace();
				try {
					fileOutputStream.close();
				} catch (IOException ignored) {
				}
			}
		} catch (FileNotFoundException ex) {
			Log.e(TAG, "Error while writing the file ");
			ex.printStackTrace();
		}
	}

	/**
	 * Truncates the file to an empty object stream and clears both maps. A later load then reaches
	 * the end of the stream, logs the error and starts empty.
	 */
	public void removeModel() {
		try {
			FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fileOutputStream);
			oos.reset();
			oos.close();
			entrepreneurList.clear();
			entrepreneurFilterList.clear();

		} catch (Exception ex) {
			Log.e(TAG, "Error trying delete file ");
		}
	}

	/**
	 * Replaces the whole entry for key: besides storing the list (null allowed), it stamps
	 * lastUpdate with the current time and resets isRefresh to false.
	 */
	public void setEntrepreneurList(String key, List<SearchVO> searchList) {
		HashMap<String, Object> entry = new HashMap<String, Object>();
		entry.put("entrepreneurList", null);
		if (searchList != null) {
			entry.put("entrepreneurList", searchList);
		}
		entry.put("lastUpdate", new Date());
		entry.put("isRefresh", false);
		entrepreneurList.put(key, entry);
	}

	/**
	 * Returns a new empty list when none is stored, so callers never receive null.
	 */
	public List<SearchVO> getEntrepreneurList(String key) {
		this.checkIfKeyExists(key);

		List<SearchVO> list = (List<SearchVO>) entrepreneurList.get(key).get("entrepreneurList");
		if (list != null) {
			return list;
		}
		List<SearchVO> empty = new ArrayList<SearchVO>();
		return empty;
	}

	public Date getLastUpdate(String key) {
		this.checkIfKeyExists(key);
		return (Date) entrepreneurList.get(key).get("lastUpdate");
	}

	public void setLastUpdate(String key) {
		this.checkIfKeyExists(key);
		entrepreneurList.get(key).put("lastUpdate", new Date());
	}

	public void setLastRefresh(String key, Boolean isRefresh) {
		this.checkIfKeyExists(key);
		entrepreneurList.get(key).put("isRefresh", isRefresh);
	}

	/**
	 * The unboxing relies on every entry holding isRefresh, which both places that build entries
	 * put in.
	 */
	public boolean getLastRefresh(String key) {
		this.checkIfKeyExists(key);
		return (Boolean) entrepreneurList.get(key).get("isRefresh");
	}

	private void checkIfKeyExists(String key) {
		if (!entrepreneurList.containsKey(key)) {
			HashMap<String, Object> entry = new HashMap<String, Object>();
			// Date(0) marks a key that was never fetched; the search task shows the never text for
			// it.
			entry.put("lastUpdate", new Date(0));
			entry.put("entrepreneurList", null);
			entry.put("isRefresh", false);
			entrepreneurList.put(key, entry);
		}
	}

	// Filter list data

	private void checkIfFilterKeyExists(String key) {
		if (!entrepreneurFilterList.containsKey(key)) {
			HashMap<String, Object> entry = new HashMap<String, Object>();
			entry.put("entrepreneurFilterList", null);
			entrepreneurFilterList.put(key, entry);
		}
	}

	public void setEntrepreneurFilterList(String key, List<FilterModel> filterList) {
		HashMap<String, Object> entry = new HashMap<String, Object>();
		entry.put("entrepreneurFilterList", null);
		if (filterList != null) {
			entry.put("entrepreneurFilterList", filterList);
		}
		entrepreneurFilterList.put(key, entry);
	}

	public List<FilterModel> getEntrepreneurFilterList(String key) {
		this.checkIfFilterKeyExists(key);

		List<FilterModel> list = (List<FilterModel>) entrepreneurFilterList.get(key).get("entrepreneurFilterList");
		if (list != null) {
			return list;
		}
		List<FilterModel> empty = new ArrayList<FilterModel>();
		return empty;
	}
}

/*
 * Caches a directory list, a last-update date and a refresh flag for each filter string, and saves
 * the cache to a private app file with Java serialization. getInstance builds one shared instance
 * lazily, and its constructor calls loadData to read the saved object back and take over its map.
 * Each getter first calls checkIfKeyExists, so a new filter gets a default entry instead of a null
 * lookup. Constants.CONTEXT must be set before the first getInstance call. Changes reach the file
 * only when persistData is called.
 */
package com.melralor.unab.directory.model;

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

@SuppressWarnings({ "unchecked" })
public class DirectoryModel implements Serializable {

	// Must stay unchanged for files already written to load. A mismatch makes readObject throw,
	// loadData swallows the error, and the map starts empty.
	private static final long serialVersionUID = -1853950904898817317L;
	private static String FILENAME = "DirectoryModel.fwd";
	private static String TIME_STAMP_LAST_UPDATE = "timestampLastUpdate";
	private static String CONTEST_LIST 			 = "DIRECTORY_LIST";
	private static String REGION_LIST 			 = "HEADQUARTER_LIST";
	// This is the only instance field, so it is all that gets serialized. The outer key is the
	// filter; the inner keys are CONTEST_LIST, REGION_LIST, TIME_STAMP_LAST_UPDATE, "lastUpdate"
	// and "isRefresh".
	private HashMap<String, HashMap<String, Object>> ContestFiltersHashMap;

	// Volatile, so the double-checked locking in getInstance never hands out a partly built
	// instance.
	private static volatile DirectoryModel sDirectoryModel = null;

	public static DirectoryModel getInstance() {

		if (sDirectoryModel == null) {
			synchronized (DirectoryModel.class) {
				if (sDirectoryModel == null) {
					sDirectoryModel = new DirectoryModel();
				}
			}
		}

		return sDirectoryModel;
	}

	private DirectoryModel() {
		this.loadData();
	}

	@SuppressWarnings("resource")
	private void loadData() {
		this.ContestFiltersHashMap = new HashMap<String, HashMap<String, Object>>();
		FileInputStream fis = null;

		try {
			fis = Constants.CONTEXT.openFileInput(FILENAME);
			ObjectInputStream is = new ObjectInputStream(fis);

			// readObject does not run this constructor, so loading does not recurse. The loaded
			// object stays in sDirectoryModel only until getInstance assigns the new instance over
			// it, which is why its map is copied here.
			sDirectoryModel = (DirectoryModel) is.readObject();
			is.close();
			fis.close();
			
			this.ContestFiltersHashMap = sDirectoryModel.ContestFiltersHashMap;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void persistData() {
		try {
			FileOutputStream file = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);

			try {
				ObjectOutputStream oos = new ObjectOutputStream(file);
				// Failures are only printed, so callers cannot tell that the save failed.
				oos.writeObject(sDirectoryModel);
				oos.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void removeModel() {
		try {
			FileOutputStream file = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(file);
			// Leaves the file holding no serialized object, so the next loadData fails to read and
			// starts from an empty map.
			oos.reset();
			oos.close();
			this.ContestFiltersHashMap.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setDirectoryList(String filter, List<DirectoryVO> list) {
		HashMap<String, Object> hashMap = new HashMap<>();

		hashMap.put(CONTEST_LIST, null);

		if (list != null) {
			hashMap.put(CONTEST_LIST, list);
			Log.d("=setDirectoryList===", "=setDirectoryList==="+list);
		}

		hashMap.put("lastUpdate", new Date());
		hashMap.put("isRefresh", false);
		// Replaces the whole entry. This drops REGION_LIST and TIME_STAMP_LAST_UPDATE and resets
		// isRefresh to false. A null list is stored as null, so getSizeList then returns 0.
		this.ContestFiltersHashMap.put(filter, hashMap);
	}

	public int getSizeList(String filter) {
		this.checkIfKeyExists(filter);
		List<DirectoryVO> list = (List) this.ContestFiltersHashMap
				.get(filter).get(CONTEST_LIST);

		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	public List<DirectoryVO> getDirectoryList(String filter) {
		this.checkIfKeyExists(filter);
		List<DirectoryVO> list = (List) this.ContestFiltersHashMap
				.get(filter).get(CONTEST_LIST);
		Log.d("=getDirectoryList===", "=getDirectoryList==="+list);

		if (list != null) {
			return list;
		} else {
			return new ArrayList<>();
		}
	}

	public List<DirectoryVO> getFileteredDirectoryList(String filter, List<DirectoryVO> list) {
		this.checkIfKeyExists(filter);
		Log.d("= filteredList =", "= getFileteredDirectoryList ===" + list);

		if (list != null) {
			return list;
		} else {
			return new ArrayList<>();
		}
	}

	public Date getLastUpdate(String filter) {
		this.checkIfKeyExists(filter);
		return (Date) this.ContestFiltersHashMap.get(filter).get("lastUpdate");
	}

	public void setLastUpdate(String filter) {
		this.checkIfKeyExists(filter);
		this.ContestFiltersHashMap.get(filter).put("lastUpdate", new Date());
	}

	public void setLastRefresh(String filter, Boolean isRefresh) {
		// Unlike the other accessors, this does not create an entry. The filter must already have
		// one, from a getter or setDirectoryList, or get(filter) returns null and the put throws
		// NullPointerException.
		this.ContestFiltersHashMap.get(filter).put("isRefresh", isRefresh);
	}

	public boolean getLastRefresh(String filter) {
		this.checkIfKeyExists(filter);
		return (Boolean) this.ContestFiltersHashMap.get(filter).get("isRefresh");
	}

	private void checkIfKeyExists(String filter) {
		
		if (!this.ContestFiltersHashMap.containsKey(filter)) {
			HashMap<String, Object> hashMap = new HashMap<>();
			// Date(0) is the earliest date any entry holds, so a new filter reads as never
			// updated.
			hashMap.put("lastUpdate", new Date(0L));
			hashMap.put(CONTEST_LIST, null);
			hashMap.put(REGION_LIST, null);

			hashMap.put(TIME_STAMP_LAST_UPDATE, null);
			hashMap.put("isRefresh", false);
			this.ContestFiltersHashMap.put(filter, hashMap);
		}

	}

}

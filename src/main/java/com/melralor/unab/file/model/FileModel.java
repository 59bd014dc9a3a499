/*
 * Keeps a cache of file lists per string key, each saved with a last-update time and a refresh
 * flag, as one serialized object in an app-private file. The singleton constructor reads that file
 * once, and persistData writes the whole singleton back. Each getter and setter first calls
 * checkIfKeyExists, so a key never seen gets a default entry rather than a null lookup.
 * Constants.CONTEXT must be set before the first getInstance call, because both loading and saving
 * open files through it.
 */
package com.melralor.unab.file.model;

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

public class FileModel implements Serializable {

	private static final long serialVersionUID = 5637846967453230043L;

	/**
	 * Being volatile, with the second null check under the class lock in getInstance, means only
	 * one instance is built even when threads race on the first call.
	 */
	private static volatile FileModel sFileModel;
	private static String TAG = FileModel.class.getSimpleName();
	private static String FILENAME = "FileModel.fwd";
	/**
	 * Only this map is serialized, since TAG and FILENAME are static. Every value stored in an
	 * entry (the FileVO list, the Date and the Boolean) must be serializable for persistData to
	 * succeed.
	 */
	private HashMap<String, HashMap<String, Object>> fileList = new HashMap<>();

	private FileModel() {
		loadData();
	}

	public static FileModel getInstance() {

		if (sFileModel == null) {
			synchronized (FileModel.class) {
				if (sFileModel == null) {
					sFileModel = new FileModel();
				}
			}
		}
		return sFileModel;
	}

	// Loads the object from the system
	private void loadData() {
		try (FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
			 ObjectInputStream ois = new ObjectInputStream(fis)) {
			// During construction this briefly points sFileModel at the deserialized object.
			// getInstance then replaces it with the instance being built, which takes over the
			// loaded map.
			sFileModel = (FileModel) ois.readObject();
			ois.close();
			fis.close();
			fileList = sFileModel.fileList;
		} catch (IOException e) {
			Log.e(TAG, "Error while reading the file ");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Error while deserializing");
			e.printStackTrace();
		}
	}

	// Persists in the file system
	public void persistData() {
		FileOutputStream fos;
		try {
			fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			try {
				ObjectOutputStream out = new ObjectOutputStream(fos);
				// Writes the singleton rather than this; the two are the same object once
				// getInstance has returned.
				out.writeObject(sFileModel);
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

	public void removeModel() {
		// Opening in MODE_PRIVATE truncates the file, so afterwards it holds only a stream header
		// and no object. If opening throws, control jumps to the catch and the map is not cleared.
		try (FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			 ObjectOutputStream out = new ObjectOutputStream(fos)) {
			out.reset();

			// Clear your lists
			this.fileList.clear();

		} catch (Exception e) {

			Log.e(TAG, "Error trying delete file ");
		}
	}

	/**
	 * Replaces any entry for the key and stamps it with the current time, with the refresh flag
	 * reset to false.
	 */
	public void setFileList(String key, List<FileVO> files) {
		HashMap<String, Object> entry = new HashMap<>();
		entry.put("fileList", files);
		entry.put("lastUpdate", new Date());
		entry.put("isRefresh", false);
		this.fileList.put(key, entry);
	}

	public List<FileVO> getFileList(String key) {
		checkIfKeyExists(key);
		List<FileVO> files = (List<FileVO>) this.fileList.get(key).get("fileList");
		if (files != null) {
			return files;
		}
		// An entry created by checkIfKeyExists holds a null list, so callers get a new empty list
		// instead.
		return new ArrayList<>();
	}

	public Date getLastUpdate(String key) {
		checkIfKeyExists(key);
		return (Date) this.fileList.get(key).get("lastUpdate");
	}

	public void setLastUpdate(String key) {
		checkIfKeyExists(key);
		this.fileList.get(key).put("lastUpdate", new Date());
	}

	public void setLastRefresh(String key, Boolean value) {
		checkIfKeyExists(key);
		this.fileList.get(key).put("isRefresh", value);
	}

	public boolean getLastRefresh(String key) {
		checkIfKeyExists(key);
		return (Boolean) this.fileList.get(key).get("isRefresh");
	}

	private void checkIfKeyExists(String key) {
		if (!this.fileList.containsKey(key)) {
			HashMap<String, Object> entry = new HashMap<>();
			// An epoch date marks a key that has never been loaded.
			entry.put("lastUpdate", new Date(0));
			entry.put("fileList", null);
			entry.put("isRefresh", false);
			this.fileList.put(key, entry);
		}
	}
}

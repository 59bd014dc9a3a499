/*
 * Keeps cached challenge comments per key in one process-wide instance, saved as a Java-serialized
 * copy of itself in a private app file. Each key maps to a small map holding the comment list, a
 * lastUpdate date and an isRefresh flag. Every accessor first creates a default entry for an
 * unknown key: epoch as lastUpdate, no list and false. Changes stay in memory until persistData
 * writes the whole instance, and the first getInstance call reads the file back.
 */
package com.melralor.unab.challenge.model;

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

public class ChallengeModel implements Serializable {

	private static final long serialVersionUID = 5637846967453230043L;
	/**
	 * volatile so that the double-checked creation in getInstance publishes a fully built object.
	 * loadData also assigns it while the constructor runs.
	 */
	private static volatile ChallengeModel entrepreneurNewsModel;

	private static String TAG = ChallengeModel.class.getSimpleName();
	private static String FILENAME = "ChallengeModel.fwd";

	private HashMap<String, HashMap<String, Object>> commentList; // <key, commentList>

	private ChallengeModel() {
		this.commentList = new HashMap<>();
		loadData();
	}

	public static ChallengeModel getInstance() {
		if (entrepreneurNewsModel == null) {
			synchronized (ChallengeModel.class) {
				if (entrepreneurNewsModel == null) {
					entrepreneurNewsModel = new ChallengeModel();
				}
			}
		}
		return entrepreneurNewsModel;
	}

	private void loadData() {
		FileInputStream fis = null;
		ObjectInputStream is = null;
		try {
			fis = Constants.CONTEXT.openFileInput(FILENAME);
			is = new ObjectInputStream(fis);
			// The deserialized model sits in the static field only long enough to take its map.
			// getInstance then replaces the field with the instance under construction, which now
			// shares that map.
			entrepreneurNewsModel = (ChallengeModel) is.readObject();
			commentList = entrepreneurNewsModel.commentList;
		} catch (IOException e) {
			Log.e(TAG, "Error while reading the file ");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Error while deserializing");
			e.printStackTrace();
		} finally {
			closeQuietly(is);
			closeQuietly(fis);
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.e(TAG, "Error while closing the file ");
			}
		}
	}

	public void persistData() {
		FileOutputStream fos;
		try {
			// MODE_PRIVATE replaces the file's content with the current instance each time.
			fos = Constants.CONTEXT.openFileOutput(FILENAME,
					Context.MODE_PRIVATE);

			ObjectOutputStream os = null;
			try {
				os = new ObjectOutputStream(fos);
				os.writeObject(entrepreneurNewsModel);
				os.close();
			} catch (IOException e) {
				Log.e(TAG, "Error while writing the file ");
				e.printStackTrace();
			} finally {
				closeQuietly(os);
				closeQuietly(fos);
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Error while writing the file ");
			e.printStackTrace();
		}
	}

	public void removeModel() {
		FileOutputStream fos = null;
		ObjectOutputStream os = null;
		try {
			fos = Constants.CONTEXT.openFileOutput(FILENAME,
					Context.MODE_PRIVATE);

			// Only the stream header is written, so the file holds no object. The next loadData
			// then fails to read one and starts empty, and the in-memory map is cleared as well.
			os = new ObjectOutputStream(fos);
			os.reset();

			commentList.clear();
		} catch (Exception e) {
			Log.e(TAG, "Error trying delete file ");
		} finally {
			closeQuietly(os);
			closeQuietly(fos);
		}
	}

	// Comment list
	public void setCommentList(String key,
                               List<ChallengeCommentVO> chalCommList) {
		// The entry is rebuilt with lastUpdate set to now and isRefresh cleared. A null list is
		// stored as null, and getCommentList returns it as a new empty list.
		HashMap<String, Object> mapList = new HashMap<String, Object>();

		mapList.put("commentList", null);
		if (chalCommList != null) {
			mapList.put("commentList", chalCommList);
		}

		mapList.put("lastUpdate", new Date());
		mapList.put("isRefresh", false);
		commentList.put(key, mapList);
	}

	public List<ChallengeCommentVO> getCommentList(String key) {
		checkIfKeyExists(key);
		List<ChallengeCommentVO> list = (List<ChallengeCommentVO>) commentList
				.get(key).get("commentList");
		if (list != null) {
			return list;
		}

		return new ArrayList<ChallengeCommentVO>();
	}

	public Date getLastUpdate(String key) {
		checkIfKeyExists(key);
		return (Date) commentList.get(key).get("lastUpdate");
	}

	public void setLastUpdate(String key) {
		checkIfKeyExists(key);
		commentList.get(key).put("lastUpdate", new Date());
	}
	
	public void setLastRefresh(String key, Boolean isRefresh) {
		checkIfKeyExists(key);
		commentList.get(key).put("isRefresh", isRefresh);
	}
	
	public boolean getLastRefresh(String key) {
		checkIfKeyExists(key);
		// Unboxes the stored flag, which is false until setLastRefresh stores a value.
		return (Boolean) commentList.get(key).get("isRefresh");
	}

	private void checkIfKeyExists(String key) {
		if (!commentList.containsKey(key)) {
			HashMap<String, Object> mapList = new HashMap<String, Object>();
			// Epoch marks a key that has never been fetched.
			mapList.put("lastUpdate", new Date(0));
			mapList.put("commentList", null);
			mapList.put("isRefresh", false);
			commentList.put(key, mapList);
		}
	}
}

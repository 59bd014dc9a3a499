/*
 * Caches campus lists per string key in one process-wide instance and saves that instance to an
 * app-private file with Java serialization. getInstance builds the instance on first use, and its
 * constructor reads the file back through Constants.CONTEXT, which must be set beforehand. Each
 * key maps to a small map holding the list under "campusList", a "lastUpdate" Date and an
 * "isRefresh" flag. setCampusList fills an entry, the getters create a default entry on demand,
 * and persistData writes everything back.
 */
package com.melralor.unab.campus.model;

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

public class CampusModel implements Serializable {
	private static final long serialVersionUID = -5916079339443803143L;
	
	private static String TAG = CampusModel.class.getSimpleName();
    private static String FILENAME = "CampusModel.fwd";
	/**
	 * volatile so the double-checked locking in getInstance sees a fully built object from other
	 * threads.
	 */
	private static volatile CampusModel sCampusModel = null;
    
    private HashMap <String, HashMap <String, Object>> campusList = new HashMap <String, HashMap <String, Object>>();
    
    
    private CampusModel () {
    	loadData();
    }    
    
    public static CampusModel getInstance () {
        if (sCampusModel == null) {
            synchronized (CampusModel.class) {
                if (sCampusModel == null) {
                    sCampusModel = new CampusModel ();
                }
            }
        }
        return sCampusModel;
    }
    
    /**
     * Starts from an empty map, so a missing or unreadable file leaves no entries. On success the
     * lists are taken from the deserialized object, which sits in sCampusModel until getInstance
     * overwrites the field with the instance under construction.
     */
    private void loadData() {
    	campusList = new HashMap <String, HashMap <String, Object>>();
	    FileInputStream fis = null;
	    ObjectInputStream is = null;
		try {
			fis = Constants.CONTEXT.openFileInput(FILENAME);
		    is = new ObjectInputStream(fis);
            sCampusModel = (CampusModel) is.readObject();   
		    is.close();
            fis.close();
            this.campusList = sCampusModel.campusList;
		} catch (IOException e) {
			Log.e(TAG,  "Error while reading the file ");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e(TAG,  "Error while deserializing");
			e.printStackTrace();
		} finally {
			try {
				if (is != null) is.close();
				if (fis != null) fis.close();
			} catch (IOException e) {
				Log.e(TAG,  "Error while closing the file ");
			}
		}   
    }
	
	/**
	 * Writes the object in sCampusModel over the previous file; once getInstance has returned,
	 * that object is this instance. Open and write errors are only logged, so the caller never
	 * learns of them.
	 */
	public void persistData(){
		FileOutputStream fos;
		try {
			fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
	            os.writeObject(sCampusModel);
	            os.close();
			} catch (IOException e) {
				Log.e(TAG,  "Error while writing the file ");
				e.printStackTrace();
			} finally {
				try {
					fos.close();
				} catch (IOException e) {
					Log.e(TAG,  "Error while closing the file ");
				}
			}
            
		} catch (FileNotFoundException e1) {
			Log.e(TAG,  "Error while writing the file ");
			e1.printStackTrace();
		}
    }
	
    /**
     * Opening the file in private mode truncates it, so this leaves a file with no model and clears
     * the in-memory entries.
     */
    public void removeModel() {
        // Any exception skips the clear below, so a failed open leaves the in-memory entries
        // intact.
        try {
        	FileOutputStream outputs = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
        	ObjectOutputStream oos = new ObjectOutputStream(outputs);
        	oos.reset();
        	oos.close();
        	campusList.clear();
        } catch (Exception e){
        	Log.e(TAG,  "Error trying delete file " );
        }
    }
    
    
    /**
     * A null list is stored as null and reads back as an empty list. The entry's refresh flag is
     * reset to false and its lastUpdate is set to now.
     */
    public void setCampusList (String key, List<CampusVO> list) {
    	HashMap <String, Object> obj = new HashMap <String, Object>();
    	obj.put("campusList", null);
    	if (list != null) {
    		obj.put("campusList", list);
    	}
    	obj.put("isRefresh", false);
    	obj.put("lastUpdate",new Date());
    	
    	campusList.put(key, obj);
    }
    
    public List<CampusVO> getCampusList (String key) {
    	checkIfKeyExists(key);
    	// Returns the stored list itself, so edits by the caller change the cache. The empty list
    	// returned for a null entry is new and is not stored.
    	List<CampusVO> list = (List<CampusVO>) campusList.get(key).get("campusList");
    	if (list != null) {
    		return list;
    	}
    	return new ArrayList<CampusVO>();
    }
    
    public Date getLastUpdate (String key) {
    	checkIfKeyExists(key);
    	return (Date) campusList.get(key).get("lastUpdate");
	}
	
	public void setLastUpdate (String key) {
		checkIfKeyExists(key);
    	campusList.get(key).put("lastUpdate", new Date());
	}
	
	/**
	 * The key must already have an entry. Unlike the other accessors, this does not call
	 * checkIfKeyExists, so an unknown key throws NullPointerException.
	 */
	public void setLastRefresh (String key, Boolean isRefresh) {
		campusList.get(key).put("isRefresh", isRefresh);
    }
	
	public boolean getLastRefresh (String key) {
		checkIfKeyExists(key);
		return (Boolean) campusList.get(key).get("isRefresh");
    }
	
	/**
	 * Unknown keys get an entry with lastUpdate at the epoch (Date(0)), isRefresh false and no
	 * list, so every getter can cast and unbox without null checks.
	 */
	private void checkIfKeyExists(String key) {
		if (!campusList.containsKey(key)) {
			HashMap <String, Object> objDate = new HashMap <String, Object>();
			objDate.put("lastUpdate", new Date(0));
			objDate.put("isRefresh", false);
			objDate.put("campusList", null);
			campusList.put(key, objDate);
		}
	}
}

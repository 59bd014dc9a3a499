package com.melralor.unab.calendar.model;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A single instance is cached in memory and written to FILENAME as a whole. mEventList maps a
 * section key to a map holding CATEGORIES, LAST_UPDATE_KEY, IS_REFRESH_KEY and one list per
 * category name.
 */
public class CalenderModel implements Serializable {
	private static String TAG = CalenderModel.class.getSimpleName();
	private static String FILENAME = "CalenderModel.fwd";

	private static final String LAST_UPDATE_KEY = "lastUpdate";
	private static final String CATEGORIES = "categories";
	private static final String IS_REFRESH_KEY = "isRefresh";

	private HashMap<String, HashMap<String, Object>> mEventList;

	//serialVersion
	private static final long serialVersionUID = -913025551225992142L;
	//Instance for use a singleton
	private static volatile CalenderModel calendarModel = null;

	private CalenderModel() {
		mEventList = new HashMap<>();
		loadData();
	}	
	
	public static CalenderModel getInstance(){
		if (calendarModel == null) {
			synchronized (CalenderModel.class) {
				// Replaces whatever loadData() stored in calendarModel with this new instance,
				// which by then has taken over the loaded map.
				if (calendarModel == null) {
					calendarModel = new CalenderModel();
				}
			}
		}
		return calendarModel;
	}
	
	@SuppressWarnings("resource")
	private void loadData() {
		FileInputStream stream = null;
		try {
			stream = Constants.CONTEXT.openFileInput(FILENAME);
			ObjectInputStream objectInputStream = new ObjectInputStream(stream);
			// Reading the file yields a separate instance. Only its map is kept, in mEventList
			// below. A missing or unreadable file is only logged and leaves the map empty.
			calendarModel = (CalenderModel) objectInputStream.readObject();
			objectInputStream.close();
			stream.close();
			mEventList = calendarModel.mEventList;
		} catch (IOException e) {			
			Log.e(TAG, "Error while reading the file "); //$NON-NLS-1$ 
			e.printStackTrace();
		} catch (ClassNotFoundException e) {			
			Log.e(TAG, "Error while deserializing"); //$NON-NLS-1$ 
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void persistData() {
		FileOutputStream outputStream = null;
		try {
			outputStream = Constants.CONTEXT.openFileOutput(FILENAME,
					Context.MODE_PRIVATE);

			try {
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(
						outputStream);
				// Writes the cached singleton and replaces the previous file contents. Failures
				// are only logged.
				objectOutputStream.writeObject(calendarModel);
				objectOutputStream.close();
			} catch (IOException e) {				
				Log.e(TAG, "Error while writing the file "); //$NON-NLS-1$
				e.printStackTrace();
			} finally {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {			
			Log.e(TAG, "Error while writing the file "); //$NON-NLS-1$
			e.printStackTrace();
		}

	}
	
	
	/**
	 * This method delete all the information from the model
	 */
	public void removeModel() {
		FileOutputStream outputStream = null;
		try {
			// Opening the file for output empties the stored model. The in-memory map is cleared
			// only if opening succeeds.
			outputStream = Constants.CONTEXT.openFileOutput(FILENAME,
					Context.MODE_PRIVATE);
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(
					outputStream);
			objectOutputStream.reset();
			mEventList.clear();		
			objectOutputStream.close();
		} catch (Exception e) {			
			Log.e(TAG, "Error trying delete file "); //$NON-NLS-1$ 
		}
	}
	
	/*----------------------Sets ------------------------------------------------------*/
	
	/**
	 * 
	 * @param key This parameter represents the section of the JSON object from
	 *            which is coming.
	 * @param categories Category list to populate calendar
	 */
	public void setCategories(String key, List<String> categories) {		
		HashMap<String, Object> catItem =null;
		if (!mEventList.containsKey(key)) {
			catItem= new HashMap<String, Object>();
		}else{
			// Reuses the existing section map so its per-category lists are kept. Saving always
			// stamps the current time and resets the refresh flag.
			catItem = mEventList.get(key);
		}
		catItem.put(CATEGORIES, categories);
		catItem.put(LAST_UPDATE_KEY, new Date());
		catItem.put(IS_REFRESH_KEY, false);
		
		if (!mEventList.containsKey(key)) {			
			mEventList.put(key, catItem);
		}	
	}
	
	/**
	 * Groups by termCode, inserting a header VO before each group.
	 * 
	 * @param key
	 * @param category
	 * @param categoryEvents
	 */
	public void setCategoryEventList(String key, String category,
			List<CalendarEventVO> categoryEvents) {
		
		// Null or empty input yields an empty list, so an empty list is stored, never null.
		List<CalendarEventVO> grouped = getGroupedCategoryEventList(categoryEvents);
		
		HashMap<String, Object> catItem =null;
		if (!mEventList.containsKey(key)) {
			catItem= new HashMap<String, Object>();
		}else{
			catItem = mEventList.get(key);
		}	
		catItem.put(category, grouped == null?null:grouped);
		catItem.put(LAST_UPDATE_KEY, new Date());
		catItem.put(IS_REFRESH_KEY, false);
		
		if (!mEventList.containsKey(key)) {			
			mEventList.put(key, catItem);
		}		
	}
	
	/*------------------ Gets ------------------------------------------------------*/
	
	/**
	 * 
	 * @param key Section of the JSON object.
	 * @return Category list stored for the key, or an empty list.
	 */
	public List<String> getCategories(String key) {
		checkIfKeyExists(key);
		List<String> list = (List<String>) mEventList.get(key)
				.get(CATEGORIES);
		return list == null ? new ArrayList<String>() : list;
	}	
	
	/**
	 * This method returns the calendar event list into the HashMap
	 * @param key This parameter represents the section of the JSON object from
	 *            which is coming.
	 * @param category This parameter represents the section of the JSON object from
	 *            which is coming.
	 * @return {@link List<CalendarEventVO>}
	 */
	public List<CalendarEventVO> getCategoryEventList(String key, String category){
		checkIfKeyExists(key);
		// Returns the stored list itself, not a copy, so changes made through it change the model.
		List<CalendarEventVO> list = (List<CalendarEventVO>) mEventList.get(key)
				.get(category);
		return list == null ? new ArrayList<CalendarEventVO>() : list;
	}
	
	private List<CalendarEventVO> getGroupedCategoryEventList(List<CalendarEventVO> list){
		List<CalendarEventVO> grouped = new ArrayList<CalendarEventVO>();
		// LinkedHashMap keeps terms in first-seen order. Events in terms A, B, A become [header A,
		// A1, A3, header B, B2].
		Map<String, List<CalendarEventVO>> map = new LinkedHashMap<String, List<CalendarEventVO>>();
		if(list == null || list.isEmpty()){
			return grouped;
		}
		for (CalendarEventVO item : list) {
			if(!map.containsKey(item.getTermCode())){
				map.put(item.getTermCode(), new ArrayList<CalendarEventVO>());
			}
			map.get(item.getTermCode()).add(item);
		}
		for(Map.Entry<String, List<CalendarEventVO>> item : map.entrySet()){
			CalendarEventVO termHeader = new CalendarEventVO();
			termHeader.setHeader(true);
			termHeader.setTermCode(item.getKey());
			grouped.add(termHeader);
			grouped.addAll(item.getValue());
		}
		return grouped;
	}
	
	/**
	 * 
	 * @param key Region of the JSON response.
	 * @return The last time this section was updated.
	 */
	public Date getLastUpdate(String key){
		checkIfKeyExists(key);
	    // checkIfKeyExists guarantees a value, so an unseen key returns the epoch, Date(0), rather
	    // than null.
	    return (Date) mEventList.get(key).get(LAST_UPDATE_KEY);
	}
	
	/**
	 * Sets the last update time of this section to now.
	 * 
	 * @param key Region of the JSON response.
	 */
	public void setLastUpdate(String key){
		checkIfKeyExists(key);
		mEventList.get(key).put(LAST_UPDATE_KEY, new Date());
	}
	
	
	/**
	 * 
	 * @param key Region of the JSON response.
	 * @param isRefresh True if this section was refreshed since last access.
	 */
	public void setLastRefresh(String key, Boolean isRefresh){
		checkIfKeyExists(key);
	    // Passing null here makes getLastRefresh throw when unboxing.
	    mEventList.get(key).put(IS_REFRESH_KEY, isRefresh);
	}
	
	/**
	 * 
	 * @param key Region of the JSON response.
	 * @return True if this section was refreshed since last access.
	 */
	public boolean getLastRefresh(String key){
		checkIfKeyExists(key);
		return (Boolean) mEventList.get(key).get(IS_REFRESH_KEY);		
	}
	
	/**
	 * Creates an entry for the key if it does not exist yet.
	 * @param key {@link String} The key to check
	 */
	private void checkIfKeyExists(String key){
		if (!mEventList.containsKey(key)) {			
			HashMap<String, Object> newItem = new HashMap<String, Object>(); 
			// The epoch stands for "never updated", and the false flag keeps getLastRefresh from
			// unboxing null.
			newItem.put(LAST_UPDATE_KEY, new Date(0));
			newItem.put(IS_REFRESH_KEY, false);
			mEventList.put(key, newItem);
		}
	}
}

/*
 * Process-wide singleton cache of schedule lists per string key, saved as a whole serialized
 * object in a private app file. Each key maps to a map of four entries: the list, its lastUpdate
 * date, an isRefresh flag and timeForNextRequest in milliseconds. checkIfKeyExists fills those
 * entries with defaults on first access, so the getters find every entry for any key. Changes stay
 * in memory until persistData writes them. getScheduleGroupedList turns a flat list into display
 * rows with header items inserted wherever a grouping getter's value changes.
 */
package com.melralor.unab.schedule.model;

import android.content.Context;
import android.util.Log;

import com.melralor.unab.app.Constants;
import com.melralor.unab.schedule.ScheduleConstants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ScheduleModel implements Serializable {
	
	private static final long serialVersionUID = 9145238612123206465L;

	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile ScheduleModel sScheduleModel=null;

    private static String TAG = ScheduleModel.class.getSimpleName();
    private static String FILENAME = "ScheduleModel.fwd";

    // Schedule List
    private HashMap<String,HashMap<String,Object>> scheduleList = new HashMap<>();

	
	/**
	 * Reading the file here means Constants.CONTEXT must be set before the first getInstance call.
	 */
	private ScheduleModel(){

        loadData();

	}

	// Singleton pattern
	public static ScheduleModel getInstance() {

		if (sScheduleModel == null) {
			synchronized (ScheduleModel.class) {
				if (sScheduleModel == null) {
					sScheduleModel = new ScheduleModel();
				}
			}
		}
		
		return sScheduleModel;
		
	}

    private void loadData()
    {
        try (FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME)) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            // The deserialized object sits in the static field only briefly: getInstance then
            // assigns the instance under construction, which has copied the loaded map on the next
            // line. On first run, with no file, the map stays empty.
            sScheduleModel = (ScheduleModel) ois.readObject();

            ois.close();
            fis.close();

            // Se coloca en la estructura la lista que se recupera del archivo
            scheduleList = sScheduleModel.scheduleList;

        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }

    }

    public void persistData()
    {
        ObjectOutputStream oos = null;

        try (FileOutputStream fout = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE)) {

            try {
                oos = new ObjectOutputStream(fout);
                // Writes the whole singleton, so every key is saved together.
                oos.writeObject(sScheduleModel);
                oos.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }

        } catch (IOException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }

    }

    public void removeModel()
    {

        FileOutputStream fout = null;
        ObjectOutputStream oos = null;

        try {

            fout = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fout);
            // Leaves only a stream header in the file; a later load finds no object, the read
            // fails and is logged, and the map starts empty.
            oos.reset();// Vacia el archivo
            oos.close();
            scheduleList.clear(); // Elimina los registros de la instancia

        } catch (Exception e) {

            Log.e(TAG, "Error trying delete file ");

        }

    }

    public void setScheduleList(String key, List<ScheduleVO> list, long timeForRefresh)
    {
        HashMap<String, Object> item = new HashMap<>();
        // A null list is stored as null; getSizeList and getScheduleList turn it into 0 and an
        // empty list.
        if ( list == null ) {
            item.put("scheduleList", null);
        }else{
            item.put("scheduleList", list);
        }
        item.put("lastUpdate", new Date());
        item.put("isRefresh", false);
        item.put("timeForNextRequest", timeForRefresh);
        scheduleList.put(key, item);
    }

    public int  getSizeList( String key ) {
        checkIfKeyExists(key);
        List<ScheduleVO> list = (List<ScheduleVO>)scheduleList.get(key).get("scheduleList");
        if (list != null) {
            return list.size();
        }else{
            return 0;
        }

    }

    public List<ScheduleVO> getScheduleList( String key )
    {
        checkIfKeyExists(key);
        List<ScheduleVO> list = (List<ScheduleVO>)scheduleList.get(key).get("scheduleList");
        if (list != null) {
            return list;
        }else{
            return  new ArrayList<>();
        }

    }

    // Invoca por reflexion el getter indicado y devuelve su resultado
    private String getMethodResult( ScheduleVO item, String methodName ) {
        Method myMethod = null;
        String result = null;
        try {
            myMethod = item.getClass().getMethod(methodName);
            try {
                result = (String) myMethod.invoke(item);
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Metodo que agrupa en una lista el horario de estudiante dependiente del nivel de anidamiento que se requiera
     * @param key
     * @param list
     * @return Lista anidada de horario de estudiante.
     */
    public List<ScheduleVO> getScheduleGroupedList( String key, List<ScheduleVO> list )
    {

        // With no list given, the cached list for the key is grouped instead; an empty list yields
        // an empty result.
        if ( list == null ) {
            list = getScheduleList(key);
        }

        List<ScheduleVO> groupedList = new ArrayList<>();

        if ( list.size() != 0 && !list.isEmpty()) {

            ArrayList<String> currentGroups = new ArrayList<>();

            int level = 0;

            // One header per grouping getter is opened from the first row, with levels 0, 1, ...;
            // the header's value is carried in its day field.
            for (String methodName : ScheduleConstants.METHOD_TO_GROUP) {
                String firstValue = getMethodResult(list.get(0), methodName);

                currentGroups.add(firstValue);

                ScheduleVO item = new ScheduleVO();
                item.setLevel(level);
                item.setDay(firstValue);

                groupedList.add(item);

                level++;
            }

            for (ScheduleVO sc : list) {

                for (int i = 0; i < ScheduleConstants.METHOD_TO_GROUP.length; i++) {

                    String value = getMethodResult(sc, ScheduleConstants.METHOD_TO_GROUP[i]);

                    // Example with two getters: rows (x,1),(x,2),(y,2) give headers x and 1, row,
                    // header 2, row, then headers y and 2, row. A change at level i reopens all
                    // deeper levels, and once they are updated, the later levels no longer differ
                    // for that row.
                    if ( !currentGroups.get(i).equals(value) ) {
                        for (int j = i; j < ScheduleConstants.METHOD_TO_GROUP.length; j++) {
                            ScheduleVO item = new ScheduleVO();
                            item.setLevel(j);
                            item.setDay(getMethodResult(sc, ScheduleConstants.METHOD_TO_GROUP[j]));

                            groupedList.add(item);

                            currentGroups.set(j, getMethodResult(sc, ScheduleConstants.METHOD_TO_GROUP[j]));
                        }
                    }
                }
                groupedList.add(sc);
            }
        }

        return groupedList;

    }

    public Date getLastUpdate( String key )
    {
        checkIfKeyExists(key);
        return (Date) scheduleList.get(key).get("lastUpdate");
    }

    public void  setLastUpdate( String key )
    {
        checkIfKeyExists(key);
        scheduleList.get(key).put("lastUpdate", new Date());
    }

    public void setLastUpdate( String key, Date lastUpdate )
    {
        checkIfKeyExists(key);
        scheduleList.get(key).put("lastUpdate", lastUpdate);
    }

    public long getTimeForNextRequest(String key){
        checkIfKeyExists(key);
        return (long) scheduleList.get(key).get("timeForNextRequest");
    }

    private void checkIfKeyExists(String key){
        if(!scheduleList.containsKey(key)){
            HashMap<String,Object> item = new HashMap<>();
            // The epoch date makes any key's data look stale at once; 86400000 ms is one day.
            item.put("lastUpdate", new Date(0));
            item.put("scheduleList",null);
            item.put("isRefresh", false);
            item.put("timeForNextRequest", 86400000L);
            scheduleList.put(key, item);
        }
    }

    public void setLastRefresh(String key, Boolean lastRefresh){
        checkIfKeyExists(key);
        scheduleList.get(key).put("isRefresh", lastRefresh);
    }

    public boolean getLastRefresh( String key ) {
        checkIfKeyExists(key);
        // Unboxes the stored flag, so only Boolean values may be put under isRefresh.
        return (boolean) scheduleList.get(key).get("isRefresh");
    }

}

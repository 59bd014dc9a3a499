/*
 * Keeps an in-memory cache of appointment lists per key and saves it with Java serialization to an
 * app-private file. Each entry holds the list, its lastUpdate time and an isRefresh in-flight
 * flag. getInstance creates the single instance on first use, and its constructor reloads the file
 * through Constants.CONTEXT, so that context must be set before the first call. Accessors first
 * add a default entry for an unknown key. Changes stay in memory until persistData rewrites the
 * file.
 */
package com.melralor.unab.appointmentciade.model;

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

public class AppoinmentCiadeModel implements Serializable {

    /**
     * Must match the value in the stored file. A mismatch makes readObject throw
     * InvalidClassException, which loadData logs before starting with an empty cache.
     */
    private static final long serialVersionUID = -7707049959082126447L;
    private static String TAG = AppoinmentCiadeModel.class.getSimpleName();
    private static String FILENAME = "AppoinmentCiadeModel.fwd";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile AppoinmentCiadeModel sAppoinmentCiadeModel;
    //lastUpdate, lista horarios, isRefresh
    private HashMap<String, HashMap<String, Object>> appoinmentCiadeList;

    private AppoinmentCiadeModel() {
        super();
        appoinmentCiadeList = new HashMap<>();
        loadData();
    }

    public static AppoinmentCiadeModel getInstance() {
        if (sAppoinmentCiadeModel == null) {
            synchronized (AppoinmentCiadeModel.class) {
                if (sAppoinmentCiadeModel == null) {
                    sAppoinmentCiadeModel = new AppoinmentCiadeModel();
                }
            }
        }
        return sAppoinmentCiadeModel;
    }

    /**
     * On first run the file does not exist, so FileNotFoundException, an IOException, leaves the
     * empty map from the constructor in place. On success, the static field briefly points at the
     * deserialized copy and its map is adopted. getInstance then stores the instance under
     * construction, which now holds the loaded map.
     */
    private void loadData() {
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(fis);
                sAppoinmentCiadeModel = (AppoinmentCiadeModel) ois.readObject();
            } finally {
                if (ois != null) {
                    ois.close();
                }
                fis.close();
            }
            appoinmentCiadeList = sAppoinmentCiadeModel.appoinmentCiadeList;
        } catch (IOException e) {
            Log.e(TAG,"Error while reading the file " );
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG,"Error while deserializing");
            e.printStackTrace();
        }
    }

    public void persistData(){
        try {
            FileOutputStream fos;
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                // Writes whatever instance the static field holds, replacing the previous file.
                // Errors are only logged, never thrown.
                oos.writeObject(sAppoinmentCiadeModel);
                oos.close();
            } catch (IOException e) {
                Log.e(TAG,"Error while writing the file " );
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (FileNotFoundException e) {
            Log.e(TAG,"Error while writing the file " );
            e.printStackTrace();
        }
    }

    public void removeModel(){
        try{
            FileOutputStream fos;
            // MODE_PRIVATE truncates the file and the new stream writes only a header. The next
            // loadData finds no object, logs an exception and starts empty. Any exception here is
            // swallowed.
            fos = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.reset();
            appoinmentCiadeList.clear();
            oos.close();
        }catch (Exception e){
            Log.e(TAG,"Error trying delete file ");
        }
    }

    /**
     * Replaces the entry rather than merging into it: lastUpdate becomes now and isRefresh becomes
     * false. A null list is stored as null.
     */
    public void setAppoinmentCiadeList(String key, List<AppoinmentCiadeVO> appoinmentCiadeVOs) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("appoinmentCiadeList",null); //default
        if (appoinmentCiadeVOs != null) {
            values.put("appoinmentCiadeList",appoinmentCiadeVOs);
        }
        values.put("lastUpdate", new java.util.Date());
        values.put("isRefresh", false);
        appoinmentCiadeList.put(key, values);
    }

    public List<AppoinmentCiadeVO> getAppoinmentCiadeList(String key) {
        checkIfKeyExists(key);
        List<AppoinmentCiadeVO> appoinmentCiadeVOs = (List<AppoinmentCiadeVO>) appoinmentCiadeList.get(key).get("appoinmentCiadeList");
        // A stored null comes back as a new empty list, so this method never returns null.
        if (appoinmentCiadeVOs == null) {
            return new ArrayList<>();
        }
        return appoinmentCiadeVOs;
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        // For a key that was never stored, this returns Date(0), the epoch, set by
        // checkIfKeyExists.
        return (Date) appoinmentCiadeList.get(key).get("lastUpdate");
    }

    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        appoinmentCiadeList.get(key).put("lastUpdate", new java.util.Date());
    }

    /**
     * value must not be null, because getLastRefresh unboxes it with a primitive cast.
     */
    public void setLastRefresh(String key, Boolean value) {
        checkIfKeyExists(key);
        appoinmentCiadeList.get(key).put("isRefresh", value);
    }

    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (boolean) appoinmentCiadeList.get(key).get("isRefresh");
    }

    /**
     * Every accessor calls this first, so a read never meets a missing entry. The defaults are
     * epoch time, no list and not refreshing.
     */
    private void checkIfKeyExists(String key){
        if (!appoinmentCiadeList.containsKey(key)) {
            HashMap<String, Object> initialValues = new HashMap<>();
            initialValues.put("lastUpdate", new Date(0));
            initialValues.put("appoinmentCiadeList", null);
            initialValues.put("isRefresh", false);
            appoinmentCiadeList.put(key, initialValues);
        }

    }

}

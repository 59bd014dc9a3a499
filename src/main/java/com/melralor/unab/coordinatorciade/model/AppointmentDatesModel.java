/*
 * Keeps one instance per process that caches, per key, a week of appointment slots, the week's
 * header data, the time they were stored and a refresh flag. getInstance builds it once. The
 * constructor starts an empty map, and loadData swaps in the map of the object saved in the
 * app-private file when reading succeeds. Setters and getters change only the map in memory.
 * persistData serializes the whole instance back to the file, and removeModel empties both. Each
 * getter first calls checkIfKeyExists, so asking about an unknown key adds a default record.
 */
package com.melralor.unab.coordinatorciade.model;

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

/**
 * Process-wide cache of a coordinator's week of appointment slots, saved as one serialized object
 * in an app-private file. Each key maps to "appointmentDatesList" (a list or null), "fragmentData"
 * (the week's headers and links, or null), "lastUpdate" (a Date) and "isRefresh" (a Boolean).
 */
public class AppointmentDatesModel implements Serializable{

    /**
     * Files written by earlier runs deserialize only while this value is unchanged. If it changes,
     * readObject throws InvalidClassException, loadData logs it as an IOException, and the cache
     * starts empty.
     */
    private static final long serialVersionUID = 3518872604917735546L;
    private static String TAG = AppointmentDatesModel.class.getSimpleName();
    private static String FILENAME = "AppointmentDatesModel.fwd";

    private static volatile AppointmentDatesModel sAppointmentDatesModel;

    /**
     * This is the only non-static field, so it is all that persistData writes and loadData takes
     * back. TAG, FILENAME and the singleton reference are not serialized.
     */
    private HashMap<String, HashMap<String, Object>> appointmentDatesList;


    private AppointmentDatesModel() {
        this.appointmentDatesList = new HashMap<>();
        loadData();
    }

    public static AppointmentDatesModel getInstance() {
        if (sAppointmentDatesModel == null) {
            synchronized (AppointmentDatesModel.class) {
                if (sAppointmentDatesModel == null) {
                    sAppointmentDatesModel = new AppointmentDatesModel();
                }
            }
        }
        return sAppointmentDatesModel;
    }

    private void loadData() {
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream;
        try {
            fileInputStream = Constants.CONTEXT.openFileInput(FILENAME);
            objectInputStream = new ObjectInputStream(fileInputStream);
            // readObject does not run this private constructor, so loading does not recurse. The
            // static field holds the deserialized copy only until getInstance assigns it the
            // instance being built, and by then that instance has taken the copy's map at the next
            // step.
            sAppointmentDatesModel = (AppointmentDatesModel) objectInputStream.readObject();
            objectInputStream.close();
            fileInputStream.close();
            appointmentDatesList = sAppointmentDatesModel.appointmentDatesList;
        } catch (IOException ex) {
            Log.e(TAG, "Error while reading the file ");
            ex.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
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
        FileOutputStream fileOutputStream;
        ObjectOutputStream objectOutputStream;
        try {
            fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                objectOutputStream = new ObjectOutputStream(fileOutputStream);
                // Writes the singleton, which is this instance when it came from getInstance.
                // Every stored list, header map and their contents must be serializable; otherwise
                // NotSerializableException, an IOException, is logged here.
                objectOutputStream.writeObject(sAppointmentDatesModel);
                objectOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fileOutputStream.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    public void removeModel() {
        FileOutputStream fileOutputStream;
        ObjectOutputStream objectOutputStream;
        try {
            // Opening with MODE_PRIVATE truncates the saved file before the map is cleared. If
            // opening throws, the catch runs first and the slots stay in memory.
            fileOutputStream = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            // The file is left with only a stream header and a reset marker and no object. A later
            // loadData therefore gets an IOException and starts empty.
            objectOutputStream.reset();
            appointmentDatesList.clear();
            objectOutputStream.close();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces any entry for the key with the week's slots and its header data (actual_month_header,
     * actual_week_header, next_week, previous_week), stamps the current time, and resets isRefresh
     * to false. A null list is read back as an empty list.
     */
    public void setAppointmentDatesList(String key, List<AppointmentDatesVO> appointmentDatesVOList, HashMap<String, Object> fragmentData) {
        HashMap<String, Object> temp = new HashMap<>();
        temp.put("appointmentDatesList", null);
        if(appointmentDatesVOList != null) temp.put("appointmentDatesList", appointmentDatesVOList);
        temp.put("fragmentData", fragmentData);
        temp.put("lastUpdate", new Date());
        temp.put("isRefresh", false);
        this.appointmentDatesList.put(key, temp);
    }

    public List<AppointmentDatesVO> getAppointmentDatesList(String key) {
        checkIfKeyExists(key);
        // Returns the cached list itself, so changes the caller makes to it change the cache. The
        // empty list returned for null is new on each call and is not stored.
        List<AppointmentDatesVO> list = (List<AppointmentDatesVO>) appointmentDatesList.get(key).get("appointmentDatesList");
        if (list != null) {
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * The header data stored with the key's week, or null while no week was loaded for it.
     */
    public HashMap<String, Object> getAppointmentDatesFragmetData(String key) {
        checkIfKeyExists(key);
        return (HashMap<String, Object>) appointmentDatesList.get(key).get("fragmentData");
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) appointmentDatesList.get(key).get("lastUpdate");
    }

    public void setLastRefresh(String key, Boolean isRefresh){
        checkIfKeyExists(key);
        appointmentDatesList.get(key).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String key){
        checkIfKeyExists(key);
        // Unboxes the stored Boolean, so a null passed earlier to setLastRefresh makes this throw
        // NullPointerException.
        return (boolean) appointmentDatesList.get(key).get("isRefresh");
    }

    private void checkIfKeyExists(String key) {
        if (!appointmentDatesList.containsKey(key)) {
            HashMap<String, Object> temp = new HashMap<>();
            // Date(0), the epoch, is older than any time stamped by setAppointmentDatesList.
            // Because the default record is stored, an unknown key that was only looked up is also
            // saved by the next persistData.
            temp.put("lastUpdate", new Date(0));
            temp.put("appointmentDatesList", null);
            temp.put("fragmentData", null);
            temp.put("isRefresh", false);
            this.appointmentDatesList.put(key, temp);
        }
    }
}

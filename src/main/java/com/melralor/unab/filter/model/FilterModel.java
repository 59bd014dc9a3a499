/*
 * A process-wide singleton that keeps, per key, a named list of Filter objects with refresh
 * metadata, plus a map of saved filter strings, and stores both in a private app file using Java
 * serialization. getInstance builds it lazily; the constructor reads the file and adopts the maps
 * of the deserialized copy, after which getInstance stores the new instance as the singleton. Each
 * filterList entry maps the caller's list name to the list, plus "lastUpdate", "isRefresh" and,
 * when set through setFilterList, "secondsToRefresh". persistData writes the singleton back to
 * disk, and removeModel empties both the file and memory.
 */
package com.melralor.unab.filter.model;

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

public class FilterModel implements Serializable{
    private static final long serialVersionUID = -4047221829581088072L;
    private static String TAG = FilterModel.class.getSimpleName();
    private static String FILENAME = "FilterModel.fwd";
    /**
     * Volatile so that the double-checked lock in getInstance never lets another thread see a
     * half-built instance.
     */
    private static volatile FilterModel sFilterModel;


    /**
     * Outer key to entry map; one entry holds the list under its name alongside the metadata keys,
     * so a list name equal to a metadata key would overwrite it.
     */
    private HashMap<String,HashMap<String,Object>> filterList;
    /**
     * Raw strings stored by setFiler; getFilter strips their last character when reading.
     */
    private HashMap<String,String> savedFilters;


    /**
     * Both maps start empty so that a missing or unreadable file leaves a usable, empty model.
     */
    private FilterModel(){
        filterList = new HashMap<>();
        savedFilters = new HashMap<>();
        loadData();

    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check stops two threads that both passed the first from each building one.
     */
    public static FilterModel getInstance(){

        if (sFilterModel == null) {
            synchronized (FilterModel.class) {
                if (sFilterModel == null) {
                    sFilterModel = new FilterModel();
                }
            }
        }
        return sFilterModel;
    }


    /**
     * Constants.CONTEXT must be set before the first getInstance call. Any IOException, including
     * the missing file on first run, or a ClassNotFoundException is only logged, and the empty
     * maps from the constructor stay.
     */
    private  void loadData() {
        try {

            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream is = new ObjectInputStream(fis);
                // This briefly points the singleton at the deserialized copy; getInstance
                // overwrites it with this instance once the constructor returns.
                sFilterModel = (FilterModel) is.readObject();
                is.close();
            } finally {
                fis.close();
            }

            // Takes over the loaded maps by reference, so this instance and the deserialized copy
            // share them.
            this.filterList = sFilterModel.filterList;
            this.savedFilters = sFilterModel.savedFilters;

        } catch (IOException e) {
            Log.e(TAG,"Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG,"Error while deserializing");
            e.printStackTrace();
        }
    }

    /**
     * MODE_PRIVATE replaces any earlier file contents. Write and open failures are only logged, so
     * callers get no signal that nothing was saved.
     */
    public void persistData() {
        FileOutputStream fos;
        try {
            fos = Constants.CONTEXT.openFileOutput(
                    FILENAME,
                    Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(sFilterModel);
                os.close();
            } catch (IOException e) {
                Log.e(TAG,"Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG,"Error while writing the file ");
            e.printStackTrace();
        }
    }

    /**
     * Opening in MODE_PRIVATE truncates the file, and the new stream writes only a header, so the
     * next loadData gets an end-of-stream IOException and starts empty.
     */
    public void removeModel(){
        FileOutputStream fos = null;
        try {
            fos = Constants.CONTEXT.openFileOutput(FILENAME,
                    Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.reset();
            // The clears run only after the file opened; if opening fails, the in-memory data is
            // kept.
            this.filterList.clear();
            this.savedFilters.clear();
            os.close();
        }catch (Exception e){
            Log.e(TAG,"Error trying delete file ");
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Replaces the whole entry for key, so any list stored there under another name is dropped. It
     * stamps lastUpdate with now and resets isRefresh to false.
     */
    public void setFilterList(String key, String name, List<Filter> filterList,String secondsToRefresh){
        HashMap<String, Object> list = new HashMap<>();
        list.put(name,filterList);
        list.put("lastUpdate",new Date());
        list.put("isRefresh",false);
        list.put("secondsToRefresh",secondsToRefresh);
        this.filterList.put(key,list);
    }

    public List<Filter> getFilterList(String key, String name){
        // Creates a placeholder only for an unknown key; a known key with a different name yields
        // null here, and a fresh empty list is returned without being stored.
        checkIfKeyExists(key,name);
        List<Filter> list = (List<Filter>) filterList.get(key).get(name);
        if (list != null) {
            return list;
        }else{
            return new ArrayList<>();
        }
    }

    /**
     * Returns milliseconds: a stored "30" gives 30 * 1000 = 30000. An unknown key, an entry
     * without "secondsToRefresh" such as a placeholder from checkIfKeyExists, or text that does
     * not parse all fall back to Constants.DEFAULT_SECONDS_TO_REFRESH_LIST.
     */
    public long getSecondsToRefresh(String key){
       long milliseconds;
        try{
            String s = filterList.get(key).get("secondsToRefresh").toString();
            milliseconds =  Long.parseLong(s) * 1000;
        }catch (Exception e){
            milliseconds = Constants.DEFAULT_SECONDS_TO_REFRESH_LIST;
        }

        return  milliseconds;
    }

    /**
     * The first filter whose id matches decides the result; no match, or no list under that name,
     * gives false.
     */
    public boolean filterIsSelected(String key, String name,String id){
        checkIfKeyExists(key,name);
        List<Filter> list = (List<Filter>) filterList.get(key).get(name);
        if(list!= null) {
            for (Filter filter : list) {
                if (filter.getId().equals(id)) {
                    return filter.isSelected();
                }
            }
        }
        return false;
    }

    public void setFiler(String key, String value){
        this.savedFilters.put(key,value);
    }

    /**
     * Drops the last character of the stored value, so "a,b," becomes "a,b"; an empty string is
     * returned as is, and an unknown key gives null.
     */
    public String getFilter(String key){
        String filter = this.savedFilters.get(key);
        if(filter != null){
            if(filter.length() > 0){
                filter = filter.substring(0,filter.length()-1);
            }
        }
        return filter;
    }

    public Date getLastUpdate(String key, String name){
        // For an unknown key the placeholder carries Date(0), so a caller comparing against now
        // sees the list as out of date.
        this.checkIfKeyExists(key,name);
        return (Date) filterList.get(key).get("lastUpdate");
    }

    /**
     * Key must already have an entry, from setFilterList or from a getter that called
     * checkIfKeyExists.
     */
    public void setIsRefresh(String key, Boolean isRefresh){
        filterList.get(key).put("isRefresh",isRefresh);
    }

    /**
     * A key with no entry yet reads false. Entries from setFilterList and checkIfKeyExists always
     * hold "isRefresh".
     */
    public boolean getIsRefresh(String key){
        return filterList.containsKey(key) && (boolean)filterList.get(key).get("isRefresh");
    }

    /**
     * Adds nothing to an entry that already exists, even when name is new; placeholders carry no
     * "secondsToRefresh".
     */
    private void checkIfKeyExists(String key,String name){
        if(!filterList.containsKey(key)){
            HashMap<String, Object> list = new HashMap<>();
            list.put("lastUpdate",new Date(0));
            list.put(name,new ArrayList<>());
            list.put("isRefresh",false);
            this.filterList.put(key,list);
        }
    }
}

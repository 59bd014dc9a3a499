/*
 * Keeps one in-memory cache of program summaries for the whole process, keyed by username, and
 * saves the whole object to a private app file with Java serialization. getInstance creates the
 * instance on first use, and its constructor reads back whatever the file holds. Each user's entry
 * is a map with fixed keys: info, lastUpdate, isRefresh, the two display flags and three labels.
 * The getters and the refresh and update setters call checkIfKeyExists first, so reading an
 * unknown user adds a default entry instead of failing. Changes stay in memory until persistData
 * writes them to the file.
 */
package com.melralor.unab.programsummary.model;

import com.melralor.unab.app.Constants;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class ProgramSummaryModel implements Serializable {

    private static final long serialVersionUID = -6537372145602247960L;
    /**
     * The single instance; loadData also assigns it while deserializing.
     */
    private static ProgramSummaryModel sProgramSummaryListModel = null;
    private static String FILENAME = "ProgramSummaryList.fwd";
    /**
     * Maps each username to its entry map; this whole map is what the file holds.
     */
    private HashMap<String, HashMap<String, Object>> ProgramSummaryList;

    private ProgramSummaryModel() {
        loadData();
    }

    public static ProgramSummaryModel getInstance() {

        if(sProgramSummaryListModel == null) {
            synchronized (ProgramSummaryModel.class) {
                if (sProgramSummaryListModel == null) {
                    sProgramSummaryListModel = new ProgramSummaryModel();
                }
            }
        }
        return sProgramSummaryListModel;

    }


    private void loadData() {
        // Starts empty, so a missing, empty or unreadable file leaves an empty cache.
        ProgramSummaryList = new HashMap<>();

        FileInputStream fis = null;
        try {

            fis = Constants.CONTEXT.openFileInput(FILENAME);
            ObjectInputStream is = new ObjectInputStream(fis);
            // Assigns the deserialized copy to the static field for a moment; back in getInstance,
            // that field is then overwritten with the new instance, which keeps the copy's map
            // through the next assignment.
            sProgramSummaryListModel = (ProgramSummaryModel) is.readObject();
            is.close();
            fis.close();
            ProgramSummaryList = sProgramSummaryListModel.ProgramSummaryList;

        } catch (IOException|ClassNotFoundException ex) {
            // On first run the file does not exist yet, so this logs a FileNotFoundException and
            // the empty map stays.
            ex.printStackTrace();
        } finally {
            // Closes the stream when reading failed before the explicit close above.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }

    }

    public void persistData() {
        FileOutputStream outputStream;

        try {
            // MODE_PRIVATE replaces the old file contents with the new ones.
            outputStream = Constants.CONTEXT.openFileOutput(FILENAME, android.content.Context.MODE_PRIVATE);

            try {
                ObjectOutputStream os = new ObjectOutputStream(outputStream);
                // Writes the static instance, which is the object getInstance hands out, so it
                // includes every entry in its map.
                os.writeObject(sProgramSummaryListModel);
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears the saved cache by rewriting the file with only a stream header; a later loadData
     * then fails with an EOFException on readObject and starts with an empty map.
     */
    public void removeModel(){
        try {
            FileOutputStream fos = Constants.CONTEXT.openFileOutput(FILENAME, android.content.Context.MODE_PRIVATE);
            ObjectOutputStream oos = null;
            oos = new ObjectOutputStream(fos);
            oos.reset();
            oos.close();
            ProgramSummaryList.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Replaces any existing entry for the user, stamps it with the current time and clears its
     * refresh flag. params needs at least three values, in the order PPA label, PGA label,
     * averages label, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public void setProgramSummaryList(String username, ProgramSummaryVO summaryInfo, boolean displayPPA, boolean displayPGA, String... params) {

        HashMap<String,Object> map = new HashMap<>();
        map.put("info", summaryInfo);
        map.put("lastUpdate",new Date());
        map.put("isRefresh", false);
        map.put("displayPPA", displayPPA);
        map.put("displayPGA", displayPGA);
        map.put("ppaToDisplay", params[0]);
        map.put("pgaToDisplay", params[1]);
        map.put("averageToDisplay", params[2]);

        ProgramSummaryList.put(username,map);
    }

    public boolean displayPPA(String username){
        checkIfKeyExists(username);
        // The stored Boolean is unboxed; a default entry holds false.
        return (boolean) ProgramSummaryList.get(username).get("displayPPA");
    }

    public boolean displayPGA(String username){
        checkIfKeyExists(username);
        return (boolean) ProgramSummaryList.get(username).get("displayPGA");
    }

    public String getPpaToDisplay(String username){
        checkIfKeyExists(username);
        return (String) ProgramSummaryList.get(username).get("ppaToDisplay");
    }

    public String getPgaToDisplay(String username){
        checkIfKeyExists(username);
        return (String) ProgramSummaryList.get(username).get("pgaToDisplay");
    }

    public String getAverageToDisplay(String username){
        checkIfKeyExists(username);
        return (String) ProgramSummaryList.get(username).get("averageToDisplay");
    }


    public ProgramSummaryVO getProgramSummaryInfo(String username) {
        checkIfKeyExists(username);
        // Returns null for a user with only a default entry, since that entry stores info as null.
        return (ProgramSummaryVO) ProgramSummaryList.get(username).get("info");
    }

    public Date getLastUpdate(String username) {
        checkIfKeyExists(username);
        // A default entry returns new Date(0), the epoch, so its data looks as old as possible.
        return (Date) ProgramSummaryList.get(username).get("lastUpdate");
    }

    public void setLastUpdate(String username) {
        checkIfKeyExists(username);
        ProgramSummaryList.get(username).put("lastUpdate", new Date());
    }

    public void setLastRefresh(String username, Boolean isRefresh) {
        checkIfKeyExists(username);
        ProgramSummaryList.get(username).put("isRefresh", isRefresh);
    }

    public boolean getLastRefresh(String username) {
        checkIfKeyExists(username);
        return (boolean) ProgramSummaryList.get(username).get("isRefresh");
    }

    /**
     * Creates a full default entry so every getter finds its key and the boolean casts never unbox
     * a null.
     */
    private void checkIfKeyExists(String username){
        if(!ProgramSummaryList.containsKey(username)) {
            HashMap<String,Object> map = new HashMap<>();
            map.put("lastUpdate", new Date(Long.valueOf(0)));
            map.put("info", null);
            map.put("isRefresh", false);
            map.put("displayPPA", false);
            map.put("displayPGA", false);
            map.put("ppaToDisplay", "");
            map.put("pgaToDisplay", "");
            map.put("averageToDisplay", "");

            ProgramSummaryList.put(username, map);
        }
    }



}

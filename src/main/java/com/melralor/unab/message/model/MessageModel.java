/*
 * Keeps two in-memory caches, each mapping a caller-chosen key to an entry map that holds a list,
 * a lastUpdate Date and an isRefresh flag. One cache holds MessageVO lists and the other
 * MessageDetailVO lists. The constructor reads both maps from private app files through Java
 * serialization, persistData writes them back, and removeModel empties both the files and the
 * maps. Every getter and setter first creates a default entry for an unknown key, so a read never
 * finds a missing entry. getInstance hands out one shared instance built on first use, and
 * Constants.CONTEXT must be set before then because loading opens files through it.
 */
package com.melralor.unab.message.model;

import android.content.Context;
import android.util.Log;

import com.melralor.unab.app.Constants;
import com.melralor.unab.message.model.MessageVO;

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

public class MessageModel implements Serializable {

    private static final long serialVersionUID = -1952489156131482640L;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile MessageModel sMessageModel;
    private static String TAG = MessageModel.class.getSimpleName();
    private static String FILENAME = "MessageModel_Entrepreneur.fwd";
    private static String FILENAME_USER = "MessageModelByUser_Entrepreneur.fwd";

    /**
     * Entries hold the keys "messageList", "isRefresh" and "lastUpdate"; messageListByUser uses
     * "messageListByUser" in place of "messageList".
     */
    private HashMap<String, HashMap<String, Object>> messageList;
    private HashMap<String, HashMap<String, Object>> messageListByUser;
    private final String fileName;
    private final String fileNameUser;

    private MessageModel() {
        this(FILENAME, FILENAME_USER);
    }

    /**
     * A cache of its own, kept in the given files (the entrepreneur messages' subclass).
     */
    protected MessageModel(String fileName, String fileNameUser) {
        this.fileName = fileName;
        this.fileNameUser = fileNameUser;
        messageList = new HashMap<>();
        messageListByUser = new HashMap<>();

        // Replaces the empty maps above with the file contents when they can be read.
        loadData();
    }

    public static MessageModel getInstance() {
        if (sMessageModel == null) {
            synchronized (MessageModel.class) {
                if (sMessageModel == null) {
                    sMessageModel = new MessageModel();
                }
            }
        }
        return sMessageModel;
    }

    private void loadData() {
        // Starts from empty maps, so a read failure leaves an empty, usable cache.
        messageList = new HashMap<>();
        messageListByUser = new HashMap<>();

        FileInputStream fis = null;
        try {
            fis = Constants.CONTEXT.openFileInput(fileName);
            ObjectInputStream is = new ObjectInputStream(fis);
            messageList = (HashMap) is.readObject();
            is.close();
            fis.close();

            // Reached only if the first file was read. If the first read fails, both maps stay
            // empty; if only this one fails, messageList keeps what was loaded.
            fis = Constants.CONTEXT.openFileInput(fileNameUser);
            is = new ObjectInputStream(fis);
            messageListByUser = (HashMap) is.readObject();

            is.close();
            fis.close();
        } catch (IOException e) {
            // Also covers the first launch, when the files do not exist yet and openFileInput
            // throws FileNotFoundException.
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The setters change memory only, so changes survive a restart only after this runs. Every
     * stored list and its elements must be serializable for writeObject to succeed.
     */
    public void persistData() {
        FileOutputStream fos = null, fos_user = null;
        try {
            // Both files are opened, and so emptied, before either is written; a failure here
            // leaves the first file empty.
            fos = Constants.CONTEXT.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            fos_user = Constants.CONTEXT.openFileOutput(fileNameUser,
                    Context.MODE_PRIVATE);

            ObjectOutputStream os = null, os_user = null;
            try {
                os = new ObjectOutputStream(fos);
                os.writeObject(messageList);
                os.close();

                os_user = new ObjectOutputStream(fos_user);
                os_user.writeObject(messageListByUser);
                os_user.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
                if (fos_user != null) fos_user.close();
            } catch (IOException ignored) {
            }
        }
    }

    public void removeModel() {
        try {

            //Removemos por completo el list
            FileOutputStream fileOutputStream = Constants.CONTEXT.openFileOutput(fileName, Context.MODE_PRIVATE);
            // The file now holds only a stream header and no object. The next loadData therefore
            // reaches end of stream, an IOException, and falls back to an empty map.
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.reset();
            objectOutputStream.close();

            // Runs only after the file was rewritten; if opening or writing fails, the catch skips
            // this and memory keeps its entries.
            messageList.clear();

            //Removemos por completo el listByUser
            fileOutputStream = Constants.CONTEXT.openFileOutput(fileNameUser, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.reset();
            objectOutputStream.close();

            messageListByUser.clear();

        } catch (Exception e) {
            // The exception is logged without its stack trace, and nothing tells the caller
            // whether the files were emptied.
            Log.e(TAG, "Error trying delete file ");
        }

    }

    /**
     * Replaces the whole entry: it resets isRefresh to false and stamps lastUpdate with the
     * current time. A non-null list is stored by reference.
     */
    public void setMessageList(String key, List<MessageVO> list) {
        HashMap<String, Object> mapModel = new HashMap<>();
        mapModel.put("messageList", null);
        if (list != null)
            mapModel.put("messageList", list);
        mapModel.put("isRefresh", false);
        mapModel.put("lastUpdate", new Date());
        messageList.put(key, mapModel);
    }

    public void setMessageListByUser(String key, List<com.melralor.unab.message.model.MessageDetailVO> list) {
        checkIfKeyExistsByUser(key);

        HashMap<String, Object> mapModel = new HashMap<>();
        mapModel.put("messageListByUser", null);

        if (list != null)
            mapModel.put("messageListByUser", list);

        mapModel.put("isRefresh", false);
        mapModel.put("lastUpdate", new Date());
        messageListByUser.put(key, mapModel);
    }

    public List<MessageVO> getMessageList(String key) {
        checkIfKeyExists(key);
        // The stored list itself is returned, so changes to it alter the cache. For a null entry,
        // a new empty list is returned on each call and is not stored. For example,
        // setMessageList("k", null) followed by adding to getMessageList("k") leaves the cache
        // unchanged.
        List<MessageVO> list = (List) messageList.get(key).get("messageList");
        if (list != null)
            return list;
        else
            return new ArrayList<MessageVO>();
    }

    public List<com.melralor.unab.message.model.MessageDetailVO> getMessageListByUser(String key) {
        checkIfKeyExistsByUser(key);
        List<com.melralor.unab.message.model.MessageDetailVO> list = (List) messageListByUser.get(key).get("messageListByUser");
        // Same rules as getMessageList: the stored list itself, or a fresh empty list that is not
        // stored.
        if (list != null)
            return (List) messageListByUser.get(key).get("messageListByUser");
        else
            return new ArrayList<com.melralor.unab.message.model.MessageDetailVO>();
    }

    /**
     * For a key never set, this returns new Date(0), the epoch, which is earlier than any time
     * stamped by the setters.
     */
    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) messageList.get(key).get("lastUpdate");
    }

    public Date getLastUpdateByUser(String key) {
        checkIfKeyExistsByUser(key);
        return (Date) messageListByUser.get(key).get("lastUpdate");
    }

    /**
     * Updates only the timestamp; the list and the flag are left as they are.
     */
    public void setLastUpdate(String key) {
        checkIfKeyExists(key);
        messageList.get(key).put("lastUpdate", new Date());
    }

    public void setLastUpdateByUser(String key) {
        checkIfKeyExistsByUser(key);
        messageListByUser.get(key).put("lastUpdate", new Date());
    }

    /**
     * A new default entry has lastUpdate at the epoch, a null list and isRefresh false, so each
     * getter has a value to return.
     */
    private void checkIfKeyExists(String key) {
        if (!messageList.containsKey(key)) {
            HashMap<String, Object> mapModel = new HashMap<>();
            mapModel.put("lastUpdate", new Date(0));
            mapModel.put("messageList", null);
            mapModel.put("isRefresh", false);
            messageList.put(key, mapModel);
        }
    }

    private void checkIfKeyExistsByUser(String key) {
        if (!messageListByUser.containsKey(key)) {
            HashMap<String, Object> mapModel = new HashMap<>();
            mapModel.put("lastUpdate", new Date(0));
            mapModel.put("messageListByUser", null);
            mapModel.put("isRefresh", false);
            messageListByUser.put(key, mapModel);
        }
    }

    public void setLastRefresh(String key, Boolean value) {
        checkIfKeyExists(key);
        messageList.get(key).put("isRefresh", value);
    }

    /**
     * Unboxes the stored flag, which defaults to false. If null was passed to setLastRefresh, this
     * unboxing throws NullPointerException.
     */
    public boolean getLastRefresh(String key) {
        checkIfKeyExists(key);
        return (Boolean) messageList.get(key).get("isRefresh");
    }

    public void setLastRefreshByUser(String key, Boolean value) {
        checkIfKeyExistsByUser(key);
        messageListByUser.get(key).put("isRefresh", value);
    }

    /**
     * Same unboxing as getLastRefresh, applied to the per-user cache.
     */
    public boolean getLastRefreshByUser(String key) {
        checkIfKeyExistsByUser(key);
        return (Boolean) messageListByUser.get(key).get("isRefresh");
    }

}

package com.melralor.unab.office365.model;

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
 * Singleton cache of the Office 365 mail, stored to a private app file. Messages are kept per
 * list key (account key plus folder id, e.g. "dashStudent-AAMk..."), with the link to their next
 * page; folders under the account key plus "-FOLDER". Each entry is a map holding "emailList",
 * "folderList", "nextLink" and "lastUpdate".
 */
public class Office365Model implements Serializable {

    private static final long serialVersionUID = -1650738849124497826L;
    private static Office365Model office365Model = null;
    private static String TAG = Office365Model.class.getSimpleName();
    private static String FILENAME = "Office365Model.fwd";
    /**
     * Display names Graph gives the inbox (English and Spanish mailboxes).
     */
    private static final String[] INBOX_NAMES = {"Inbox", "Bandeja de entrada"};
    private HashMap<String, HashMap<String, Object>> office365List;
    /**
     * Keys with a request in flight; not stored, so a request cut short by the process ending
     * does not block the key afterwards.
     */
    private transient HashMap<String, Boolean> refreshList;

    private Office365Model() {
        this.office365List = new HashMap<>();
        loadData();
    }

    public static Office365Model getInstance() {
        if (office365Model == null) {
            synchronized (Office365Model.class) {
                if (office365Model == null) {
                    office365Model = new Office365Model();
                }
            }
        }
        return office365Model;
    }

    private void loadData() {
        try {
            FileInputStream fis = Constants.CONTEXT.openFileInput(FILENAME);
            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                // getInstance then replaces the static with this new object, so the saved map is
                // copied across below.
                office365Model = (Office365Model) ois.readObject();
                ois.close();
            } finally {
                fis.close();
            }
            office365List = office365Model.office365List;
        } catch (IOException e) {
            Log.e(TAG, "Error while reading the file ");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Error while deserializing");
            e.printStackTrace();
        }
    }

    public void persistData() {
        try {
            FileOutputStream fOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream out = new ObjectOutputStream(fOut);
                out.writeObject(office365Model);
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "Error while writing the file ");
                e.printStackTrace();
            } finally {
                try {
                    fOut.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while writing the file ");
            e.printStackTrace();
        }
    }

    public void removeModel() {
        try {
            // Opening in MODE_PRIVATE truncates the saved file. The in-memory maps are cleared as
            // well.
            FileOutputStream fOut = Constants.CONTEXT.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            ObjectOutputStream objectOutput = new ObjectOutputStream(fOut);
            objectOutput.reset();
            objectOutput.close();
            office365List.clear();
            getRefreshList().clear();
        } catch (Exception e) {
            Log.e(TAG, "Error trying delete file ");
        }
    }

    /**
     * Replaces the messages of a list with a first page, and the link to the next one (null when
     * there is none).
     */
    public void setEmailList(String key, List<EmailVO> list, String nextLink) {
        checkIfKeyExists(key);
        office365List.get(key).put("emailList", new ArrayList<>(list));
        office365List.get(key).put("nextLink", nextLink);
        office365List.get(key).put("lastUpdate", new Date());
    }

    /**
     * Appends a further page to a list.
     */
    public void addEmailList(String key, List<EmailVO> list, String nextLink) {
        List<EmailVO> emails = getStoredEmailList(key);
        emails.addAll(list);
        office365List.get(key).put("emailList", emails);
        office365List.get(key).put("nextLink", nextLink);
    }

    /**
     * A copy of the list: the screens' adapters clear and refill what they are given, which must
     * not empty the cache. The messages themselves are shared, so a change of one shows in both.
     */
    public List<EmailVO> getEmailList(String key) {
        return new ArrayList<>(getStoredEmailList(key));
    }

    /**
     * The message of a list with that id, or null.
     */
    public EmailVO getEmail(String key, String id) {
        for (EmailVO email : getStoredEmailList(key)) {
            if (email.getId().equals(id)) {
                return email;
            }
        }
        return null;
    }

    public void deleteEmail(String key, String id) {
        List<EmailVO> emails = getStoredEmailList(key);
        for (int i = 0; i < emails.size(); i++) {
            if (emails.get(i).getId().equals(id)) {
                emails.remove(i);
                break;
            }
        }
        office365List.get(key).put("emailList", emails);
    }

    public Object getNextLink(String key) {
        checkIfKeyExists(key);
        return office365List.get(key).get("nextLink");
    }

    public void setFolderList(String key, List<FolderVO> list) {
        checkIfKeyExists(key);
        office365List.get(key).put("folderList", new ArrayList<>(list));
        office365List.get(key).put("lastUpdate", new Date());
    }

    /**
     * A copy of the folders, for the same reason as getEmailList.
     */
    public List<FolderVO> getFolderList(String key) {
        checkIfKeyExists(key);
        List<FolderVO> list = (List<FolderVO>) office365List.get(key).get("folderList");
        return list == null ? new ArrayList<FolderVO>() : new ArrayList<>(list);
    }

    /**
     * Position of the inbox among the folders of key; 0 when it is not found.
     */
    public int getInboxPosition(String key) {
        List<FolderVO> folders = getFolderList(key);
        for (int i = 0; i < folders.size(); i++) {
            for (String name : INBOX_NAMES) {
                if (name.equalsIgnoreCase(folders.get(i).getDisplayName())) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Counts a message of the folder as read (one unread less) or unread (one more).
     */
    public void markUnreadInFolder(String key, String folderId, boolean isRead) {
        checkIfKeyExists(key);
        List<FolderVO> folders = (List<FolderVO>) office365List.get(key).get("folderList");
        if (folders == null) {
            return;
        }
        for (FolderVO folder : folders) {
            if (folder.getId().equals(folderId)) {
                int unread = folder.getUnreadItemCount() + (isRead ? -1 : 1);
                folder.setUnreadItemCount(Math.max(unread, 0));
            }
        }
    }

    public Date getLastUpdate(String key) {
        checkIfKeyExists(key);
        return (Date) office365List.get(key).get("lastUpdate");
    }

    public boolean isRefresh(String key) {
        Boolean refresh = getRefreshList().get(key);
        return refresh != null && refresh;
    }

    public void setRefresh(String key, boolean refresh) {
        getRefreshList().put(key, refresh);
    }

    private HashMap<String, Boolean> getRefreshList() {
        if (refreshList == null) {
            refreshList = new HashMap<>();
        }
        return refreshList;
    }

    private List<EmailVO> getStoredEmailList(String key) {
        checkIfKeyExists(key);
        List<EmailVO> list = (List<EmailVO>) office365List.get(key).get("emailList");
        return list == null ? new ArrayList<EmailVO>() : list;
    }

    /**
     * Creates a default entry, with epoch-0 lastUpdate and no lists, so the getters never meet a
     * missing key.
     */
    private void checkIfKeyExists(String key) {
        if (!office365List.containsKey(key)) {
            HashMap<String, Object> hm = new HashMap<>();
            hm.put("lastUpdate", new Date(0));
            hm.put("emailList", null);
            hm.put("folderList", null);
            hm.put("nextLink", null);
            office365List.put(key, hm);
        }
    }
}

/*
 * One mail folder entry, held in the serialized mail cache and shown by the folder spinner. id
 * matches a message's parentFolderId.
 */
package com.melralor.unab.office365.model;

import java.io.Serializable;

/**
 * A mail folder of the signed-in user, as Graph lists it under /me/mailFolders.
 */
public class FolderVO implements Serializable {

    private static final long serialVersionUID = 2448716023985510367L;
    private String id;
    private String displayName;
    /**
     * FolderAdapter appends this in parentheses only when it is above zero.
     */
    private int unreadItemCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getUnreadItemCount() {
        return unreadItemCount;
    }

    public void setUnreadItemCount(int unreadItemCount) {
        this.unreadItemCount = unreadItemCount;
    }
}

/*
 * Plain serializable value for one notification row, filled field by field from the JSON store and
 * read by the list adapter and the nudge dialog. The raw status string is written but only exposed
 * through isUnread.
 */
package com.melralor.unab.notification.model;

import java.io.Serializable;

/**
 * One notification of the user, as NotificationCore keeps it: its category, what it refers to
 * (reference, subreference), its texts, its read status and its analytics tag (gTag). Passed
 * between screens (e.g. a nudge), so it is Serializable.
 */
public class NotificationVO implements Serializable {

    /**
     * Fixed, so a serialized instance can be read back by this class for as long as the value
     * stays the same.
     */
    private static final long serialVersionUID = -3471920573910284615L;

    private String id;
    private String categoryId;
    private String categoryName;
    private String title;
    private String description;
    private String date;
    /**
     * Only compared with the exact text unread; there is no getter for the raw value.
     */
    private String status;
    private String reference;
    private String subreference;
    /**
     * Copied from the notification's gTag field; the nudge dialog passes it on with the value it
     * builds.
     */
    private String gTag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * True only for the exact, case-sensitive value unread; null, an empty string from a missing
     * field, or read all give false.
     */
    public boolean isUnread() {
        return "unread".equals(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getSubreference() {
        return subreference;
    }

    public void setSubreference(String subreference) {
        this.subreference = subreference;
    }

    public String getgTag() {
        return gTag;
    }

    public void setgTag(String gTag) {
        this.gTag = gTag;
    }
}

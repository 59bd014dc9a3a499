/*
 * Mutable announcement record whose seven String fields are null until set. Setters take the value
 * unchanged, with no validation and no link between fields.
 */
package com.melralor.unab.announcement.model;

import java.io.Serializable;

/**
 * One announcement (discussion) of a course or of the dashboard list. The subreference is the discussion id that its notification refers to.
 */
public class AnnouncementVO implements Serializable {

    /**
     * Keeps serialized announcements readable; a different value makes Java serialization reject
     * streams written earlier.
     */
    private static final long serialVersionUID = 6120394857102938475L;
    private String title;
    private String date;
    private String code;
    private String description;
    /**
     * Kept beside description and never derived from it, so callers that change the HTML text must
     * set this plain version too, or the two will disagree.
     */
    private String descriptionNoHtml;
    /**
     * reference and subreference are independent; setting one leaves the other unchanged.
     */
    private String reference;
    private String subreference;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionNoHtml() {
        return descriptionNoHtml;
    }

    public void setDescriptionNoHtml(String descriptionNoHtml) {
        this.descriptionNoHtml = descriptionNoHtml;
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
}

/*
 * Mutable event record whose fields all start as the empty string, so a getter returns "" rather
 * than null until a setter is given null explicitly. Setters do no parsing or checking, so date
 * and time formats are whatever the caller supplies, and nothing in this class reads or validates
 * the categoryList text.
 */
package com.melralor.unab.agenda.model;

import java.io.Serializable;

/**
 * Serializable holder for one agenda event. Every field is kept as the String given to its setter.
 * timeStart/timeEnd are the times shown in the list; timestart/strTimeEnd are the full
 * "dd-MM-yyyy HH:mm:ss" values used for the calendar entry. categoryList is the JSON text of the
 * event's categories array.
 */
public class AgendaEventVO implements Serializable {

    /**
     * Changing this value breaks reading of any previously serialized instance of this class.
     */
    private static final long serialVersionUID = 3920174658203746519L;

    /**
     * The empty-string defaults let isEmpty() checks work on a fresh object. A setter passed null
     * still replaces the default with null, so readers should allow for null as well.
     */
    private String reference = "";
    private String title = "";
    private String url = "";
    private String dateStart = "";
    private String dateEnd = "";
    /**
     * category holds one value while categoryList holds the text of the whole array; setting one
     * does not update the other.
     */
    private String category = "";
    /**
     * The list times and the full calendar values are independent fields. setTimeStart does not
     * fill timestartFull and setTimeEnd does not fill strTimeEnd, so both pairs must be set.
     */
    private String timeStart = "";
    private String timeEnd = "";
    private String code = "";
    private String description = "";
    /**
     * Backs getTimestart and setTimestart, whose names drop the Full suffix, so renaming the field
     * or the accessors must keep that pair in step.
     */
    private String timestartFull = "";
    private String strTimeEnd = "";
    private String image = "";
    private String topic = "";
    private String place = "";
    private String oriented = "";
    private String categoryList = "";

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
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

    public String getTimestart() {
        return timestartFull;
    }

    public void setTimestart(String timestartFull) {
        this.timestartFull = timestartFull;
    }

    public String getStrTimeEnd() {
        return strTimeEnd;
    }

    public void setStrTimeEnd(String strTimeEnd) {
        this.strTimeEnd = strTimeEnd;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getOriented() {
        return oriented;
    }

    public void setOriented(String oriented) {
        this.oriented = oriented;
    }

    public String getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(String categoryList) {
        this.categoryList = categoryList;
    }
}

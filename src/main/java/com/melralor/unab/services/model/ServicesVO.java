package com.melralor.unab.services.model;

import java.io.Serializable;

/**
 * One item of a services list (e.g. an open day): title, date, place and description. Cached in ServicesModel and passed to the detail, so it is Serializable.
 */
public class ServicesVO implements Serializable {

    private static final long serialVersionUID = 8127364501928374652L;

    private String title;
    private String date;
    private String place;
    private String description;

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

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

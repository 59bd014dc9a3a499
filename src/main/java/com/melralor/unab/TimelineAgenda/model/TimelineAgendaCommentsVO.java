/*
 * Mutable holder of one comment's four text fields. Values go in through setters and come out
 * through getters with no checks or conversion. Each field is null until its setter runs, and date
 * stays a raw String that is never parsed into a date.
 */
package com.melralor.unab.TimelineAgenda.model;

import java.io.Serializable;

/**
 * One comment on a timeline agenda item: its author, text, date and the author's picture URL.
 */
public class TimelineAgendaCommentsVO implements Serializable {

    /**
     * Java serialization rejects a stream whose UID differs from this one, so changing it stops
     * earlier serialized comments from being read.
     */
    private static final long serialVersionUID = 4419502938862015312L;

    private String userName;
    private String comments;
    private String date;
    private String imageUrl;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

/*
 * Four plain Strings with no checks; each getter returns exactly what its setter last received,
 * and null if it was never set.
 */
package com.melralor.unab.jobportal.Model;

import java.io.Serializable;

/**
 * One comment on a job offer: who wrote it, the text, the date and the writer's picture.
 */
public class JobPortalCommentsVO implements Serializable {

    /**
     * Fixed so that serialized comments stay readable after edits to this class that leave the
     * fields unchanged.
     */
    private static final long serialVersionUID = 5817009541473380294L;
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

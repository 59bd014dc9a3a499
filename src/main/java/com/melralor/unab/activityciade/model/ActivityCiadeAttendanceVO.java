/*
 * Serializable record of one person's attendance for one activity, with plain getters and setters
 * and no checks. Instances sit inside the attendance model's lists and are saved with it.
 */
package com.melralor.unab.activityciade.model;

import java.io.Serializable;

public class ActivityCiadeAttendanceVO implements Serializable{

    /**
     * Kept fixed so saved attendance lists can still be deserialized after this class is rebuilt.
     */
    private static final long serialVersionUID = 3601437501003351736L;

    private String activityId;
    private String mail;
    /**
     * Read by the attendance model's getAttendanceCount; false until set.
     */
    private boolean attended;
    private String userId;
    private String name;
    private String userNC;
    private String image;
    private String userNCId;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public boolean isAttended() {
        return attended;
    }

    public void setAttended(boolean attended) {
        this.attended = attended;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserNC() {
        return userNC;
    }

    public void setUserNC(String userNC) {
        this.userNC = userNC;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUserNCId() {
        return userNCId;
    }

    public void setUserNCId(String userNCId) {
        this.userNCId = userNCId;
    }
}

/*
 * Plain serializable bean of nine String fields with no logic: setters store each value as given,
 * and any field never set stays null.
 */
package com.melralor.unab.coordinatorciade.model;

import java.io.Serializable;

/**
 * One CIADE coordinator of the coordinators list. It also travels to the message screens, which
 * write to the coordinator by userId and userNC.
 */
public class CoordinatorCiadeVO implements Serializable {

    /**
     * Lists of these objects are written inside CoordinatorCiadeModel's file, so this number must
     * stay fixed: a mismatch makes readObject throw, loadData catches it as an IOException, and
     * the cache starts empty.
     */
    private static final long serialVersionUID = 6719350264488013905L;
    private String coordinatorName;
    private String position;
    private String officeHours;
    private String imageURL;
    private String userId;
    private String userNC;
    private String roleName;
    private String type;
    /**
     * Unread count kept as text; nothing here parses it, so a caller doing arithmetic must convert
     * it and handle null.
     */
    private String msgUnread;

    public String getCoordinatorName() {
        return coordinatorName;
    }

    public void setCoordinatorName(String coordinatorName) {
        this.coordinatorName = coordinatorName;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getOfficeHours() {
        return officeHours;
    }

    public void setOfficeHours(String officeHours) {
        this.officeHours = officeHours;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserNC() {
        return userNC;
    }

    public void setUserNC(String userNC) {
        this.userNC = userNC;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMsgUnread() {
        return msgUnread;
    }

    public void setMsgUnread(String msgUnread) {
        this.msgUnread = msgUnread;
    }
}

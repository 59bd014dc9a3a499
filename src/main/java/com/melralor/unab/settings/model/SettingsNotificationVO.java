package com.melralor.unab.settings.model;

import java.io.Serializable;

/**
 * One notification category of the user's preferences: its id, its name and whether the user
 * receives it. Passed to SettingsNotificationsFragment inside a Bundle, so it is Serializable.
 */
public class SettingsNotificationVO implements Serializable {

    private static final long serialVersionUID = 1502948372610593847L;

    private boolean isChecked;
    private String notificationCategory;
    private String notificationId;

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getNotificationCategory() {
        return notificationCategory;
    }

    public void setNotificationCategory(String notificationCategory) {
        this.notificationCategory = notificationCategory;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }
}

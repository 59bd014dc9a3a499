package com.melralor.unab.entrepreneurmessages;

import java.io.Serializable;

/**
 * One chat message: its text, date and side (LEFT for the partner, RIGHT for the user).
 */
public class EntrepreneurMessageVO implements Serializable {

    public static enum TYPE {
        LEFT,
        RIGHT
    }

    private static final long serialVersionUID = 3081592754601934716L;
    private String message;
    private String date;
    private TYPE type;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }
}

package com.melralor.unab.entrepreneurmessages;

import java.io.Serializable;

/**
 * One conversation of the sample list: who it is with and the date of its last message.
 */
public class EntrepreneurConversationVO implements Serializable {

    private static final long serialVersionUID = -2412873360931829051L;
    private String name;
    private String date;

    public EntrepreneurConversationVO(String name, String date) {
        this.name = name;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }
}

/*
 * Holds one conversation row as a serializable value: its display text, date text, a LEFT or RIGHT
 * side and a separate comparison string. MessageDetailAdapter picks the row layout from the side,
 * and MessageModel keeps lists of these in its serialized cache.
 */
package com.melralor.unab.message.model;

import java.io.Serializable;

public class MessageDetailVO implements Serializable {

    public static enum TYPE {
        LEFT,
        RIGHT
    }

    /**
     * Fixed so that cache files written earlier still deserialize after the class is recompiled.
     */
    private static final long serialVersionUID = 6475148757936831883L;
    private String messageDisplay;
    private String messageDate;
    private TYPE type;
    private String messageToCompare;

    public String getMessageDisplay() {
        return messageDisplay;
    }

    public void setMessageDisplay(String messageDisplay) {
        this.messageDisplay = messageDisplay;
    }

    public String getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public String getMessageToCompare() {
        return messageToCompare;
    }

    public void setMessageToCompare(String messageToCompare) {
        this.messageToCompare = messageToCompare;
    }
}

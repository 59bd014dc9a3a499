/*
 * Holds penalty totals as a serializable bean, pairing raw strings with Display strings and
 * storing values without computing or checking any of them.
 */
package com.melralor.unab.finance.model;

import java.io.Serializable;

public class PenaltyVO implements Serializable {

    private static final long serialVersionUID = -2259887914001251572L;

    private String penaltiesDisplay;
    private String penalties;
    /**
     * The only numeric field in the bean: a long that defaults to 0 rather than null. Unlike the
     * String fields, an unset condonation therefore cannot be told apart from one set to zero.
     */
    private long condonation;
    /**
     * Display text for condonation. It is not formatted from the long, so it matches only if the
     * caller sets both.
     */
    private String condonationDisplay;
    /**
     * A third penalties string beside penalties and penaltiesDisplay; nothing here derives it from
     * them or compares it with them.
     */
    private String penaltiesStr;
    private String penaltiesCondonation;
    private String penaltiesCondonationDisplay;

    public String getPenaltiesDisplay() {
        return penaltiesDisplay;
    }

    public void setPenaltiesDisplay(String penaltiesDisplay) {
        this.penaltiesDisplay = penaltiesDisplay;
    }

    public String getPenalties() {
        return penalties;
    }

    public void setPenalties(String penalties) {
        this.penalties = penalties;
    }

    public long getCondonation() {
        return condonation;
    }

    public void setCondonation(long condonation) {
        this.condonation = condonation;
    }

    public String getCondonationDisplay() {
        return condonationDisplay;
    }

    public void setCondonationDisplay(String condonationDisplay) {
        this.condonationDisplay = condonationDisplay;
    }

    public String getPenaltiesStr() {
        return penaltiesStr;
    }

    public void setPenaltiesStr(String penaltiesStr) {
        this.penaltiesStr = penaltiesStr;
    }

    public String getPenaltiesCondonation() {
        return penaltiesCondonation;
    }

    public void setPenaltiesCondonation(String penaltiesCondonation) {
        this.penaltiesCondonation = penaltiesCondonation;
    }

    public String getPenaltiesCondonationDisplay() {
        return penaltiesCondonationDisplay;
    }

    public void setPenaltiesCondonationDisplay(String penaltiesCondonationDisplay) {
        this.penaltiesCondonationDisplay = penaltiesCondonationDisplay;
    }
}

/*
 * Mutable calendar row used for both events and term headers. The header flag starts false, so a
 * new instance is an event until setHeader(true) is called. All other fields are Strings that stay
 * null until set.
 */
package com.melralor.unab.calendar.model;

import java.io.Serializable;

/**
 * One event of the academic calendar, or, when header is true, the header of a term.
 */
public class CalendarEventVO implements Serializable {

    /**
     * Fixed so that earlier serialized instances of this class stay readable.
     */
    private static final long serialVersionUID = 8820194736501928374L;
    private String startDate;
    /**
     * Each date has a raw form and a display form in separate fields. Neither setter formats or
     * fills the other, so both must be set.
     */
    private String startDateDisplay;
    private String endDate;
    private String endDateDisplay;
    private String termCode;
    private String title;
    private boolean header;

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartDateDisplay() {
        return startDateDisplay;
    }

    public void setStartDateDisplay(String startDateDisplay) {
        this.startDateDisplay = startDateDisplay;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndDateDisplay() {
        return endDateDisplay;
    }

    public void setEndDateDisplay(String endDateDisplay) {
        this.endDateDisplay = endDateDisplay;
    }

    public String getTermCode() {
        return termCode;
    }

    public void setTermCode(String termCode) {
        this.termCode = termCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Uses the is-prefix form of a boolean getter, so the property reads as header.
     */
    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}

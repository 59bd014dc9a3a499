/*
 * Mutable row of a coordinator's week, kept by AppointmentDatesModel, which serializes lists of
 * these rows into its app-private file. Fields are filled through setters with no checks; the
 * Strings are null until set and level starts at 0.
 */
package com.melralor.unab.coordinatorciade.model;

import java.io.Serializable;

/**
 * One row of a coordinator's week: a day header (level 0) or a time slot (level 1) whose
 * available is the string "true" when it can be booked.
 */
public class AppointmentDatesVO implements Serializable {

    /**
     * Part of every stored AppointmentDatesModel file, so changing it makes reading that file
     * fail. loadData only logs that error, and the cache then starts empty.
     */
    private static final long serialVersionUID = -1457702953318264380L;
    private String startTime;
    private String id;
    private String startDate;
    private String cellType;
    private String startDateTime;
    private String detailHeaderDate;
    private String endDate;
    /**
     * A String rather than a boolean: only the exact text "true" marks a bookable slot. Under an
     * equals("true") check, null, "TRUE" or "1" all read as not available.
     */
    private String available;
    private String dayName;
    private String calenderName;
    private String endTime;
    private String endDateTime;
    /**
     * Primitive int defaulting to 0, so a row whose level is never set counts as a day header
     * rather than a slot.
     */
    private int level;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    /**
     * cellType, endDate and calenderName have setters but no getters, so their values can be set
     * but not read back through this class.
     */
    public void setCellType(String cellType) {
        this.cellType = cellType;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getDetailHeaderDate() {
        return detailHeaderDate;
    }

    public void setDetailHeaderDate(String detailHeaderDate) {
        this.detailHeaderDate = detailHeaderDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getAvailable() {
        return available;
    }

    public void setAvailable(String available) {
        this.available = available;
    }

    public String getDayName() {
        return dayName;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public void setCalenderName(String calenderName) {
        this.calenderName = calenderName;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}

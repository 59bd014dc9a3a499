/*
 * Mutable appointment record with twelve String fields, each null until set and filled by setters
 * with no parsing. Dates, times and the day name are whatever text the caller provides, and
 * nothing here checks that the start comes before the end.
 */
package com.melralor.unab.appointmentciade.model;

import java.io.Serializable;

/**
 * One booked appointment between a student and a CIADE coordinator.
 */
public class AppoinmentCiadeVO implements Serializable {

    /**
     * Changing this value makes previously serialized appointments fail to deserialize.
     */
    private static final long serialVersionUID = 8840216735092211458L;
    private String coordinatorName;
    private String coordinatorImage;
    /**
     * The start is stored three ways, as startTime, startDate and startDateTime, with no
     * derivation among them, so an update must set each one that readers use.
     */
    private String startTime;
    private String endTime;
    private String startDate;
    private String endDate;
    private String studentName;
    private String dayName;
    private String description;
    private String title;
    private String startDateTime;
    private String endDateTime;

    public String getCoordinatorName() {
        return coordinatorName;
    }

    public void setCoordinatorName(String coordinatorName) {
        this.coordinatorName = coordinatorName;
    }

    public String getCoordinatorImage() {
        return coordinatorImage;
    }

    public void setCoordinatorImage(String coordinatorImage) {
        this.coordinatorImage = coordinatorImage;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Among the end fields only endDateTime has a getter; endTime and endDate can be set here but
     * not read back through this class.
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    /**
     * dayName is stored as given and not computed from startDate, so it can disagree with the date
     * when the two are set from different sources.
     */
    public String getDayName() {
        return dayName;
    }

    public void setDayName(String dayName) {
        this.dayName = dayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }
}

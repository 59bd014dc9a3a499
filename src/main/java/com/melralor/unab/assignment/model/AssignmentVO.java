/*
 * Carries one assignment's identifiers, name, description, type, dates and times as plain strings,
 * each with a getter and setter and no other logic. Instances live in the lists held by
 * AssignmentModel, which serializes them to its file together with the model.
 */
package com.melralor.unab.assignment.model;

import java.io.Serializable;

/**
 * Serializable is required because AssignmentModel writes whole lists of these through
 * ObjectOutputStream; every field is a String, which is serializable as well.
 */
public class AssignmentVO implements Serializable {

    /**
     * Stored AssignmentModel files contain serialized instances of this class, so changing this
     * value makes those files fail to load. loadData catches that failure and starts with an empty
     * model.
     */
    private static final long serialVersionUID = -9064621014426898422L;

    /**
     * Dates and times are kept as unparsed strings in a Schedule and a Display variant, plus two
     * addToCalendar format strings. Nothing here checks or converts them, and a new instance has
     * every field null.
     */
    private String startTimeSchedule;
    private String assignmentCourseId;
    private String assignmentId;
    private String assignmentName;
    private String assignmentDescription;
    private String startTimeDisplay;
    private String endDateSchedule;
    private String endDateDisplay;
    private String startDateSchedule;
    private String startDateDisplay;
    private String endTimeDisplay;
    private String endTimeSchedule;
    private String addToCalendarDateFormat;
    private String addToCalendarTimeFormat;
    private String assignmentType;

    public String getStartTimeSchedule() {
        return startTimeSchedule;
    }

    /**
     * Each setter stores the given reference as is, null included.
     */
    public void setStartTimeSchedule(String startTimeSchedule) {
        this.startTimeSchedule = startTimeSchedule;
    }

    public String getStartDateSchedule() {
        return startDateSchedule;
    }

    public void setStartDateSchedule(String startDateSchedule) {
        this.startDateSchedule = startDateSchedule;
    }

    public String getAssignmentDescription() {
        return assignmentDescription;
    }

    public void setAssignmentDescription(String assignmentDescription) {
        this.assignmentDescription = assignmentDescription;
    }

    public String getEndTimeDisplay() {
        return endTimeDisplay;
    }

    public void setEndTimeDisplay(String endTimeDisplay) {
        this.endTimeDisplay = endTimeDisplay;
    }

    public String getAssignmentCourseId() {
        return assignmentCourseId;
    }

    public void setAssignmentCourseId(String assignmentCourseId) {
        this.assignmentCourseId = assignmentCourseId;
    }

    public String getEndDateDisplay() {
        return endDateDisplay;
    }

    public void setEndDateDisplay(String endDateDisplay) {
        this.endDateDisplay = endDateDisplay;
    }

    public String getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(String assignmentId) {
        this.assignmentId = assignmentId;
    }

    public String getStartTimeDisplay() {
        return startTimeDisplay;
    }

    public void setStartTimeDisplay(String startTimeDisplay) {
        this.startTimeDisplay = startTimeDisplay;
    }

    public String getStartDateDisplay() {
        return startDateDisplay;
    }

    public void setStartDateDisplay(String startDateDisplay) {
        this.startDateDisplay = startDateDisplay;
    }

    public String getEndDateSchedule() {
        return endDateSchedule;
    }

    public void setEndDateSchedule(String endDateSchedule) {
        this.endDateSchedule = endDateSchedule;
    }

    public String getAddToCalendarTimeFormat() {
        return addToCalendarTimeFormat;
    }

    public void setAddToCalendarTimeFormat(String addToCalendarTimeFormat) {
        this.addToCalendarTimeFormat = addToCalendarTimeFormat;
    }

    public String getAssignmentType() {
        return assignmentType;
    }

    public void setAssignmentType(String assignmentType) {
        this.assignmentType = assignmentType;
    }

    public String getAssignmentName() {
        return assignmentName;
    }

    public void setAssignmentName(String assignmentName) {
        this.assignmentName = assignmentName;
    }

    public String getEndTimeSchedule() {
        return endTimeSchedule;
    }

    public void setEndTimeSchedule(String endTimeSchedule) {
        this.endTimeSchedule = endTimeSchedule;
    }

    public String getAddToCalendarDateFormat() {
        return addToCalendarDateFormat;
    }

    public void setAddToCalendarDateFormat(String addToCalendarDateFormat) {
        this.addToCalendarDateFormat = addToCalendarDateFormat;
    }
}

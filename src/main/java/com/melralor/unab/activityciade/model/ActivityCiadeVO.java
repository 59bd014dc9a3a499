/*
 * Mutable record of one activity, filled field by field through setters with no checks, no rules
 * across fields and no derived values. Every String is null until set, and attended starts false.
 * Dates, times, counts and ids are all kept as text, so any sorting, comparison or arithmetic
 * needs the caller to parse them first.
 */
package com.melralor.unab.activityciade.model;

import java.io.Serializable;

/**
 * One CIADE activity of a list (the user's own, or a headquarters' for attendance). Lists of these
 * are stored in the serialized activity model.
 */
public class ActivityCiadeVO implements Serializable {

    /**
     * Changing this value makes earlier serialized streams of this class fail to deserialize with
     * an InvalidClassException.
     */
    private static final long serialVersionUID = 2184065319743025617L;
    private String title;
    private String detail;
    /**
     * Kept apart from detail, and setting one never updates the other, so a caller that changes
     * the text must set both.
     */
    private String detailNoHtml;
    private String startDate;
    private String startTime;
    /**
     * A third start value alongside startDate and startTime; nothing here builds it from them, so
     * all three must be set consistently.
     */
    private String startDateTimeCal;
    private String endDate;
    private String endTime;
    /**
     * The same holds for the end: this value is independent of endDate and endTime.
     */
    private String endDateTimeCal;
    private String campus;
    private String location;
    private String tutor;
    private String tutorImageUrl;
    /**
     * Primitive, so an activity that was never marked reads as not attended rather than null.
     */
    private boolean attended;
    /**
     * Both attendance counts are Strings, and comparing them as text puts "10" before "9", so
     * parse them before any numeric use.
     */
    private String attendanceCount;
    private String attendanceTotalCount;
    /**
     * activityId and id are separate fields with separate setters; neither is copied into the
     * other.
     */
    private String activityId;
    /**
     * status and statusActivity are likewise independent values that must each be set on their
     * own.
     */
    private String status;
    private String type;
    private String id;
    private String statusActivity;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetailNoHtml() {
        return detailNoHtml;
    }

    public void setDetailNoHtml(String detailNoHtml) {
        this.detailNoHtml = detailNoHtml;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartDateTimeCal() {
        return startDateTimeCal;
    }

    public void setStartDateTimeCal(String startDateTimeCal) {
        this.startDateTimeCal = startDateTimeCal;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndDateTimeCal() {
        return endDateTimeCal;
    }

    public void setEndDateTimeCal(String endDateTimeCal) {
        this.endDateTimeCal = endDateTimeCal;
    }

    public String getCampus() {
        return campus;
    }

    public void setCampus(String campus) {
        this.campus = campus;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTutor() {
        return tutor;
    }

    public void setTutor(String tutor) {
        this.tutor = tutor;
    }

    public String getTutorImageUrl() {
        return tutorImageUrl;
    }

    public void setTutorImageUrl(String tutorImageUrl) {
        this.tutorImageUrl = tutorImageUrl;
    }

    public boolean getAttended() {
        return attended;
    }

    public void setAttended(boolean attended) {
        this.attended = attended;
    }

    public String getAttendanceCount() {
        return attendanceCount;
    }

    public void setAttendanceCount(String attendanceCount) {
        this.attendanceCount = attendanceCount;
    }

    public String getAttendanceTotalCount() {
        return attendanceTotalCount;
    }

    public void setAttendanceTotalCount(String attendanceTotalCount) {
        this.attendanceTotalCount = attendanceTotalCount;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatusActivity() {
        return statusActivity;
    }

    public void setStatusActivity(String statusActivity) {
        this.statusActivity = statusActivity;
    }
}

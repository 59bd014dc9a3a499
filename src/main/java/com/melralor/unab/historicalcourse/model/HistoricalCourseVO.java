/*
 * Serializable value holder for one row of the past-courses list. HistoricalCourseTask's parser
 * fills it field by field through setters, and HistoricalCourseAdapter reads it. Every field
 * except header is a String, credits and grade included, so values are shown exactly as the server
 * sent them.
 */
package com.melralor.unab.historicalcourse.model;

import java.io.Serializable;

/**
 * A course the student took in a past period, with its final grade; a header row carries only the period.
 */
public class HistoricalCourseVO implements Serializable {

    /**
     * Fixed rather than computed, so serialized copies stay readable across builds while the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 7710293845610293847L;
    private String period;
    /**
     * Text the adapter shows on header rows; period is kept alongside it but not shown by the
     * adapter.
     */
    private String periodDisplay;
    private String courseId;
    private String courseName;
    private String courseShortName;
    private String credits;
    private String grade;
    private String status;
    /**
     * False by default, so a row is a course unless setHeader(true) is called. The adapter picks
     * both the row layout and the view type from this flag.
     */
    private boolean header;

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getPeriodDisplay() {
        return periodDisplay;
    }

    public void setPeriodDisplay(String periodDisplay) {
        this.periodDisplay = periodDisplay;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseShortName() {
        return courseShortName;
    }

    public void setCourseShortName(String courseShortName) {
        this.courseShortName = courseShortName;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }
}

/*
 * Serializable holder of one schedule row. The level field separates day headers (level 0) from
 * class sessions. All fields except level are Strings with no derivation between them. No code
 * here keeps time consistent with startTime and endTime.
 */
package com.melralor.unab.schedule.model;

import java.io.Serializable;

/**
 * One class session of the schedule, or, at level 0, the header of a day.
 */
public class ScheduleVO implements Serializable {

    /**
     * Fixes the serialized form's version; changing it breaks reading earlier serialized
     * instances.
     */
    private static final long serialVersionUID = 3381920475610293847L;
    private String startTime;
    private String endTime;
    /**
     * An independent field; nothing here fills it from startTime and endTime.
     */
    private String time;
    private String classroom;
    private String classroomType;
    private String subject;
    private String subjectId;
    private String day;
    /**
     * Being a String, it compares lexicographically, so "10" sorts before "9" unless the values
     * are padded.
     */
    private String sortKey;
    private String courseCode;
    private String courseName;
    /**
     * An int defaults to 0, so an instance whose level is never set counts as a day header.
     */
    private int level;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getClassroom() {
        return classroom;
    }

    public void setClassroom(String classroom) {
        this.classroom = classroom;
    }

    public String getClassroomType() {
        return classroomType;
    }

    public void setClassroomType(String classroomType) {
        this.classroomType = classroomType;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}

/*
 * Serializable holder for one graded activity row: id, name, weight and grade, all kept as strings
 * exactly as set.
 */
package com.melralor.unab.grades.model;

import java.io.Serializable;

/**
 * One graded activity of a course with its weight and the student's grade.
 */
public class GradesVO implements Serializable {

    /**
     * GradesVO lists are saved inside the serialized grades cache, so this value must stay fixed
     * for those files to read back.
     */
    private static final long serialVersionUID = 5602938475610293846L;
    private String activityId;
    private String name;
    /**
     * Weight and grade are plain strings, so no number format or range is checked here.
     */
    private String weight;
    private String grade;

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}

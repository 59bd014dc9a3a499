package com.melralor.unab.grades.model;

import java.io.Serializable;

/**
 * A student of a course as a professor sees it; grade is the student's grade in one graded activity, when the list is for an activity.
 */
public class StudentsVO implements Serializable {

    private static final long serialVersionUID = 2093847561029384756L;
    private String studentId;
    private String studentName;
    private String grade;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}

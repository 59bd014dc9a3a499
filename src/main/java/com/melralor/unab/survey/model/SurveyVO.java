/*
 * Holds one survey's ids, names, status texts and a flag for whether its questions have synced. It
 * is stored in the lists that SurveyModel caches per key, and serialized with them to that model's
 * file. Identity uses only the four ids. Two copies of the same survey with different statuses or
 * names are therefore equal, and they share a hash code, so hash sets and maps treat them as one.
 */
package com.melralor.unab.survey.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * One survey of a list, as SurveyTask reads it. Two entries are the same survey when survey,
 * subject, professor and program match: those four ids also make the key of its questions.
 */
public class SurveyVO implements Serializable {

    /**
     * If this number changes, the saved survey lists no longer read: the load fails with an
     * IOException and starts empty.
     */
    private static final long serialVersionUID = 4418290675132094871L;
    private String surveyId;
    private String surveyName;
    private String surveyDescription;
    private String surveyQuestion;
    /**
     * SurveyModel.getTotalUnread counts each survey whose value here is anything but "answered",
     * including null.
     */
    private String userStatus;
    private String statusDisplay;
    /**
     * Kept as the server's text. It is never parsed here.
     */
    private String validatyDate;
    private String url;
    private String subjectId;
    private String subjectName;
    private String subjectType;
    private String professorId;
    private String professorName;
    private String programCode;
    private String programName;
    /**
     * False until it is set, so a new survey counts as not having its questions synced.
     */
    private boolean questionsSync;

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public String getSurveyName() {
        return surveyName;
    }

    public void setSurveyName(String surveyName) {
        this.surveyName = surveyName;
    }

    public String getSurveyDescription() {
        return surveyDescription;
    }

    public void setSurveyDescription(String surveyDescription) {
        this.surveyDescription = surveyDescription;
    }

    public String getSurveyQuestion() {
        return surveyQuestion;
    }

    public void setSurveyQuestion(String surveyQuestion) {
        this.surveyQuestion = surveyQuestion;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getStatusDisplay() {
        return statusDisplay;
    }

    public void setStatusDisplay(String statusDisplay) {
        this.statusDisplay = statusDisplay;
    }

    public String getValidatyDate() {
        return validatyDate;
    }

    public void setValidatyDate(String validatyDate) {
        this.validatyDate = validatyDate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(String subjectType) {
        this.subjectType = subjectType;
    }

    public String getProfessorId() {
        return professorId;
    }

    public void setProfessorId(String professorId) {
        this.professorId = professorId;
    }

    public String getProfessorName() {
        return professorName;
    }

    public void setProfessorName(String professorName) {
        this.professorName = professorName;
    }

    public String getProgramCode() {
        return programCode;
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public boolean isQuestionsSync() {
        return questionsSync;
    }

    public void setQuestionsSync(boolean questionsSync) {
        this.questionsSync = questionsSync;
    }

    @Override
    public boolean equals(Object o) {
        // The same instance is always equal to itself, without comparing any fields.
        if (this == o) {
            return true;
        }
        // Also rejects null, because instanceof is false for null. Subclasses still pass.
        if (!(o instanceof SurveyVO)) {
            return false;
        }
        SurveyVO other = (SurveyVO) o;
        // Objects.equals matches two nulls. So two surveys whose programCode is null, with the
        // other three ids equal, count as the same survey.
        return Objects.equals(surveyId, other.surveyId) && Objects.equals(subjectId, other.subjectId)
                && Objects.equals(professorId, other.professorId) && Objects.equals(programCode, other.programCode);
    }

    @Override
    public int hashCode() {
        // Built from the same four ids as equals, so equal surveys always give equal hashes. If
        // one of these ids changes while the survey is in a hash set, the set can no longer find
        // it.
        return Objects.hash(surveyId, subjectId, professorId, programCode);
    }
}

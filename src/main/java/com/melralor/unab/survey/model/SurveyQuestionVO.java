/*
 * Carries a question's text, its type and dependency fields, its options in two forms, and the
 * user's answer with its sync flag. Instances sit in the "questionList" entries of
 * SurveyQuestionModel. They are written to that model's file whenever persistData runs, so every
 * field has to stay serializable. Each accessor reads or writes the field itself, without copying,
 * so any change made through a returned list, array or map changes the cached question. That
 * change reaches the file on the next persistData.
 */
package com.melralor.unab.survey.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One question of a survey, as SurveyTask reads it, with the user's answer. A choice answer is
 * the names of its selected options joined by "|"; hidden, mandatory and the depends fields are
 * kept as the server's text. sync is false while the answer is not on the server yet.
 */
public class SurveyQuestionVO implements Serializable {

    /**
     * If this number changes, the saved question cache no longer reads: the load fails with an
     * IOException and starts empty.
     */
    private static final long serialVersionUID = -6152039847120938475L;
    private String id;
    private String questionId;
    private String surveyId;
    /**
     * Defaults to 0 when it is never set, so unset questions share the lowest position.
     */
    private int order;
    private String qtype;
    private String category;
    private String questionStatement;
    private String questionStatementDisplay;
    /**
     * The plain option texts. The array returned is the stored one, not a copy.
     */
    private String[] questionOptions;
    /**
     * The options with their selected flags. Editing an option's flag here does not touch answer,
     * because each of the two is set on its own.
     */
    private ArrayList<SurveyOptionVO> options;
    private String mandatory;
    private String hidden;
    private String hasDependency;
    private String dependsOn;
    private String dependsComparator;
    private String dependsValue;
    private String indexParent;
    private String answer;
    /**
     * Stored as it is given, and serialized with the question, so every value put in it must be
     * serializable or persistData fails.
     */
    private HashMap<String, Object> answered;
    /**
     * A new instance starts at false, so it counts as not on the server until setSync(true) is
     * called.
     */
    private boolean sync;
    private long timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getQtype() {
        return qtype;
    }

    public void setQtype(String qtype) {
        this.qtype = qtype;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getQuestionStatement() {
        return questionStatement;
    }

    public void setQuestionStatement(String questionStatement) {
        this.questionStatement = questionStatement;
    }

    public String getQuestionStatementDisplay() {
        return questionStatementDisplay;
    }

    public void setQuestionStatementDisplay(String questionStatementDisplay) {
        this.questionStatementDisplay = questionStatementDisplay;
    }

    public String[] getQuestionOptions() {
        return questionOptions;
    }

    public void setQuestionOptions(String[] questionOptions) {
        this.questionOptions = questionOptions;
    }

    public ArrayList<SurveyOptionVO> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<SurveyOptionVO> options) {
        this.options = options;
    }

    public String getMandatory() {
        return mandatory;
    }

    public void setMandatory(String mandatory) {
        this.mandatory = mandatory;
    }

    public String getHidden() {
        return hidden;
    }

    public void setHidden(String hidden) {
        this.hidden = hidden;
    }

    public String getHasDependency() {
        return hasDependency;
    }

    public void setHasDependency(String hasDependency) {
        this.hasDependency = hasDependency;
    }

    public String getDependsOn() {
        return dependsOn;
    }

    public void setDependsOn(String dependsOn) {
        this.dependsOn = dependsOn;
    }

    public String getDependsComparator() {
        return dependsComparator;
    }

    public void setDependsComparator(String dependsComparator) {
        this.dependsComparator = dependsComparator;
    }

    public String getDependsValue() {
        return dependsValue;
    }

    public void setDependsValue(String dependsValue) {
        this.dependsValue = dependsValue;
    }

    public String getIndexParent() {
        return indexParent;
    }

    public void setIndexParent(String indexParent) {
        this.indexParent = indexParent;
    }

    public String getAnswer() {
        return answer;
    }

    /**
     * Only replaces the text. The selected flags in options are not updated to match.
     */
    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public HashMap<String, Object> getAnswered() {
        return answered;
    }

    public void setAnswered(HashMap<String, Object> answered) {
        this.answered = answered;
    }

    /**
     * Named get rather than is, so code that looks up boolean properties by the is prefix will not
     * find it.
     */
    public boolean getSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}

/*
 * Serializable holder for one offer, with every value kept as a string; PublishedOfferTask builds
 * one per element of the answer's "list" array, and PublishOfferModel caches the resulting lists
 * per key.
 */
package com.melralor.unab.mypublishedoffers.model;

import java.io.Serializable;

/**
 * One offer published by the user. status is "published" or "closed"; statusDesription (sic) and
 * statusColor ("Green", "Yellow", "Red" or "Gray") tell whether it is current, about to end,
 * ended or closed. date is the publication date and offerAvailableUpto the end date, both
 * dd/MM/yyyy. jobId is the job type's id.
 */
public class PublishedOfferVO implements Serializable {

    /**
     * Fixed so that lists already stored by Java serialization can still be read; changing it
     * makes those stored copies fail to deserialize.
     */
    private static final long serialVersionUID = -7329108465331270115L;
    /**
     * Server id of the offer, read from "jobOfferId"; every field here is "" when the answer lacks
     * its key.
     */
    private String jobOfferId;
    private String title;
    private String status;
    private String statusColor;
    /**
     * Filled from the answer's "statusDescription".
     */
    private String statusDesription;
    /**
     * Filled from the answer's "pubDate".
     */
    private String date;
    /**
     * Filled from the answer's "dateEnd".
     */
    private String offerAvailableUpto;
    private String jobType;
    /**
     * Filled from "jobTypeId"; it is paired with jobType, the name read from "jobType".
     */
    private String jobId;
    private String city;
    /**
     * cityId and stateId come from "cityId" and "stateId", the same ids that the form's city
     * filter entries carry.
     */
    private String cityId;
    private String stateId;
    private String industry;
    private String industryId;
    /**
     * Filled from "minAcademicExpectation".
     */
    private String minAcExpectation;
    /**
     * Filled from the answer's key "exceptation", exactly as spelled there.
     */
    private String expectation;
    private String salary;
    private String description;
    /**
     * Filled from the answer's "other".
     */
    private String others;

    public String getJobOfferId() {
        return jobOfferId;
    }

    public void setJobOfferId(String jobOfferId) {
        this.jobOfferId = jobOfferId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public void setStatusColor(String statusColor) {
        this.statusColor = statusColor;
    }

    public String getStatusDesription() {
        return statusDesription;
    }

    public void setStatusDesription(String statusDesription) {
        this.statusDesription = statusDesription;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOfferAvailableUpto() {
        return offerAvailableUpto;
    }

    public void setOfferAvailableUpto(String offerAvailableUpto) {
        this.offerAvailableUpto = offerAvailableUpto;
    }

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getIndustryId() {
        return industryId;
    }

    public void setIndustryId(String industryId) {
        this.industryId = industryId;
    }

    public String getMinAcExpectation() {
        return minAcExpectation;
    }

    public void setMinAcExpectation(String minAcExpectation) {
        this.minAcExpectation = minAcExpectation;
    }

    public String getExpectation() {
        return expectation;
    }

    public void setExpectation(String expectation) {
        this.expectation = expectation;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }
}

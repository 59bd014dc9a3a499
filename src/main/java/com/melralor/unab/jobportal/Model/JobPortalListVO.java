/*
 * A plain Serializable holder with one private String field and one getter/setter pair per value.
 * Nothing is parsed, trimmed or checked, so each getter returns exactly what its setter last
 * received. A field whose setter was never called stays null, so code that compares or parses
 * these values should test for null as well as for the empty string.
 */
package com.melralor.unab.jobportal.Model;

import java.io.Serializable;

/**
 * One job offer of the portal's search results: the offer (title, type, place, industry, pay,
 * dates, text), its timeline entry (timelineId, for the comments) and the person who published it.
 * Every field is kept as the String the answer gave, "" when absent.
 */
public class JobPortalListVO implements Serializable {

    /**
     * Fixed so that saved instances stay readable after edits that leave the fields alone;
     * renaming or retyping a field still changes what an older saved form restores into it.
     */
    private static final long serialVersionUID = -2049672958105963731L;
    /**
     * Set apart from id; nothing here requires the two to match.
     */
    private String timelineId;
    private String title;
    /**
     * Dates stay as received text. Comparing two of them as Strings orders them character by
     * character, not by time, unless the text uses a sortable layout such as year-month-day.
     */
    private String pubDate;
    private String dateEnd;
    private String status;
    private String type;
    private String jobType;
    private String industry;
    private String city;
    /**
     * cityId sits beside the display name in city; both have their own setters, so nothing here
     * keeps them in step.
     */
    private String cityId;
    /**
     * salary, like cityId and deltaSeconds, is only text here. Any arithmetic on these values
     * needs a parse first, and the caller must handle empty or non-numeric text.
     */
    private String salary;
    private String minAcademicExpectation;
    private String exceptation;
    private String description;
    private String other;
    /**
     * id is independent of timelineId; code that needs the offer's comments must use timelineId,
     * not this value.
     */
    private String id;
    private String username;
    private String name;
    private String lastSeen;
    /**
     * deltaSeconds is stored beside lastSeen, but nothing here derives one from the other, so they
     * can disagree if set from different sources.
     */
    private String deltaSeconds;
    private String statusIcon;
    private String iconImage;
    private String profileName;

    public String getTimelineId() {
        return timelineId;
    }

    public void setTimelineId(String timelineId) {
        this.timelineId = timelineId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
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

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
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

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    public String getMinAcademicExpectation() {
        return minAcademicExpectation;
    }

    public void setMinAcademicExpectation(String minAcademicExpectation) {
        this.minAcademicExpectation = minAcademicExpectation;
    }

    public String getExceptation() {
        return exceptation;
    }

    public void setExceptation(String exceptation) {
        this.exceptation = exceptation;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getDeltaSeconds() {
        return deltaSeconds;
    }

    public void setDeltaSeconds(String deltaSeconds) {
        this.deltaSeconds = deltaSeconds;
    }

    public String getStatusIcon() {
        return statusIcon;
    }

    public void setStatusIcon(String statusIcon) {
        this.statusIcon = statusIcon;
    }

    public String getIconImage() {
        return iconImage;
    }

    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }
}

/*
 * Plain serializable holder for one timeline element. Every field has a getter and setter that
 * store and return the value unchanged, and nothing here parses, formats or checks it. One class
 * carries the fields of every element kind, so any one element may leave many of them unset.
 */
package com.melralor.unab.entrepreneurtimeline.Model;

import java.io.Serializable;

/**
 * One element of the entrepreneurship timeline. type is one of agenda, challenges, guide, jobOffers,
 * news or tips and picks the row layout and the detail screen. Every field keeps the text the server
 * sent (dates as "yyyy-MM-dd HH:mm:ss"); count is the number of comments, "0" when there are none.
 */
public class TimelineVO implements Serializable {

    /**
     * Part of the serialized form; changing it stops objects written under the old value from
     * being read back.
     */
    private static final long serialVersionUID = -2218399420541185717L;

    /**
     * The only primitive field: if it is never set it reads as 0, not null.
     */
    private int level;
    /**
     * No String field has an initializer, so one that was never set is null, not "". Check for
     * null before calling equals or length on it.
     */
    private String pubDate;
    private String pubDateTime;
    private String time;
    private String status;
    private String description;
    /**
     * Held apart from description; setting description does not fill this field, so the two can
     * differ or one can be null.
     */
    private String descriptionNoHtml;
    private String lastUpdate;
    private String image;
    /**
     * A second picture field next to image; each setter fills only its own field.
     */
    private String newsImg;
    private String timelineId;
    /**
     * Compared as text; two equal values may be different String objects, so use equals rather
     * than ==.
     */
    private String type;
    private String typeSpa;
    private String title;
    private String jobType;
    /**
     * jobType and jobTypeId are stored separately, and nothing keeps the text and the id in step.
     */
    private String jobTypeId;
    private String other;
    /**
     * The same holds for cityId, city and stateId: each setter changes only its own field.
     */
    private String cityId;
    private String city;
    private String stateId;
    /**
     * date_Start, date_End, dateEnd, startDate and endDate are five separate fields. None is
     * derived from another, so setting one leaves the others unchanged.
     */
    private String date_Start;
    private String date_End;
    /**
     * dateEnd and date_End differ only by the underscore; getDateEnd and getDate_End read
     * different fields.
     */
    private String dateEnd;
    private String endTime;
    private String startDate;
    private String endDate;
    private String minAcademicExpectation;
    private String userId;
    /**
     * Kept as text, so no currency or number format is applied here.
     */
    private String salary;
    private String exceptation;
    private String industryId;
    private String industry;
    /**
     * Comment count as text. Test for none with "0".equals(count), and parse the value before
     * comparing sizes, because as Strings "10" sorts before "9".
     */
    private String count;
    /**
     * agendaDay and agendaMonth are held apart from the date fields and are not computed from
     * them.
     */
    private String agendaDay;
    private String agendaMonth;
    private String location;
    /**
     * Stored as given; nothing here checks that it is a well-formed address.
     */
    private String url;
    /**
     * A second identifier next to timelineId. The two are independent, and one can be set while
     * the other is null.
     */
    private String id;
    private String username;
    /**
     * id, username, name, lastSeen, deltaSeconds, statusIcon, iconImage and profileName have the
     * same names as fields of SearchVO, but the two classes share no type, so values must be
     * copied field by field.
     */
    private String name;
    private String lastSeen;
    private String deltaSeconds;
    private String statusIcon;
    private String iconImage;
    private String profileName;

    public int getLevel() {
        return level;
    }

    /**
     * Accepts any int, including negatives; no range is enforced here.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getPubDateTime() {
        return pubDateTime;
    }

    public void setPubDateTime(String pubDateTime) {
        this.pubDateTime = pubDateTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptionNoHtml() {
        return descriptionNoHtml;
    }

    public void setDescriptionNoHtml(String descriptionNoHtml) {
        this.descriptionNoHtml = descriptionNoHtml;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getNewsImg() {
        return newsImg;
    }

    public void setNewsImg(String newsImg) {
        this.newsImg = newsImg;
    }

    public String getTimelineId() {
        return timelineId;
    }

    public void setTimelineId(String timelineId) {
        this.timelineId = timelineId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeSpa() {
        return typeSpa;
    }

    public void setTypeSpa(String typeSpa) {
        this.typeSpa = typeSpa;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getJobTypeId() {
        return jobTypeId;
    }

    public void setJobTypeId(String jobTypeId) {
        this.jobTypeId = jobTypeId;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    /**
     * Under JavaBeans naming this getter exposes a property named date_Start, with the underscore
     * included.
     */
    public String getDate_Start() {
        return date_Start;
    }

    public void setDate_Start(String date_Start) {
        this.date_Start = date_Start;
    }

    public String getDate_End() {
        return date_End;
    }

    public void setDate_End(String date_End) {
        this.date_End = date_End;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getMinAcademicExpectation() {
        return minAcademicExpectation;
    }

    public void setMinAcademicExpectation(String minAcademicExpectation) {
        this.minAcademicExpectation = minAcademicExpectation;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSalary() {
        return salary;
    }

    public void setSalary(String salary) {
        this.salary = salary;
    }

    /**
     * Returns the field under this exact spelling, so any mapping of bean properties by name must
     * use exceptation too.
     */
    public String getExceptation() {
        return exceptation;
    }

    public void setExceptation(String exceptation) {
        this.exceptation = exceptation;
    }

    public String getIndustryId() {
        return industryId;
    }

    public void setIndustryId(String industryId) {
        this.industryId = industryId;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getAgendaDay() {
        return agendaDay;
    }

    public void setAgendaDay(String agendaDay) {
        this.agendaDay = agendaDay;
    }

    public String getAgendaMonth() {
        return agendaMonth;
    }

    public void setAgendaMonth(String agendaMonth) {
        this.agendaMonth = agendaMonth;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

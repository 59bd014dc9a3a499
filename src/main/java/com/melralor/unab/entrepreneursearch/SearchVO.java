/*
 * Plain serializable holder of one search result. Each String field has a getter and setter that
 * store and return the value as given, with no checks or conversion, and
 * EntrepreneurSearchListAdapter reads a few of these fields to draw and filter its rows.
 */
package com.melralor.unab.entrepreneursearch;

import java.io.Serializable;

/**
 * One entrepreneur of the search results: the person (id, names, picture, status) and the startup
 * (subTitle is its name; industry, subzone (the city), description and contact links). Every field
 * is kept as the String the search answer gave, "" when absent.
 */
public class SearchVO implements Serializable {

    /**
     * Part of the serialized form; objects written under another value fail to read back with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -6151468372510249927L;
    /**
     * No field has an initializer, so a field whose setter was never called stays null, and any
     * code that reads these values has to allow for that.
     */
    private String id;
    /**
     * EntrepreneurSearchListAdapter shows name in each row and matches filter text against it; a
     * null name never matches a filter.
     */
    private String name;
    /**
     * firstName and lastName are kept apart from name, and setting them leaves name unchanged.
     */
    private String firstName;
    private String lastName;
    private String title;
    private String username;
    private String email;
    /**
     * The adapter treats null, an empty value or "ERROR" in any letter case as no picture and
     * shows its default image. Any other value is passed to Glide to load.
     */
    private String iconImage;
    private String statusIcon;
    private String deltaSeconds;
    private String lastSeen;
    private String profileName;
    /**
     * industry and subzone fill the row's industry and city lines. Together with name and
     * subTitle, they are the four fields the adapter's filter searches after lowercasing them in
     * the default locale.
     */
    private String industry;
    private String subzone;
    private String description;
    private String programName;
    /**
     * Shown as the startup line of each result row.
     */
    private String subTitle;
    private String mobileNumber;
    private String facebookUrl;
    private String twitterUrl;
    private String webPageUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIconImage() {
        return iconImage;
    }

    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    public String getStatusIcon() {
        return statusIcon;
    }

    public void setStatusIcon(String statusIcon) {
        this.statusIcon = statusIcon;
    }

    public String getDeltaSeconds() {
        return deltaSeconds;
    }

    public void setDeltaSeconds(String deltaSeconds) {
        this.deltaSeconds = deltaSeconds;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getSubzone() {
        return subzone;
    }

    public void setSubzone(String subzone) {
        this.subzone = subzone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public String getWebPageUrl() {
        return webPageUrl;
    }

    public void setWebPageUrl(String webPageUrl) {
        this.webPageUrl = webPageUrl;
    }
}

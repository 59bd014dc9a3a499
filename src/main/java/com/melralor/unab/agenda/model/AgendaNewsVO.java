/*
 * Serializable value object for one agenda news item: a set of String fields with a plain getter
 * and setter for each, and no logic or validation.
 */
package com.melralor.unab.agenda.model;

import java.io.Serializable;

/**
 * Every field is a String, including flag-like ones such as registerable, subscribed and starred;
 * callers interpret the values themselves.
 */
public class AgendaNewsVO implements Serializable {

    /**
     * serial id
     */
    private static final long serialVersionUID = 8328136448707803168L;

    /**
     * This field name starts with a capital letter, unlike the others. Java serialization matches
     * fields by name, so renaming it or any other field changes the stored form.
     */
    private String CategoryList;
    private String categories;
    private String reference;
    private String subreference;
    private String img;
    private String title;
    private String detail;
    private String detailNoHtml;
    /**
     * Start and end values each come in two forms, a full value and one without the time part. The
     * setters keep them independent, so updating one form does not update the other.
     */
    private String date;
    private String dateWithoutTime;
    private String endDate;
    private String endDateWithoutTime;
    private String url;
    private String registerable;
    private String regUrl;
    private String slug;
    private String subscribed;
    private String starred;

    public String getCategoryList() {
        return CategoryList;
    }

    /**
     * The assignment has no this. prefix; it works only because the parameter name differs from
     * the field name in case.
     */
    public void setCategoryList(String categoryList) {
        CategoryList = categoryList;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public String getSubreference() {
        return subreference;
    }

    public void setSubreference(String subreference) {
        this.subreference = subreference;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDetailNoHtml() {
        return detailNoHtml;
    }

    public void setDetailNoHtml(String detailNoHtml) {
        this.detailNoHtml = detailNoHtml;
    }

    public String getDateWithoutTime() {
        return dateWithoutTime;
    }

    public void setDateWithoutTime(String dateWithoutTime) {
        this.dateWithoutTime = dateWithoutTime;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getEndDateWithoutTime() {
        return endDateWithoutTime;
    }

    public void setEndDateWithoutTime(String endDateWithoutTime) {
        this.endDateWithoutTime = endDateWithoutTime;
    }

    public String getRegisterable() {
        return registerable;
    }

    public void setRegisterable(String registerable) {
        this.registerable = registerable;
    }

    public String getRegUrl() {
        return regUrl;
    }

    public void setRegUrl(String regUrl) {
        this.regUrl = regUrl;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    /**
     * Getters return the stored references as they are, and null when the matching setter was
     * never called.
     */
    public String getSubscribed() {
        return subscribed;
    }

    public void setSubscribed(String subscribed) {
        this.subscribed = subscribed;
    }

    public String getStarred() {
        return starred;
    }

    public void setStarred(String starred) {
        this.starred = starred;
    }


}

/*
 * Plain serializable holder for one news item: title, body text, date, image and link, all kept as
 * strings. It does no parsing or checking; each setter stores its argument as given, so any field
 * may be null until it is set.
 */
package com.melralor.unab.news.model;

import java.io.Serializable;

public class NewsVO implements Serializable {

    private static final long serialVersionUID = 7301928374650192837L;
    private String title;
    private String detail;
    /**
     * Kept beside detail and filled on its own; nothing here derives it from detail, so the two
     * can disagree if only one is set.
     */
    private String detailNoHtml;
    private String date;
    private String img;
    private String url;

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

    public String getDetailNoHtml() {
        return detailNoHtml;
    }

    public void setDetailNoHtml(String detailNoHtml) {
        this.detailNoHtml = detailNoHtml;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

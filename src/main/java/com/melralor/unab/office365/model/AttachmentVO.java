package com.melralor.unab.office365.model;

import java.io.Serializable;

/**
 * A mail attachment: one Graph fileAttachment of a received message (contentId is set for the
 * images shown inline in the body), or a file picked for a new message (path is set).
 * contentByte holds the content in base64.
 */
public class AttachmentVO implements Serializable {

    private static final long serialVersionUID = -5203317735291688204L;
    private String name;
    private String contentType;
    private String contentId;
    private String contentByte;
    private String path;
    private long size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentByte() {
        return contentByte;
    }

    public void setContentByte(String contentByte) {
        this.contentByte = contentByte;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}

/*
 * Plain holder of four text fields with getters and setters and no checks or conversion. Being
 * Serializable, it can be written out together with the map that contains it.
 */
package com.melralor.unab.file.model;

import java.io.Serializable;

/**
 * One file of a course, as FileTask reads it (fileTitle, fileDescription, fileName, fileURL).
 * Stored inside FileModel's persisted map.
 */
public class FileVO implements Serializable {

    /**
     * Fixed stream version. Changing it makes instances written under the old value fail to load
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 3920174659120384756L;
    private String title;
    private String description;
    private String name;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

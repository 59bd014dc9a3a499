package com.melralor.unab.filter.model;

import java.io.Serializable;

/**
 * One choice of the filter picker, as the server sends it (id, name, type), plus whether the user
 * picked it. Cached inside FilterModel, so it is Serializable.
 */
public class Filter implements Serializable {

    private static final long serialVersionUID = -2285461530917465021L;

    private String id;
    private String name;
    private String type;
    private boolean selected;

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

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

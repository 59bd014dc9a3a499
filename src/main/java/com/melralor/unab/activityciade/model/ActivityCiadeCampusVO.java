/*
 * Plain id and name pair with no validation. Both fields are Strings and stay null until set, so
 * the id is kept as text and never parsed as a number.
 */
package com.melralor.unab.activityciade.model;

import java.io.Serializable;

/**
 * One CIADE headquarters (campus) of the attendance campus list.
 */
public class ActivityCiadeCampusVO implements Serializable {

    private static final long serialVersionUID = -5032771846390512374L;
    private String id;
    private String name;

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
}

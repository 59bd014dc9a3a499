/*
 * Plain bean of seven String fields, each with a getter and setter that store and return the value
 * unchanged; no field is checked, and any field never set is null.
 */
package com.melralor.unab.directory.model;

import java.io.Serializable;

/**
 * One person of the directory: serialized inside DirectoryModel's file and passed to the detail
 * as the "DIRECTORY" argument.
 */
public class DirectoryVO implements Serializable {

    /**
     * Java serialization compares this number when reading a saved object; if it changes, objects
     * written before no longer read back.
     */
    private static final long serialVersionUID = -2716390458122947315L;
    private String name;
    private String phone1;
    private String officeHours;
    private String email;
    private String position;
    private String location;
    /**
     * Held as a string; nothing here checks that it is a valid URL or that it is non-empty.
     */
    private String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getOfficeHours() {
        return officeHours;
    }

    public void setOfficeHours(String officeHours) {
        this.officeHours = officeHours;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}

/*
 * Plain bean of four String fields with matching getters and setters; values are stored as given
 * and unset fields stay null.
 */
package com.melralor.unab.emergencytelephone.model;

import java.io.Serializable;

/**
 * One emergency contact of the list: serialized inside EmergencyTelephoneModel's file.
 */
public class EmergencyTelephoneVO implements Serializable {

    /**
     * A changed number makes deserialization of previously saved objects fail.
     */
    private static final long serialVersionUID = 3920175519623004811L;
    private String name;
    private String email;
    private String phone1;
    private String phone2;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone1() {
        return phone1;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }
}

package com.melralor.unab.publicinfo.model;

import java.io.Serializable;

/**
 * The "how to log in" help text from the server.
 */
public class HowToLoginVO implements Serializable {

    private String information;

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) {
        this.information = information;
    }
}

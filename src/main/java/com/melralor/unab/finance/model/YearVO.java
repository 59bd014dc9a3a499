package com.melralor.unab.finance.model;

import java.io.Serializable;

/**
 * One year of the student's payment history ("historicarYearList"). The first year the server
 * lists is the default one.
 */
public class YearVO implements Serializable {

    private static final long serialVersionUID = 4412796215337410245L;

    private String year;
    private boolean isDefault = false;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
}

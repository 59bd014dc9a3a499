package com.melralor.unab.entrepreneurprofile.Model;

import java.io.Serializable;

/**
 * One entry of a filter list. sepratorName tells which kind it is ("city", "state", "industry" or
 * "job"), and only that kind's fields are filled (a city may also carry its stateId). The search,
 * job portal and published-offer filter entries are this same bean under their own names.
 */
public class EntrepreneurVO implements Serializable {

    private static final long serialVersionUID = -4520381136957210046L;
    private String sepratorName;
    private String cityId;
    private String cityName;
    private String stateId;
    private String stateName;
    private String jobTypeId;
    private String jobType;
    private String industryId;
    private String industryName;

    public String getSepratorName() {
        return sepratorName;
    }

    public void setSepratorName(String sepratorName) {
        this.sepratorName = sepratorName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getJobTypeId() {
        return jobTypeId;
    }

    public void setJobTypeId(String jobTypeId) {
        this.jobTypeId = jobTypeId;
    }

    public String getJobType() {
        return jobType;
    }

    public void setJobType(String jobType) {
        this.jobType = jobType;
    }

    public String getIndustryId() {
        return industryId;
    }

    public void setIndustryId(String industryId) {
        this.industryId = industryId;
    }

    public String getIndustryName() {
        return industryName;
    }

    public void setIndustryName(String industryName) {
        this.industryName = industryName;
    }
}

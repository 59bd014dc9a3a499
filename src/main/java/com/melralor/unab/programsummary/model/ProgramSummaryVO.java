/*
 * Serializable holder of one program's academic summary. Every field is a String kept as given,
 * including counts, credits and averages; none is parsed or checked, and any of them may be null.
 * ProgramSummaryFragment shows the program name as it is and formats the other values into string
 * resources.
 */
package com.melralor.unab.programsummary.model;

import java.io.Serializable;

/**
 * Academic summary of one of the student's programs: the program, its campus and school, the
 * student's status in it and the averages (PPA and PGA).
 */
public class ProgramSummaryVO implements Serializable {

    /**
     * Fixes the serialized form's version; changing it makes previously serialized instances fail
     * to deserialize.
     */
    private static final long serialVersionUID = -3346092715580264119L;
    /**
     * The only value shown without a label resource around it.
     */
    private String programName;
    private String programCode;
    private String campus;
    private String school;
    private String lastActivePeriod;
    private String level;
    private String loan;
    private String time;
    private String status;
    private String deduction;
    private String admissionPeriod;
    private String period;
    private String approvedSubject;
    /**
     * Stored as text, so any formatting in the value is kept exactly as received.
     */
    private String approvedCredit;
    /**
     * Shown after the model's PPA label, and only when the model allows it.
     */
    private String ppa;
    /**
     * Shown after the model's PGA label, and only when the model allows it.
     */
    private String pga;

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        this.programName = programName;
    }

    public String getProgramCode() {
        return programCode;
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    public String getCampus() {
        return campus;
    }

    public void setCampus(String campus) {
        this.campus = campus;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getLastActivePeriod() {
        return lastActivePeriod;
    }

    public void setLastActivePeriod(String lastActivePeriod) {
        this.lastActivePeriod = lastActivePeriod;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLoan() {
        return loan;
    }

    public void setLoan(String loan) {
        this.loan = loan;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDeduction() {
        return deduction;
    }

    public void setDeduction(String deduction) {
        this.deduction = deduction;
    }

    public String getAdmissionPeriod() {
        return admissionPeriod;
    }

    public void setAdmissionPeriod(String admissionPeriod) {
        this.admissionPeriod = admissionPeriod;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getApprovedSubject() {
        return approvedSubject;
    }

    public void setApprovedSubject(String approvedSubject) {
        this.approvedSubject = approvedSubject;
    }

    public String getApprovedCredit() {
        return approvedCredit;
    }

    public void setApprovedCredit(String approvedCredit) {
        this.approvedCredit = approvedCredit;
    }

    public String getPpa() {
        return ppa;
    }

    public void setPpa(String ppa) {
        this.ppa = ppa;
    }

    public String getPga() {
        return pga;
    }

    public void setPga(String pga) {
        this.pga = pga;
    }
}

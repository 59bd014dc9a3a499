/*
 * Serializable holder for one event, with only String fields, each paired with a getter and setter
 * that pass the value through unchanged.
 */
package com.melralor.unab.event.model;

import java.io.Serializable;

/**
 * One event as EventTask reads it. Every field starts as "", because the BB list leaves some of
 * them unset and EventDetailFragment calls equals on them.
 */
public class EventVO implements Serializable {

    /**
     * Part of the serialized form; objects written under another value cannot be read back.
     */
    private static final long serialVersionUID = -2740913375620184519L;
    /**
     * The "" initializers only protect fields that no setter has touched. A setter given null
     * replaces the default, and calling equals on that getter's result would then throw
     * NullPointerException.
     */
    private String subreference = "";
    private String reference = "";
    private String code = "";
    private String title = "";
    private String description = "";
    /**
     * Dates and times are text, and "" means unset. Any parsing must handle that case, since
     * SimpleDateFormat.parse throws ParseException on "".
     */
    private String dateStart = "";
    private String dateEnd = "";
    private String timeStart = "";
    private String timeEnd = "";
    /**
     * timestart differs from timeStart only by letter case. They are two fields with separate
     * getters, getTimestart and getTimeStart, and setting one leaves the other as it was.
     */
    private String timestart = "";
    /**
     * Independent of timeEnd; neither is computed from the other.
     */
    private String strTimeEnd = "";
    /**
     * Held as text, not a boolean, so the default "" equals no flag value a caller compares it
     * with and reads as not set.
     */
    private String hasRegistration = "";
    /**
     * capacity and usedCapacity are text too. Integer.parseInt on the default "" throws
     * NumberFormatException, so check for "" before working out how many places are left.
     */
    private String capacity = "";
    private String usedCapacity = "";
    /**
     * Both QR fields hold whatever text was set; nothing here encodes or checks them.
     */
    private String qrCodeInscription = "";
    private String qrCodeAttendance = "";
    private String registrationDate = "";
    private String hasAttended = "";
    private String image = "";

    public String getSubreference() {
        return subreference;
    }

    public void setSubreference(String subreference) {
        this.subreference = subreference;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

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

    public String getDateStart() {
        return dateStart;
    }

    public void setDateStart(String dateStart) {
        this.dateStart = dateStart;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    public String getTimestart() {
        return timestart;
    }

    public void setTimestart(String timestart) {
        this.timestart = timestart;
    }

    public String getStrTimeEnd() {
        return strTimeEnd;
    }

    public void setStrTimeEnd(String strTimeEnd) {
        this.strTimeEnd = strTimeEnd;
    }

    public String getHasRegistration() {
        return hasRegistration;
    }

    public void setHasRegistration(String hasRegistration) {
        this.hasRegistration = hasRegistration;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getUsedCapacity() {
        return usedCapacity;
    }

    public void setUsedCapacity(String usedCapacity) {
        this.usedCapacity = usedCapacity;
    }

    public String getQrCodeInscription() {
        return qrCodeInscription;
    }

    public void setQrCodeInscription(String qrCodeInscription) {
        this.qrCodeInscription = qrCodeInscription;
    }

    public String getQrCodeAttendance() {
        return qrCodeAttendance;
    }

    public void setQrCodeAttendance(String qrCodeAttendance) {
        this.qrCodeAttendance = qrCodeAttendance;
    }

    public String getRegistrationDate() {
        return registrationDate;
    }

    public void setRegistrationDate(String registrationDate) {
        this.registrationDate = registrationDate;
    }

    public String getHasAttended() {
        return hasAttended;
    }

    public void setHasAttended(String hasAttended) {
        this.hasAttended = hasAttended;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

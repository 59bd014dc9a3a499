/*
 * Holds one message for the mail screens and for the serialized mail cache, with plain getters and
 * setters that check nothing. The three recipient lists start empty, so a message built without
 * recipients returns an empty list rather than null, though a setter can still store null. The
 * getters return the stored lists themselves, so adding to a returned list changes the message.
 * attachmentsInBody starts as null instead, which is what marks its images as not fetched yet.
 */
package com.melralor.unab.office365.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A message as Graph returns it. Recipients are maps with the keys "name" and "address".
 * receivedDateTime is the ISO 8601 text Graph sends (UTC).
 */
public class EmailVO implements Serializable {

    /**
     * Fixed so that copies saved earlier stay readable while the fields stay compatible; changing
     * the number makes those saves fail to deserialize.
     */
    private static final long serialVersionUID = 6021582278439951067L;
    private String id;
    private String subject;
    private String receivedDateTime;
    private String fromName;
    private String fromEmail;
    private String bodyPreview;
    private String bodyContent;
    private String parentFolderId;
    /**
     * Fields and setters use ArrayList and HashMap rather than the interfaces, because those
     * concrete classes are Serializable and keep the whole message writable.
     */
    private ArrayList<HashMap<String, String>> toRecipients = new ArrayList<>();
    private ArrayList<HashMap<String, String>> ccRecipients = new ArrayList<>();
    private ArrayList<HashMap<String, String>> bccRecipients = new ArrayList<>();
    /**
     * Changed locally when the user marks a message; syncReadStatus tells whether that change has
     * reached the server yet.
     */
    private boolean read;
    private boolean hasAttachments;
    /**
     * True while a change of the read state is on its way to the server.
     */
    private boolean syncReadStatus;
    /**
     * The images the body shows inline; null until they were fetched.
     */
    private ArrayList<AttachmentVO> attachmentsInBody;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getReceivedDateTime() {
        return receivedDateTime;
    }

    public void setReceivedDateTime(String receivedDateTime) {
        this.receivedDateTime = receivedDateTime;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromEmail() {
        return fromEmail;
    }

    public void setFromEmail(String fromEmail) {
        this.fromEmail = fromEmail;
    }

    public String getBodyPreview() {
        return bodyPreview;
    }

    public void setBodyPreview(String bodyPreview) {
        this.bodyPreview = bodyPreview;
    }

    public String getBodyContent() {
        return bodyContent;
    }

    public void setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
    }

    public String getParentFolderId() {
        return parentFolderId;
    }

    public void setParentFolderId(String parentFolderId) {
        this.parentFolderId = parentFolderId;
    }

    /**
     * Typed as List for callers, while the setter asks for an ArrayList so the stored value stays
     * serializable.
     */
    public List<HashMap<String, String>> getToRecipients() {
        return toRecipients;
    }

    public void setToRecipients(ArrayList<HashMap<String, String>> toRecipients) {
        this.toRecipients = toRecipients;
    }

    public List<HashMap<String, String>> getCcRecipients() {
        return ccRecipients;
    }

    public void setCcRecipients(ArrayList<HashMap<String, String>> ccRecipients) {
        this.ccRecipients = ccRecipients;
    }

    public List<HashMap<String, String>> getBccRecipients() {
        return bccRecipients;
    }

    public void setBccRecipients(ArrayList<HashMap<String, String>> bccRecipients) {
        this.bccRecipients = bccRecipients;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public boolean isHasAttachments() {
        return hasAttachments;
    }

    public void setHasAttachments(boolean hasAttachments) {
        this.hasAttachments = hasAttachments;
    }

    public boolean isSyncReadStatus() {
        return syncReadStatus;
    }

    /**
     * Set to true while the change is under way and back to false once it is settled; it is saved
     * with the message like any other field.
     */
    public void setSyncReadStatus(boolean syncReadStatus) {
        this.syncReadStatus = syncReadStatus;
    }

    /**
     * Null means not fetched yet. An empty list therefore means the images were fetched and there
     * were none.
     */
    public List<AttachmentVO> getAttachmentsInBody() {
        return attachmentsInBody;
    }

    public void setAttachmentsInBody(ArrayList<AttachmentVO> attachmentsInBody) {
        this.attachmentsInBody = attachmentsInBody;
    }
}

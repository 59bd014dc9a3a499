/*
 * Carries one participant's profile fields as strings, plus a checked flag, and is stored inside
 * ParticipantModel's serialized lists. compareTo orders participants by name alone, ignoring case,
 * so sorting a list of them gives alphabetical order. Two participants with the same name compare
 * as 0 even when their ids differ.
 */
package com.melralor.unab.participant.model;

import java.io.Serializable;

/**
 * A course participant (or message recipient). The id of the logged-in user is stored as "-1".
 * Participants sort by name.
 */
public class ParticipantVO implements Serializable, Comparable<ParticipantVO> {

    /**
     * Fixed so that lists saved by ParticipantModel stay readable; changing it makes those files
     * fail to load.
     */
    private static final long serialVersionUID = 2864017394518823301L;
    private String id;
    private String name;
    private String username;
    private String email;
    private String fullImage;
    private String iconImage;
    private String lastSeen;
    private String profileName;
    private String statusIcon;
    private String deltaSeconds;
    /**
     * Part of the serialized state, so a checked mark is saved along with a cached list.
     */
    private boolean checked;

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullImage() {
        return fullImage;
    }

    public void setFullImage(String fullImage) {
        this.fullImage = fullImage;
    }

    public String getIconImage() {
        return iconImage;
    }

    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getStatusIcon() {
        return statusIcon;
    }

    public void setStatusIcon(String statusIcon) {
        this.statusIcon = statusIcon;
    }

    public String getDeltaSeconds() {
        return deltaSeconds;
    }

    public void setDeltaSeconds(String deltaSeconds) {
        this.deltaSeconds = deltaSeconds;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int compareTo(ParticipantVO other) {
        // A null name counts as the empty string, so unnamed participants sort before named ones:
        // null against "B" compares "" with "B" and gives a negative result.
        String mine = name == null ? "" : name;
        String theirs = other.name == null ? "" : other.name;
        // Case is folded per character, so "ana" and "ANA" give 0, and "alba" sorts before "Bruno"
        // despite the capital B.
        return mine.compareToIgnoreCase(theirs);
    }
}

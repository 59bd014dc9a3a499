package com.melralor.unab.utils;

/**
 * STUDENT, PROFESSOR and COORDINATOR are the server's role ids (pref "roleId"; "3" is a
 * multiprofile user); the PROFILE_ values are the pref "profile".
 */
public enum Role {
    STUDENT("1"),
    PROFESSOR("2"),
    COORDINATOR("4"),
    PROFILE_STUDENT("student"),
    PROFILE_PROFESSOR("professor");

    private final String role;

    Role(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }
}

/*
 * Holds the screen-type enum that ParticipantActivity switches on to pick a fragment. It also
 * holds the string names of server request types and parameter keys used by the participant
 * screens.
 */
package com.melralor.unab.participant;

/**
 * The Class ParticipantConstants.
 */
public class ParticipantConstants {

    public enum TYPE {
        LIST, SELECT_LIST, SELECTED_LIST
    }

    // param names
    public static final String PARTICIPANT_LIST = "participantList";

    // request types
    public static final String PROFILE_GET_PUBLIC_CLIENT = "profileGetPublicClientV2";
    public static final String MSG_RECIPENT_LIST_CLIENT = "msgRecipentListClientV2";
    /**
     * Sent instead of MSG_RECIPENT_LIST_CLIENT when the course platform is "Blackboard".
     */
    public static final String MSG_RECIPENT_LIST_CLIENT_BB = "participantsBBGetListClient";

    // param names
    public static final String PROFILE_RESPONSE = "profileResponse";
    public static final String PARTICIPANT_USER = "user";
    public static final String KEY_PARTICIPANT = "participant";
}

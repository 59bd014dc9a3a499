package com.melralor.unab.message;

/**
 * Types of the message screens and names of the conversation functions.
 */
public class MessageConstants {

    /**
     * MessageActivity picks its screen from this value, passed under "type" in the content map:
     * NEW shows MessageNewFragment; DASH, COURSE and CIADE show MessageListFragment; DETAIL shows
     * MessageDetailFragment.
     */
    public static enum TYPE {DASH, COURSE, NEW, DETAIL, CIADE}

    /**
     * The messages of one conversation, and the reply to it.
     */
    public static final String MESSAGE_CONVERSATION_CLIENT = "msgConversationClientV3";
    public static final String MESSAGE_REPLY_CLIENT = "msgReplyClientV3";
}

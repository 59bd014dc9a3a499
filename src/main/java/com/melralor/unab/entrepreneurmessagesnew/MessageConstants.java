/*
 * Groups the message kinds that MessageActivity switches on with the string constants the
 * messaging code uses as map keys, extra names and identifiers. Each value is matched as an exact
 * string wherever it serves as a key, so changing one changes which entry is written or found.
 */
package com.melralor.unab.entrepreneurmessagesnew;

public class MessageConstants {

    /**
     * MessageActivity shows MessageNewFragment for NEW and MessageListFragment for DASH, COURSE
     * and CIADE. For DETAIL it starts another component with its extras; a missing type shows
     * nothing.
     */
    public static enum TYPE {DASH, COURSE, NEW, DETAIL, CIADE}

    // ######### LIST
    public static final String MESSAGE_RECIPIENTS = "messageRecipients";
    public static final String ROSTER_NAME = "roster_name";
    public static final String USER_FULL_NAME = "userFullName";
    public static final String ROSTER_USERNAME = "roster_username";
    public static final String ROSTER_ID = "roster_id";
    public static final String CELL_ID = "cell_id";
    /**
     * Key in the "com.melralor.unab.content" map whose value is a TYPE.
     */
    public static final String MESSAGE_TYPE = "type";
    public static final String INVOKED = "invoked";

    public static final String MESSAGE_NEW_CLIENT = "entreprenurMessageNewClient";
    public static final String MESSAGE_REPLY_CLIENT = "entreprenuarMessageReplyClient";
    public static final String MESSAGE_LIST_USER_CLIENT = "entreprenuarMessageListUserClient";
    public static final String PARTICIPANT_GET_ENTREPRENUER_LIST_CLIENT = "particiantGetEntreprenuerListClient";
    public static final String MESSAGE_CONVERSATION_CLIENT="entreprenuarMessageConversationClient";

    public static final String MESSAGE_CONVERSATION_CLIENT_CIADE ="msgConversationClientV3";
    public static final String MESSAGE_GET_CONVERSATION_ID="getConversationIdBySenderAndRecipentEntrepreneur";
    /**
     * These three are plain key strings, like those in the LIST group.
     */
    public static final String CONVERSATION_ID="conversationId";
    public static final String PARTNER_ID="partnerId";
    public static final String PARTNER_CELL="partnerCell";
    public static final String KEY_MESSAGE = "message";

    public static final String MESSAGE_SOURCE="messageSource";

    public static final String MESSAGE_LIST = "list";
    public static final String MESSAGE_TEXT = "message_text";
    public static final String MESSAGE_DATE = "message_date";

    //'DB'
    public static final String USER_NAME_FROM = "user_name_from";
    public static final String USER_FROM_ID = "user_id_from";

    public static final String MESSAGE_TO = "messageTo";
    public static final String MESSAGE_TYPE_NAME = "typeName";

    // ######### REPLY
    public static final String REPLY_MESSAGE_TEXT = "messageText";

    //Output
    public static final String MESSAGE_LIST_RESPONSE = "messageListResponse";
    /**
     * One output key for each operation: message list, new message, reply and conversation.
     */
    public static final String NEW_MESSAGE_RESPONSE = "newMessageResponse";
    public static final String REPLY_RESPONSE = "replyResponse";
    public static final String CONVERSATION_RESPONSE = "conversationResponse";

    //INTENT
    public static final String NEW_MESSAGE = "new_message";
    public static final String REPLY_MESSAGE = "reply_message";
    public static final String MESSAGE_DISPLAY= "messageDisplayBreak";

}

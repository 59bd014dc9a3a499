package com.melralor.unab.message.model;

import java.io.Serializable;

/**
 * One conversation of a message list: the partner, the last message and its date. The id is the
 * partner's user id, which is also the key of the conversation in MessageModel. typeName and imgUrl
 * are filled only by the entrepreneur message list.
 */
public class MessageVO implements Serializable {

    private static final long serialVersionUID = -3561409262389517452L;
    private String id;
    private String fromUser;
    private String content;
    private String date;
    private String messageSource;
    private String typeName;
    private String imgUrl;
    /**
     * True when the cached conversation may be older than the list, so the detail reloads it.
     */
    private boolean detailUpdate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessageSource() {
        return messageSource;
    }

    public void setMessageSource(String messageSource) {
        this.messageSource = messageSource;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isDetailUpdate() {
        return detailUpdate;
    }

    public void setDetailUpdate(boolean detailUpdate) {
        this.detailUpdate = detailUpdate;
    }
}

package com.melralor.unab.entrepreneurmessagesnew.model;

/**
 * The entrepreneur messages' cache: the course messages' model, in files of its own, so the two
 * inboxes (both under the dashboard's key) stay apart.
 */
public class MessageModel extends com.melralor.unab.message.model.MessageModel {

    private static volatile MessageModel sMessageModel;

    private MessageModel() {
        super("MessageModel_EntrepreneurNew.fwd", "MessageModelByUser_EntrepreneurNew.fwd");
    }

    public static MessageModel getInstance() {
        if (sMessageModel == null) {
            synchronized (MessageModel.class) {
                if (sMessageModel == null) {
                    sMessageModel = new MessageModel();
                }
            }
        }
        return sMessageModel;
    }
}

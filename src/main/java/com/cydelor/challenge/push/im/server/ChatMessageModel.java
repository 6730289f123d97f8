/*
 * Plain mutable holder for one chat message's fields. The constructor sets only type, and every
 * other field is assigned directly.
 */
package com.cydelor.challenge.push.im.server;

/**
 * One chat message as the IM server and the message store hold it.
 */
public class ChatMessageModel {
    public String msgId;
    public String fromUid;
    public String toUid;
    public String body;
    public int msgType;
    /** send or receive, as the chat screens mark it */
    public int type;
    public int isRead;
    public long sendTime;
    public String bigPhoto;
    public String imageUrl;

    public ChatMessageModel(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Leaves out bigPhoto and imageUrl.
        return "ChatMessageModel{msgId=" + msgId + ", fromUid=" + fromUid + ", toUid=" + toUid
                + ", body=" + body + ", msgType=" + msgType + ", type=" + type + ", isRead=" + isRead
                + ", sendTime=" + sendTime + "}";
    }
}

package com.cydelor.challenge.server.model;

/**
 * A friend (match) as the chat server sends it and the friend store keeps it as JSON.
 */
public class MatchUser {
    public String uid;
    public String headImg;
    public int createTime;
    public int isNew;
    public int status;
    public int friendState;
    public int fIsDelete;
    public int likeState;
    public int sendType;
    public boolean hasJustBeenAdd;
    public LastMessage recentMsg;

    public static class LastMessage {
        public String fuid;
        public String tuid;
        public String msg;
        public int msgType;
        public int isRead;
        public long createTime = Long.MIN_VALUE;
    }
}

/*
 * Server-sent friend record whose integer state flags are read by isDatingUser and
 * isDatingLiveUser. LastMessage holds the latest chat line.
 */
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

    public String getHeadImageUrl() {
        return headImg;
    }

    /**
     * A match in its timed chat, not (yet) an accepted friend.
     */
    public boolean isDatingUser() {
        // Any friendState other than 1, including the default 0, counts as dating.
        return friendState != 1;
    }

    /**
     * A dating match that is neither deleted nor out of time (status 2).
     */
    public boolean isDatingLiveUser() {
        // friendState 0, fIsDelete 0 and status 1 give true; status 2 or fIsDelete 1 gives false.
        return isDatingUser() && fIsDelete != 1 && status != 2;
    }

    public String logUser() {
        // A null recentMsg prints as null instead of throwing.
        return "uid=" + uid + " status=" + status + " friendState=" + friendState + " isNew=" + isNew
                + " recentMsg=" + (recentMsg == null ? null : recentMsg.msg);
    }

    public static class LastMessage {
        public String fuid;
        public String tuid;
        public String msg;
        public int msgType;
        public int isRead;
        /**
         * Starts at Long.MIN_VALUE, below any real time, and keeps that value when nothing sets
         * the field.
         */
        public long createTime = Long.MIN_VALUE;

        /**
         * isRead is 1 while unread (UserManager.setMessageRead stores 0 for read).
         */
        public boolean isNewMessage() {
            return isRead == 1;
        }
    }
}

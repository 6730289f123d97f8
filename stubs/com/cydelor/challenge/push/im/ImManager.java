/*
 * Stand-in for the IM push service (no IM server here). Message ids are "<prefix>-<sequence>";
 * parseMsgId reads the sequence. A deleted conversation leaves the local message store; a new
 * friend's notification is only logged.
 */
package com.cydelor.challenge.push.im;

import android.content.Context;

import com.cydelor.challenge.database.LatestMessageHistory;
import com.cydelor.challenge.database.MessageHistory;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.utils.Logger;

public class ImManager {

    /**
     * The number that ends a message id ("m-42" gives 42, "17" gives 17); 0 when it ends in no digit.
     */
    public static int parseMsgId(String msgId) {
        if (msgId == null) {
            return 0;
        }
        int start = msgId.length();
        while (start > 0 && Character.isDigit(msgId.charAt(start - 1)) && msgId.length() - start < 9) {
            start--;
        }
        return start == msgId.length() ? 0 : Integer.parseInt(msgId.substring(start));
    }

    public static void deleteConversation(String uid, String friendUid) {
        MessageHistory.removeMessageHistory(uid, friendUid);
        LatestMessageHistory.removeMessageHistory(uid, friendUid);
    }

    public static void notifyNewFriend(Context context, MatchUser friend, String uid) {
        Logger.log("ImManager", "new friend " + friend.uid + " for " + uid);
    }
}

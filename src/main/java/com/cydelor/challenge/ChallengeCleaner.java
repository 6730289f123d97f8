/*
 * Clears local chat state in one pass: both message tables through DatabaseManager, the stored
 * matches through MatchUserDao, and the sp_name_user preferences.
 */
package com.cydelor.challenge;

import android.app.Activity;
import android.content.Context;

import com.cydelor.challenge.database.DatabaseManager;
import com.cydelor.challenge.database.LatestMessageHistory;
import com.cydelor.challenge.database.MatchUserDao;
import com.cydelor.challenge.database.MessageHistory;

/**
 * Drops the signed-in user's chat data on logout: the message store and the saved user.
 */
public class ChallengeCleaner {

    public static void clear(Activity activity) {
        DatabaseManager.getInstance().deleteAll(MessageHistory.getTableName());
        DatabaseManager.getInstance().deleteAll(LatestMessageHistory.getTableName());
        MatchUserDao.clearAll();
        // apply writes the cleared preferences asynchronously, so this returns before the disk is
        // updated.
        activity.getSharedPreferences("sp_name_user", Context.MODE_PRIVATE).edit().clear().apply();
    }
}

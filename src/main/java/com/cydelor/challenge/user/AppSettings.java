/*
 * Reads and writes the challenge settings in one private SharedPreferences file, fetched afresh
 * from the given context on every call; only the friend list sync time has a setter.
 */
package com.cydelor.challenge.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The chat library's settings: friend list sync time, target gender (1 male, 2 female), age check.
 */
public class AppSettings {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("challenge_settings", Context.MODE_PRIVATE);
    }

    public static long getFriendListSyncTime(Context context) {
        // -1 means no sync time has been recorded yet.
        return prefs(context).getLong("friend_list_sync_time", -1L);
    }

    public static void setFriendListSyncTime(Context context, long time) {
        prefs(context).edit().putLong("friend_list_sync_time", time).apply();
    }

    public static int getTargetGender(Context context) {
        // 0 when unset, which is neither of the two genders.
        return prefs(context).getInt("target_gender", 0);
    }

    public static boolean isAgeCheckEnabled(Context context) {
        // On when nothing has been stored.
        return prefs(context).getBoolean("age_check_enabled", true);
    }
}

/*
 * Stores matched users for each owning account in one table, keyed in user_id by "ownerId_userId",
 * with the whole MatchUser kept as JSON. saveOrUpdateFriend looks the key up and then updates or
 * inserts; replaceFriends either upserts a list or clears one owner's rows; getFriends scans the
 * whole table and keeps rows whose key starts with the owner. Every call goes through
 * DatabaseManager, so its init must have run, and exceptions are printed and swallowed.
 */
package com.cydelor.challenge.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.JsonUtils;
import com.cydelor.common.utils.Logger;
import com.cydelor.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MatchUserDao {
    private static final String TAG = "MatchUserDao";

    public static String getTableName() {
        return TableNameUtils.getTableName(ChatTables.ExtraTable.class.getSimpleName());
    }

    /**
     * E.g. ("42", "7") gives "42_7"; a missing part gives "".
     */
    private static String buildRowKey(String ownerId, String userId) {
        if(TextUtils.isEmpty(ownerId) || TextUtils.isEmpty(userId)){
            return "";
        }
        return ownerId + "_" + userId;
    }

    private static String parseOwnerId(String rowKey) {
        if (TextUtils.isEmpty(rowKey)) {
            return "";
        }
        // Only the piece before the first underscore is returned, e.g. "42_7" gives "42". "42_"
        // splits to one piece, since trailing empty strings are dropped, and gives "".
        if (rowKey.split("_").length < 2) {
            return "";
        }
        return rowKey.split("_")[0];
    }


    /*------------------------新建数据---------------*/
    public static void saveOrUpdateFriend(final String ownerId, MatchUser userInfo) {
        // With an empty owner or uid nothing is written.
        if (StringUtils.isEmpty(ownerId) || TextUtils.isEmpty(userInfo.uid)) {
            return;
        }

        String[] whereArgs = new String[]{buildRowKey(ownerId, userInfo.uid)};
        Cursor cs = null;
        try {
            // This query only checks whether the key exists; a null cursor from a failed query
            // makes moveToNext throw below, and the exception is caught, so nothing is written.
            cs = DatabaseManager.getInstance().queryWhere(getTableName(), "user_id = ?", whereArgs, null);

            ContentValues contentValues = new ContentValues();
            contentValues.put("user_id", buildRowKey(ownerId, userInfo.uid));

            // update_time prefers the recent message's createTime. Long.MIN_VALUE means that time
            // is unset; then the time in isNew, else the user's own createTime is the fallback.
            if(userInfo.recentMsg != null && userInfo.recentMsg.createTime != Long.MIN_VALUE){
                contentValues.put("update_time", userInfo.recentMsg.createTime);
            }else if(userInfo.isNew > 0){
                contentValues.put("update_time", userInfo.isNew);
            }else{
                contentValues.put("update_time", userInfo.createTime);
            }

            contentValues.put("user_type", userInfo.status);
            // getFriends rebuilds users from this column alone; the other columns are not read
            // back.
            contentValues.put("user_info_json", JsonUtils.toJson(userInfo));

            // Any row returned means the key exists. The lookup and the write are separate
            // DatabaseManager calls, each in its own transaction.
            if (cs.moveToNext()) {
                Logger.d(TAG, "saveOrUpdateFriendInfo: do update ");
                //update
                DatabaseManager.getInstance().update(getTableName(), "user_id = ?", whereArgs, contentValues);
            } else {
                Logger.d(TAG, "saveOrUpdateFriendInfo: do insert ");
                DatabaseManager.getInstance().insert(getTableName(), contentValues);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
    }

    public static void deleteFriend(String ownerId, String userId) {
        if (StringUtils.isEmpty(ownerId) || TextUtils.isEmpty(userId)) {
            return;
        }
        String[] whereArgs = new String[]{buildRowKey(ownerId, userId)};
        try {
            DatabaseManager.getInstance().delete(getTableName(), "user_id = ?", whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void replaceFriends(final String ownerId, List<MatchUser> matchUsers) {
        // A null or empty list clears this owner's rows (keys "ownerId_..."). A non-empty list only
        // upserts and never removes rows missing from it.
        if (CollectionUtils.isEmpty(matchUsers)) {
            // substr compares the first length("ownerId_") characters of each key, e.g. owner "42"
            // matches "42_7" but not "420_7".
            DatabaseManager.getInstance().delete(getTableName(), "substr(user_id, 1, length(?)) = ?", new String[]{ownerId + "_", ownerId + "_"});
            return;
        }

        for (MatchUser u : matchUsers) {
            saveOrUpdateFriend(ownerId, u);
        }
    }

    /* ----------------------获取数据-----------------*/

    private static MatchUser parseUser(Cursor cs) {
        String json = cs.getString(cs.getColumnIndex("user_info_json"));
        return JsonUtils.fromJson(json, MatchUser.class);
    }

    public static void clearAll() {
        // Clears the rows of every owner, not just one.
        DatabaseManager.getInstance().deleteAll(getTableName());
    }


    public static List<MatchUser> getFriends(String ownerId) {
        // null means an empty owner or a failed read, while an empty list means no stored rows for
        // this owner.
        if (TextUtils.isEmpty(ownerId)) {
            return null;
        }
        List<MatchUser> result = null;
        Cursor cs = null;
        try {
            // The whole table is read and then filtered in Java by each key's owner part.
            cs = DatabaseManager.getInstance().queryTable(getTableName());
            result = new ArrayList<>();

            while (cs.moveToNext()) {
                String key = cs.getString(cs.getColumnIndex("user_id"));
                if (ownerId.equals(parseOwnerId(key))) {
                    result.add(parseUser(cs));
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        // Reached only when an exception was thrown in the try block.
        return null;
    }

}

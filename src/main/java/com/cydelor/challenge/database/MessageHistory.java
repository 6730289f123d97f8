/*
 * Stores every chat message in the message table, one row per chat_id and msgId pair, and reads
 * them back newest first. Each write first queries for a row with the same pair, then updates it
 * or inserts a new one; the list variant runs that for each element in order. updateMessageHistory
 * finds a row by the old message's msgId and overwrites it with the new message's fields.
 * getMessageListHistory pages through a conversation by offset, and getMessageListHistoryTime
 * returns up to 20 messages at or before a timestamp. Database exceptions are caught and printed,
 * so reads return whatever was collected.
 */
package com.cydelor.challenge.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MessageHistory {

    private static final String TAG = "MessageHistory";

    public static String getTableName() {
        return TableNameUtils.getTableName(ChatTables.MessageTable.class.getSimpleName());
    }

    /**
     * The key depends on argument order: ("u1", "f2") gives "u1_f2". Reads, writes and deletes
     * must pass the logged-in user first to meet the same rows. Returns "" when either id is
     * blank.
     */
    public static String buildChatId(String userID, String friendUID) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID)) {
            return "";
        }
        return userID + "_" + friendUID;
    }

    /**
     * Builds an ORDER BY fragment; for example, ("createTime", false) gives "createTime desc".
     */
    private static String buildOrderBy(String column, boolean ascending) {
        return String.format(Locale.getDefault(), "%s %s", column, ascending ? "asc" : "desc");
    }

    /**
     * Builds a SQL "offset,count" limit: pageIndex 1 with pageSize 20 gives "20,20". Locale.US
     * keeps the digits ASCII.
     */
    private static String buildLimit(int pageIndex, int pageSize) {
        return String.format(Locale.US, "%d,%d", pageIndex * pageSize, pageSize);
    }

    /**
     * 更新某人的消息缓存
     *
     * @param userID           登录用户 ID
     * @param friendUID        聊天好友 UID
     * @param chatMessageModel 消息对象
     */
    public static void saveOrUpdateMessageHistory(String userID, String friendUID, ChatMessageModel chatMessageModel) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID) || chatMessageModel == null) {
            // Blank ids or a null message are ignored, and nothing is written.
            return;
        }

        Logger.log(TAG, "saveOrUpdateMessageHistory: userID = " + userID + ", friendUID = " + friendUID + ", chatMessageModel = "
                + chatMessageModel.toString());

        // A message is identified by its conversation plus its msgId, so the same msgId in two
        // chats gives two rows.
        String selection = "chat_id = ? and msgId = ?";
        // String.valueOf turns a null msgId into the text "null".
        String selectionArgs[] = {buildChatId(userID, friendUID), String.valueOf(chatMessageModel.msgId)};
        Logger.log(TAG, "saveOrUpdateMessageHistory: selection = " + selection);
        Logger.log(TAG, "saveOrUpdateMessageHistory: selectionArgs = " + Arrays.toString(selectionArgs));

        Cursor cursor = null;
        try {
            // The query is only an existence check; no order or limit is needed.
            cursor = DatabaseManager.getInstance().queryLimited(getTableName(), selection, selectionArgs, null, null);

            ContentValues cv = new ContentValues();
            cv.put("createTime", String.valueOf(chatMessageModel.sendTime));
            cv.put("chat_id", buildChatId(userID, friendUID));
            cv.put("fuid", chatMessageModel.fromUid);
            cv.put("tuid", chatMessageModel.toUid);
            cv.put("msg", chatMessageModel.body);
            cv.put("msgType", chatMessageModel.msgType);
            cv.put("sendType", chatMessageModel.type);
            cv.put("isRead", chatMessageModel.isRead);
            cv.put("bigPhoto", chatMessageModel.bigPhoto);
            cv.put("imageUrl", chatMessageModel.imageUrl);
            // Every column except _id is set, so an update replaces all stored fields.
            cv.put("msgId", chatMessageModel.msgId);
            if (cursor.moveToNext()) {
                Logger.log(TAG, "saveOrUpdateMessageHistory: do update ");
                // The update uses the same selection, so every row with this chat_id and msgId
                // pair is overwritten.
                DatabaseManager.getInstance().update(getTableName(), selection, selectionArgs, cv);
            } else {
                Logger.log(TAG, "saveOrUpdateMessageHistory: do insert ");
                // No matching pair exists, so a new row is inserted and gets a new
                // auto-incremented _id.
                DatabaseManager.getInstance().insert(getTableName(), cv);
            }
        } catch (Exception e) {
            // Failures are only printed; the cursor is still closed in finally.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 更新某人的消息缓存
     *
     * @param userID           登录用户 ID
     * @param friendUID        聊天好友 UID
     * @param chatMessageModel 消息对象
     */
    public static void saveOrUpdateMessageListHistory(String userID, String friendUID, List<ChatMessageModel> chatMessageModel) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID) || CollectionUtils.isEmpty(chatMessageModel)) {
            // Blank ids or an empty list are ignored.
            return;
        }

        Logger.log(TAG, "saveOrUpdateMessageListHistory: userID = " + userID + ", friendUID = " + friendUID + ", chatMessageModel = "
                + chatMessageModel.toString());
        for (ChatMessageModel model : chatMessageModel) {
            // Each element runs its own query and write, so an error in one is caught inside and
            // the loop continues.
            saveOrUpdateMessageHistory(userID, friendUID, model);
        }
    }

    /**
     * 更新某人的消息缓存
     *
     * @param userID   登录用户 ID
     * @param friendID 聊天好友 UID
     */
    public static void updateMessageHistory(String userID, String friendID, ChatMessageModel oldModel, ChatMessageModel newModel) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendID) || oldModel == null || newModel == null) {
            // Both models must be present; oldModel locates the row and newModel supplies the
            // data.
            return;
        }

        Logger.log(TAG, "updateMessageHistory: userID = " + userID + ", friendUID = " + friendID + ", oldModel = " + oldModel.toString() + ", newModel = " + newModel.toString());
        // 构造查询条件
        String selection = "chat_id = ? and msgId = ?";
        // The row is looked up by the old message's msgId.
        String selectionArgs[] = {buildChatId(userID, friendID), String.valueOf(oldModel.msgId)};
        Logger.log(TAG, "updateMessageHistory: selection = " + selection);
        Logger.log(TAG, "updateMessageHistory: selectionArgs = " + Arrays.toString(selectionArgs));

        Cursor cursor = null;
        try {
            // 查询对应的聊天信息
            cursor = DatabaseManager.getInstance().queryLimited(getTableName(), selection, selectionArgs, null, null);
            Logger.log(TAG, "updateMessageHistory: query count = " + cursor.getCount());

            // If no row matches the old msgId, nothing is written and nothing is inserted.
            if (cursor.moveToNext()) {
                ContentValues cv = new ContentValues();
                cv.put("chat_id", buildChatId(userID, friendID));
                cv.put("createTime", String.valueOf(newModel.sendTime));
                cv.put("fuid", newModel.fromUid);
                cv.put("tuid", newModel.toUid);
                cv.put("msg", newModel.body);
                cv.put("msgType", newModel.msgType);
                cv.put("sendType", newModel.type);
                cv.put("isRead", newModel.isRead);
                cv.put("bigPhoto", newModel.bigPhoto);
                cv.put("imageUrl", newModel.imageUrl);
                // The stored msgId becomes newModel's, so later lookups must use the new id.
                cv.put("msgId", newModel.msgId);
                // The selection still carries the old msgId, which is what locates the row being
                // rewritten.
                DatabaseManager.getInstance().update(getTableName(), selection, selectionArgs, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获得对应的消息列表封装
     *
     * @param userID    登录用户 ID
     * @param friendUID 聊天好友 UID
     * @param pageIndex 页码（每页 20 条）
     * @return 返回本地缓存的对应的历史消息列表
     */
    public static List<ChatMessageModel> getMessageListHistory(String userID, String friendUID, int pageIndex) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID)) {
            // Blank ids give a new empty list, never null.
            return new ArrayList<>();
        }

        Logger.log(TAG, "getMessageListHistory: userID = " + userID + ", friendUID = " + friendUID + ", index = " + pageIndex);

        String selection = "chat_id = ?";
        String selectionArgs[] = {buildChatId(userID, friendUID)};
        Logger.log(TAG, "getMessageListHistory: selection = " + selection);
        Logger.log(TAG, "getMessageListHistory: selectionArgs = " + Arrays.toString(selectionArgs));

        List<ChatMessageModel> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The page size is fixed at 20 and the order is newest first: pageIndex 0 gives limit
            // "0,20", and pageIndex 1 gives "20,20".
            cursor = DatabaseManager.getInstance().queryLimited(getTableName(), selection, selectionArgs, buildOrderBy("createTime", false), buildLimit(pageIndex, 20));
            Logger.log(TAG, "getMessageListHistory: query count = " + cursor.getCount());

            while (cursor.moveToNext()) {
                // Rows are added in cursor order, so index 0 holds the newest message of the page.
                result.add(readMessage(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.log(TAG, "getMessageListHistory: result = " + result.toString());
        // After an exception, the rows read so far are returned, which may be none.
        return result;
    }

    /**
     * 获得指定时间及之前的最多 20 条消息
     *
     * @param userID    登录用户 ID
     * @param friendUID 聊天好友 UID
     * @param time      起始时间
     * @return 返回本地缓存的对应的历史消息列表
     */
    public static List<ChatMessageModel> getMessageListHistoryTime(String userID, String friendUID, long time) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID)) {
            // Blank ids give a new empty list, never null.
            return new ArrayList<>();
        }

        Logger.log(TAG, "getMessageListHistoryTime: userID = " + userID + ", friendUID = " + friendUID + ", startTime = " + time);

        // The bound is inclusive, so a message whose createTime equals time is returned too.
        String selection = "chat_id = ? and createTime <= ?";
        String[] selectionArgs = {buildChatId(userID, friendUID), String.valueOf(time)};
        Logger.log(TAG, "getMessageListHistoryTime: selection = " + selection);
        Logger.log(TAG, "getMessageListHistoryTime: selectionArgs = " + Arrays.toString(selectionArgs));

        List<ChatMessageModel> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The offset is always 0: this returns the 20 newest messages at or before time,
            // newest first.
            cursor = DatabaseManager.getInstance().queryLimited(getTableName(), selection, selectionArgs, buildOrderBy("createTime", false), buildLimit(0, 20));
            Logger.log(TAG, "getMessageListHistory: query count = " + cursor.getCount());

            while (cursor.moveToNext()) {
                result.add(readMessage(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Logger.log(TAG, "getMessageListHistoryTime: result = " + result.toString());
        return result;
    }

    /**
     * 通过 Cursor 读取对应的聊天消息
     *
     * @param cursor 数据源
     * @return 返回从 Cursor 读取到的消息对象
     */
    private static ChatMessageModel readMessage(Cursor cursor) {
        // Also reads msgId, so a returned model can be passed back as oldModel to
        // updateMessageHistory. The cursor must already be on a row.
        ChatMessageModel message = new ChatMessageModel(0);
        message.sendTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        message.fromUid = cursor.getString(cursor.getColumnIndex("fuid"));
        message.toUid = cursor.getString(cursor.getColumnIndex("tuid"));
        message.body = cursor.getString(cursor.getColumnIndex("msg"));
        message.msgType = cursor.getInt(cursor.getColumnIndex("msgType"));
        message.type = cursor.getInt(cursor.getColumnIndex("sendType"));
        message.isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
        message.bigPhoto = cursor.getString(cursor.getColumnIndex("bigPhoto"));
        message.imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
        message.msgId = cursor.getString(cursor.getColumnIndex("msgId"));
        return message;
    }

    /**
     * 移除某人的消息记录
     *
     * @param userID    登录用户 ID
     * @param friendUID 聊天好友 UID
     */
    public static void removeMessageHistory(String userID, String friendUID) {
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID)) {
            // Blank ids delete nothing.
            return;
        }

        Logger.log(TAG, "removeMessageHistory: userID = " + userID + ", friendUID = " + friendUID);

        String selection = "chat_id = ?";
        String selectionArgs[] = {buildChatId(userID, friendUID)};
        // Deletes every stored message for this direction of chat_id.
        DatabaseManager.getInstance().delete(getTableName(), selection, selectionArgs);

    }
}

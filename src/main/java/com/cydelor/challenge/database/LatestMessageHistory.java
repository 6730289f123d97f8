/*
 * Keeps at most one row per conversation in the latest-message table, holding the newest message
 * between the logged-in user and one friend. Rows are keyed by a chat_id built from both ids.
 * saveOrUpdateMessageHistory inserts when no row exists, and otherwise overwrites only when the
 * incoming message is newer by sendTime or, at equal time, by parsed msgId.
 * saveOrUpdateMessageListHistory sorts a batch newest first and passes only its head to that
 * method. syncLatestMsgListHistory reads these rows back into each MatchUser's recent message for
 * the chat list. Database exceptions are caught and printed, so callers see no failure.
 */
package com.cydelor.challenge.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.cydelor.challenge.push.im.ImManager;
import com.cydelor.challenge.push.im.server.ChatMessageModel;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.common.utils.CollectionUtils;
import com.cydelor.common.utils.Logger;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LatestMessageHistory {

    private static final String TAG = "LatestMessageHistory";

    /**
     * Derives the table name from the simple class name through TableNameUtils, so renaming
     * LatestMessageTable changes the table it reads and writes.
     */
    public static String getTableName() {
        return TableNameUtils.getTableName(ChatTables.LatestMessageTable.class.getSimpleName());
    }

    /**
     * The key depends on argument order: ("u1", "f2") gives "u1_f2" and ("f2", "u1") gives
     * "f2_u1". Pass the logged-in user first so reads and writes hit the same row. Returns "" when
     * either id is blank.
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
     * Builds a SQL "offset,count" limit: pageIndex 2 with pageSize 20 gives "40,20". Locale.US
     * keeps the digits ASCII for SQL.
     */
    private static String buildLimit(int pageIndex, int pageSize) {
        return String.format(Locale.US, "%d,%d", pageIndex * pageSize, pageSize);
    }

    /**
     * 更新某人的最新的消息缓存
     *
     * @param userID           登录用户 ID
     * @param friendUID        聊天好友 UID
     * @param chatMessageModel 消息对象
     */
    public static void saveOrUpdateMessageHistory(String userID, String friendUID, ChatMessageModel chatMessageModel) {
        // 判断参数是否有效
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID) || chatMessageModel == null) {
            // Blank ids or a null message are silently ignored, and nothing is written.
            return;
        }

        Logger.log(TAG, "saveOrUpdateMessageHistory: userID = " + userID + ", friendUID = " + friendUID + ", chatMessageModel = "
                + chatMessageModel.toString());

        // 构造查询条件
        String selection = "chat_id = ?";
        String selectionArgs[] = {buildChatId(userID, friendUID)};
        Logger.log(TAG, "saveOrUpdateMessageHistory: selection = " + selection);
        Logger.log(TAG, "saveOrUpdateMessageHistory: selectionArgs = " + Arrays.toString(selectionArgs));

        Cursor cursor = null;
        try {
            // 查询对应的聊天信息
            cursor = DatabaseManager.getInstance().queryLimited(getTableName(), selection, selectionArgs, null, null);

            ContentValues cv = new ContentValues();
            // The stored time is sendTime as text. It is read back with getLong and compared as a
            // number.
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
            // cv carries every column except _id, so an update overwrites the whole stored
            // message.
            cv.put("msgId", chatMessageModel.msgId);
            // 返回的记录数大于 0，说明更新，反之说明是插入
            if (cursor.moveToNext()) {
                Logger.log(TAG, "saveOrUpdateMessageHistory: do update ");
                long createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
                String msgId = cursor.getString(cursor.getColumnIndex("msgId"));
                // A strictly newer send time wins. An older message, for example sendTime 100
                // against a stored 200, is dropped, so late arrivals cannot push back the head.
                if (chatMessageModel.sendTime > createTime) {
                    DatabaseManager.getInstance().update(getTableName(), selection, selectionArgs, cv);
                } else if (chatMessageModel.sendTime == createTime) {
                    // 时间相等时，比较 msgId 判断是否更新
                    if (!TextUtils.isEmpty(chatMessageModel.msgId) && !TextUtils.isEmpty(msgId)
                            && ImManager.parseMsgId(chatMessageModel.msgId) >= ImManager.parseMsgId(msgId)) {
                        // Reached only on equal times when both msgIds are non-empty and the
                        // incoming parsed id is at least the stored one. An equal id rewrites the
                        // row with the same data. If either msgId is empty, nothing is written.
                        DatabaseManager.getInstance().update(getTableName(), selection, selectionArgs, cv);
                    }
                }
            } else {
                Logger.log(TAG, "saveOrUpdateMessageHistory: do insert ");
                // This is the first message seen for this conversation.
                DatabaseManager.getInstance().insert(getTableName(), cv);
            }
        } catch (Exception e) {
            // Any database or parse error is only printed, and the cursor is still closed in
            // finally.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 更新某人的最新的消息缓存
     *
     * @param userID           登录用户 ID
     * @param friendUID        聊天好友 UID
     * @param chatMessageModel 消息对象
     */
    public static void saveOrUpdateMessageListHistory(String userID, String friendUID, List<ChatMessageModel> chatMessageModel) {
        // 判断参数是否有效
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID) || CollectionUtils.isEmpty(chatMessageModel)) {
            // An empty or null list returns at once, so get(0) below never fails.
            return;
        }

        Logger.log(TAG, "saveOrUpdateMessageListHistory: userID = " + userID + ", friendUID = " + friendUID + ", before chatMessageModel = "
                + chatMessageModel.toString());

        // 根据时间顺序进行排序
        Collections.sort(chatMessageModel, new Comparator<ChatMessageModel>() {
            // Sorting changes the caller's list in place.
            @Override
            public int compare(ChatMessageModel t0, ChatMessageModel t1) {
                // The arguments are swapped, so the order is descending: send times 5, 9 and 7
                // become 9, 7, 5. The sort is stable, so equal times keep their input order.
                return Long.compare(t1.sendTime, t0.sendTime);
            }
        });

        // After this log, only element 0 (the newest by sendTime) is saved; the other messages do
        // not touch this table.
        Logger.log(TAG, "saveOrUpdateMessageListHistory: userID = " + userID + ", friendUID = " + friendUID + ", after chatMessageModel = "
                + chatMessageModel.toString());

        // 保留最新一条消息
        saveOrUpdateMessageHistory(userID, friendUID, chatMessageModel.get(0));
    }

    /**
     * 同步更新用户聊天列封装
     *
     * @param userID         登录用户 ID
     * @param matchUserModel 匹配列表对象
     */
    public static void syncLatestMsgListHistory(String userID, List<MatchUser> matchUserModel) {
        // 判断参数是否有效
        if (CollectionUtils.isEmpty(matchUserModel)) {
            // userID is not checked. A blank one makes chat_id "", which matches only rows with an
            // empty chat_id, and this class never writes such rows.
            return;
        }

        Logger.log(TAG, "syncLatestMsgListHistory: matchUsers size = " + matchUserModel.size());

        // 逐个更新用户聊天列表头部
        for (int i = 0; i < matchUserModel.size(); i++) {
            // Each MatchUser is updated in place, so the caller's list objects carry the result.
            MatchUser matchUser = matchUserModel.get(i);
            // 构造查询条件
            String selection = "chat_id = ?";
            // matchUser.uid takes the friend position in the key.
            String selectionArgs[] = {buildChatId(userID, matchUser.uid)};
            Logger.log(TAG, "syncLatestMsgListHistory: selection = " + selection);
            Logger.log(TAG, "syncLatestMsgListHistory: selectionArgs = " + Arrays.toString(selectionArgs));

            Cursor cursor = null;
            try {
                // 查询该用户最新的一条消息
                cursor = DatabaseManager.getInstance().queryLimited(getTableName(), selection, selectionArgs, buildOrderBy("createTime", false), buildLimit(0, 1));
                // The query orders by createTime descending with limit "0,1", so the count is 0 or
                // 1.
                Logger.log(TAG, "syncLatestMsgListHistory: query count = " + cursor.getCount());

                if (cursor.moveToNext()) {
                    // readMessage leaves msgId unread, so only the fields copied below are used.
                    ChatMessageModel msg = readMessage(cursor);
                    // sendType is taken from the local row whenever one exists, even when
                    // recentMsg is kept below.
                    matchUser.sendType = msg.type;
                    // 更新用户历史聊天记录的消息
                    if (matchUser.recentMsg == null) {
                        // When the user has no recent message, the local row fills it in full.
                        matchUser.recentMsg = new MatchUser.LastMessage();
                        matchUser.recentMsg.fuid = msg.fromUid;
                        matchUser.recentMsg.tuid = msg.toUid;
                        matchUser.recentMsg.createTime = msg.sendTime;
                        matchUser.recentMsg.msg = msg.body;
                        matchUser.recentMsg.isRead = msg.isRead;
                        matchUser.recentMsg.msgType = msg.msgType;
                    } else if (msg.sendTime > matchUser.recentMsg.createTime) {
                        // An existing recent message is replaced only by a strictly newer local
                        // one; at equal times the existing copy is kept. Image fields are not
                        // copied.
                        matchUser.recentMsg.fuid = msg.fromUid;
                        matchUser.recentMsg.tuid = msg.toUid;
                        matchUser.recentMsg.createTime = msg.sendTime;
                        matchUser.recentMsg.msg = msg.body;
                        matchUser.recentMsg.isRead = msg.isRead;
                        matchUser.recentMsg.msgType = msg.msgType;
                    }
                }
            } catch (Exception e) {
                // A failure for one user is printed, and the loop goes on to the next.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 通过 Cursor 读取对应的聊天消息
     *
     * @param cursor 数据源
     * @return 返回从 Cursor 读取到的消息对象
     */
    private static ChatMessageModel readMessage(Cursor cursor) {
        // Maps the row columns back to model fields by column name, so these names must match the
        // ChatTables fields. The cursor must already be on a row.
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
        return message;
    }

    /**
     * 移除某人的最新消息记录
     *
     * @param userID    登录用户 ID
     * @param friendUID 聊天好友 UID
     */
    public static void removeMessageHistory(String userID, String friendUID) {
        // 判断参数是否有效
        if (TextUtils.isEmpty(userID) || TextUtils.isEmpty(friendUID)) {
            // Blank ids delete nothing.
            return;
        }

        Logger.log(TAG, "removeMessageHistory: userID = " + userID + ", friendUID = " + friendUID);

        String selection = "chat_id = ?";
        String selectionArgs[] = {buildChatId(userID, friendUID)};
        // Deletes only the row for this direction of chat_id.
        DatabaseManager.getInstance().delete(getTableName(), selection, selectionArgs);
    }
}

/*
 * Declares the schemas of three chat tables as annotated inner classes. @TableInfo marks each
 * class as a table and gives its version, and each @Column field gives one column's SQL type and
 * constraints. LatestMessageTable declares no fields of its own and extends MessageTable, and both
 * helper classes write the same column keys to their tables.
 */
package com.cydelor.challenge.database;

public class ChatTables extends BaseDatabase {

    @TableInfo
    public class MessageTable {
        /**
         * Auto-incremented primary key, so neither helper ever puts _id into its ContentValues.
         */
        @Column(type = Column.FieldType.INTEGER, primaryKey = true, autoIncrement = true)
        long _id;
        @Column(type = Column.FieldType.TEXT, notNull = true)
        String chat_id;
        @Column(type = Column.FieldType.INTEGER)
        long createTime;
        @Column(type = Column.FieldType.TEXT)
        String fuid;
        @Column(type = Column.FieldType.TEXT)
        String tuid;
        @Column(type = Column.FieldType.TEXT)
        String msg;
        @Column(type = Column.FieldType.INTEGER)
        int msgType;
        @Column(type = Column.FieldType.INTEGER)
        int sendType;
        @Column(type = Column.FieldType.INTEGER)
        int isRead;
        @Column(type = Column.FieldType.TEXT)
        String bigPhoto;
        @Column(type = Column.FieldType.TEXT)
        String imageUrl;
        @Column(type = Column.FieldType.TEXT)
        String msgId;
    }

    /**
     * No columns of its own beyond those inherited from MessageTable; it is marked as version 2.
     */
    @TableInfo(version = 2)
    public class LatestMessageTable extends MessageTable {}

    /**
     * Version 4 table. Neither helper class reads or writes it.
     */
    @TableInfo(version = 4)
    public class ExtraTable {
        @Column(type = Column.FieldType.INTEGER, primaryKey = true, autoIncrement = true)
        long _id;
        @Column(type = Column.FieldType.TEXT, notNull = true)
        String user_id;
        @Column(type = Column.FieldType.INTEGER)
        long update_time;
        @Column(type = Column.FieldType.INTEGER)
        int user_type;
        @Column(type = Column.FieldType.TEXT)
        String user_info_json;
    }
}

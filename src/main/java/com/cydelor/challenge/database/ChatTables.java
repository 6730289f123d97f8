package com.cydelor.challenge.database;

/**
 * Nested classes serve as table keys; TableNameUtils builds table names from their simple names.
 */
public class ChatTables extends BaseDatabase {

    @TableInfo
    public class MessageTable {}

    @TableInfo(version = 2)
    public class LatestMessageTable {}

    @TableInfo(version = 4)
    public class ExtraTable {}
}

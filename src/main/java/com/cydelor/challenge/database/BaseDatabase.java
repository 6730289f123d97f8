/*
 * Builds an SQLite schema by reflection. open collects the subclass's nested TableInfo classes and
 * their highest version, then lets an SQLiteOpenHelper create or upgrade the file. createSql turns
 * each table class into a CREATE TABLE statement, and tableName picks each table's name.
 */
package com.cydelor.challenge.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * One SQLite database holding one table per nested {@link TableInfo} class of the subclass. The
 * columns are the {@link Column} fields of each table class (and of the classes it extends). The
 * database version is the highest table version; on an upgrade every table whose version is newer
 * than the old database is dropped and created again.
 */
public class BaseDatabase {

    public SQLiteDatabase open(Context context) {
        final List<Class<?>> tables = new ArrayList<>();
        // Starts at 1, so a database with no tables, or only version-1 tables, opens at version 1.
        int version = 1;
        for (Class<?> table : getClass().getDeclaredClasses()) {
            TableInfo info = table.getAnnotation(TableInfo.class);
            if (info != null) {
                tables.add(table);
                version = Math.max(version, info.version());
            }
        }
        // For example, a subclass named ChatDatabase opens chat_database.db.
        String name = TableNameUtils.getTableName(getClass().getSimpleName()) + ".db";
        // A new helper is made on every call, and getWritableDatabase runs onCreate or onUpgrade
        // before returning the database.
        return new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (Class<?> table : tables) {
                    db.execSQL(createSql(table));
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                for (Class<?> table : tables) {
                    // With an old version of 2, a table at version 3 is dropped and rebuilt,
                    // losing its rows, while tables at version 1 or 2 keep theirs.
                    if (table.getAnnotation(TableInfo.class).version() > oldVersion) {
                        db.execSQL("DROP TABLE IF EXISTS " + tableName(table));
                        db.execSQL(createSql(table));
                    }
                }
            }
        }.getWritableDatabase();
    }

    static String tableName(Class<?> table) {
        String name = table.getAnnotation(TableInfo.class).name();
        // An empty name in the annotation falls back to the snake-case class name.
        return TextUtils.isEmpty(name) ? TableNameUtils.getTableName(table.getSimpleName()) : name;
    }

    static String createSql(Class<?> table) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(table)).append(" (");
        String separator = "";
        // Walks up the hierarchy so inherited Column fields become columns too. A class's own
        // fields come before its parent's.
        for (Class<?> c = table; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                // Fields without Column, and static fields, are not columns.
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                // The SQL type is the enum constant's name. A field msgId whose type constant is
                // TEXT and is marked primary key gives "msgId TEXT PRIMARY KEY".
                sql.append(separator).append(field.getName()).append(' ').append(column.type().name());
                if (column.primaryKey()) {
                    sql.append(" PRIMARY KEY");
                }
                if (column.autoIncrement()) {
                    sql.append(" AUTOINCREMENT");
                }
                if (column.notNull()) {
                    sql.append(" NOT NULL");
                }
                // The separator is set only after the first column, so the list has no leading
                // comma.
                separator = ", ";
            }
        }
        return sql.append(')').toString();
    }
}

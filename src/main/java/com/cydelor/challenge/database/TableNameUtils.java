/*
 * Converts CamelCase names to snake_case for database and table names.
 */
package com.cydelor.challenge.database;

import java.util.Locale;

/**
 * Table names from class names: "LatestMessageTable" gives "latest_message_table".
 */
public class TableNameUtils {

    public static String getTableName(String className) {
        // Only a lowercase letter or digit followed by a capital is split, so "URLCache" gives
        // "urlcache". Locale.US keeps the lowercasing independent of the device language.
        return className.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.US);
    }
}

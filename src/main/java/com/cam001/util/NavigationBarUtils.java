/*
 * Stores a flag, set by callers, that says whether a navigation bar is shown.
 */
package com.cam001.util;

public class NavigationBarUtils {

    private static boolean hasNavigationBar;

    public static void setHasNavigationBar(boolean has) {
        hasNavigationBar = has;
    }
}

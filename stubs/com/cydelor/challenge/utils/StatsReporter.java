/*
 * Analytics stand-in: user properties are logged, not reported.
 */
package com.cydelor.challenge.utils;

import com.cydelor.common.utils.Logger;

public class StatsReporter {

    public static void setUserProperty(String name, String value) {
        Logger.log("StatsReporter", name + " = " + value);
    }
}

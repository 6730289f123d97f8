package com.seltezo.beautycontest;

public class BeautyContestManager {
    /**
     * Turns on the debug logs of the server tasks.
     */
    public static boolean DEBUG = false;
}

/*
 * Ad stand-in: no ad service here, so the exit ad never shows and counts as closed.
 */
package com.seltezo.exitad;

public class ExitAdManager {

    public boolean isClosed() {
        return true;
    }

    public void close() {
    }

    public void pause() {
    }

    public void stop() {
    }

    public void destroy() {
    }
}

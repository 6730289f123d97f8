/*
 * Called once for each key whose value is new or has changed when the config manager applies an
 * answer.
 */
package com.cydelor.service.listener;

/** Hears a service config value that changed. */
public interface ConfigListener {
    void onConfigChanged(String key, String value);
}

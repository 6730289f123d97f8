/*
 * Registers its listener with the shared config manager on construction and unregisters it on
 * release; until release, the manager's list keeps the listener and all it refers to. Changes
 * arrive on whichever thread runs the manager's init or update.
 */
package com.cydelor.service.config;

import com.cydelor.service.button.ServiceButtonItem;
import com.cydelor.service.listener.ConfigListener;

import java.util.ArrayList;

/** A screen's hold on the service config: it hears changes until release. */
public class ServiceConfig {

    private final ConfigListener listener;

    public ServiceConfig(ConfigListener listener) {
        this.listener = listener;
        ServiceConfigManager.getInstance().addListener(listener);
    }

    /** The service's buttons as last fetched. */
    public ArrayList<ServiceButtonItem> getResourceMap() {
        // A fresh copy from the manager, so changing it leaves the manager's list untouched.
        return ServiceConfigManager.getInstance().getButtons();
    }

    public void release() {
        ServiceConfigManager.getInstance().removeListener(listener);
    }
}

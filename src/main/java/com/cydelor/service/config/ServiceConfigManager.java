package com.cydelor.service.config;

import java.util.HashMap;
import java.util.Map;

/** The service's remote settings by key; a key the service has not set reads its default. */
public class ServiceConfigManager {

    private static ServiceConfigManager instance;

    private final Map<String, String> configs = new HashMap<>();

    public static synchronized ServiceConfigManager getInstance() {
        if (instance == null) {
            instance = new ServiceConfigManager();
        }
        return instance;
    }

    public String getConfig(String key, String defValue) {
        String value = configs.get(key);
        return value == null ? defValue : value;
    }
}

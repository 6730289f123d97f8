/*
 * Holds the editor's run settings in one shared object that other code fills through setters.
 */
package com.cydelor.advanceditor.editbase;

/**
 * The editor's settings for this run: the install channel, the last edit mode opened, the mode the
 * editor was opened in and the device's level.
 */
public class EditorConfig {

    /**
     * Created when the class loads, so getInstance needs no lock and never returns null.
     */
    private static final EditorConfig instance = new EditorConfig();

    private String channel;
    private int lastMode;
    private int switchMode;
    private int deviceLevel;

    public static EditorConfig getInstance() {
        return instance;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setLastMode(int lastMode) {
        this.lastMode = lastMode;
    }

    public void setSwitchMode(int switchMode) {
        this.switchMode = switchMode;
    }

    public void setDeviceLevel(int deviceLevel) {
        this.deviceLevel = deviceLevel;
    }
}

package com.cydelor.advanceditor.editbase;

/**
 * The editor's settings for this run: the install channel and the last edit mode opened.
 */
public class EditorConfig {

    private static final EditorConfig instance = new EditorConfig();

    private String channel;
    private int lastMode;

    public static EditorConfig getInstance() {
        return instance;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setLastMode(int lastMode) {
        this.lastMode = lastMode;
    }
}

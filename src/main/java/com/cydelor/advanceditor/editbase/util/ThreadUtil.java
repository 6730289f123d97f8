package com.cydelor.advanceditor.editbase.util;

/** The cut-out editor's name for TaskUtils. */
public class ThreadUtil extends TaskUtils {
}

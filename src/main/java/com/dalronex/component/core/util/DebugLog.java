/*
 * Wraps Android's Log behind a process-wide static switch. Every method writes at info level only
 * while isDebug is true. Calls whose tag is null or empty, or whose value is null, are dropped
 * silently. The flag starts true, so output appears until setIsDebug(false) is called.
 */
package com.dalronex.component.core.util;

import android.text.TextUtils;
import android.util.Log;

public class DebugLog {
    /**
     * 标记
     */
    private static boolean isDebug = true;

    public static void setIsDebug(boolean isDebug) {
        DebugLog.isDebug = isDebug;
    }

    public static boolean isDebug() {
        return isDebug;
    }

    public static void log(String flag, Object value) {
        if (TextUtils.isEmpty(flag)) {
            return;
        }
        if (value == null) {
            return;
        }
        if (isDebug) {
            // The tag is also the bracketed label: log("Net", 5) writes "[INFO Net] 5" under tag
            // Net.
            Log.i(flag, "[INFO " + flag + "] " + value);
        }
    }

    public static void log(String flag, String type, Object value) {
        if (TextUtils.isEmpty(flag)) {
            return;
        }
        if (value == null) {
            return;
        }
        if (isDebug) {
            // Here the label comes from type instead of the tag; a null type is concatenated as
            // the text "null".
            Log.i(flag, "[INFO " + type + "] " + value);
        }
    }

    public static void logErr(String flag, Object value) {
        if (TextUtils.isEmpty(flag)) {
            return;
        }
        if (value == null) {
            return;
        }
        if (isDebug) {
            // Output matches log(flag, value) exactly: info level and an INFO label.
            Log.i(flag, "[INFO " + flag + "] " + value);
        }
    }

    public static void logErr(String flag, String type, Object value) {
        if (TextUtils.isEmpty(flag)) {
            return;
        }
        if (value == null) {
            return;
        }
        if (isDebug) {
            Log.i(flag, "[INFO " + type + "] " + value);
        }
    }
}

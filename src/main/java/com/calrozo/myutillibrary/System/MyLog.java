/*
 * Prefixes each log message with the caller's file, line, class and method, then sends it to an
 * installed CrashlyticsLogger or, when none is set, to Android's Log under one fixed tag. The four
 * level methods differ only in the priority they pass.
 */
package com.calrozo.myutillibrary.System;

import android.util.Log;

public class MyLog {
    public final static String TAG = "DP24";
    /**
     * Shared by the whole process; passing null to setCrashlyticsLogger sends output back to
     * logcat.
     */
    private static CrashlyticsLogger mCrashlyticsLogger;

    public static void setCrashlyticsLogger(CrashlyticsLogger logger) {
        mCrashlyticsLogger = logger;
    }

    public static void e(String message) {
        String stacktrace_message = addStackTrace(message);

        if (mCrashlyticsLogger != null) {
            mCrashlyticsLogger.log(Log.ERROR, stacktrace_message);
        } else {
            Log.e(TAG, stacktrace_message);
        }
    }

    public static void w(String message) {
        String stacktrace_message = addStackTrace(message);

        if (mCrashlyticsLogger != null) {
            mCrashlyticsLogger.log(Log.WARN, stacktrace_message);
        } else {
            Log.w(TAG, stacktrace_message);
        }
    }

    public static void d(String message) {
        String stacktrace_message = addStackTrace(message);

        if (mCrashlyticsLogger != null) {
            mCrashlyticsLogger.log(Log.DEBUG, stacktrace_message);
        } else {
            Log.d(TAG, stacktrace_message);
        }
    }

    public static void i(String message) {
        String stacktrace_message = addStackTrace(message);

        if (mCrashlyticsLogger != null) {
            mCrashlyticsLogger.log(Log.INFO, stacktrace_message);
        } else {
            Log.i(TAG, stacktrace_message);
        }
    }

    private static String getShortClassName(String name) {
        // Keeps the text after the last dot, so "com.x.Foo" becomes "Foo"; a name with no dot
        // gives lastIndexOf -1 and is returned whole.
        return name.substring(name.lastIndexOf(".") + 1, name.length());
    }

    private static String addStackTrace(String message) {
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();

        // The frame at index 4 sits past the stack-capture frames, addStackTrace and the level
        // method, giving a prefix such as "[(Foo.java:42)Foo.bar] "; with fewer than five frames
        // the message is left unchanged.
        if (traceElements.length >= 5) {
            StackTraceElement dest = traceElements[4];
            message = "["
                    + "(" + dest.getFileName() + ":" + dest.getLineNumber() + ")"
                    + getShortClassName(dest.getClassName()) + "." + dest.getMethodName() + "] "
                    + message;
        }

        return message;
    }

    public interface CrashlyticsLogger {
        void log(int priority, String message);
    }

}

/*
 * Routes lifecycle events to the PresetPreviewLifecycleObserver held in mReceiver: ON_RESUME calls
 * handleResume, ON_PAUSE calls handlePause, and every other event does nothing. When a
 * MethodCallsLogger is given, its approveCall decides whether each handler runs; with no logger
 * the handler always runs.
 */
package com.calrozo.ui.menuFragments;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

/**
 * Generated code for working with LifecycleObserver
 */
public class PresetPreviewFragment_PresetPreviewLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {
    final PresetPreviewFragment.PresetPreviewLifecycleObserver mReceiver;

    PresetPreviewFragment_PresetPreviewLifecycleObserver_LifecycleAdapter(PresetPreviewFragment.PresetPreviewLifecycleObserver receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The observer has no any-event handlers, so the any-event pass returns at once and only
        // the specific event pass can call a handler.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("handleResume", 1)) {
                mReceiver.handleResume();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("handlePause", 1)) {
                mReceiver.handlePause();
            }
            return;
        }
    }
}

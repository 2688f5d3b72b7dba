package com.calrozo;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.util.Map;

/**
 * play-services-ads 8.4.0 keeps "AdWorker" threads that outlive a test's Application. One still
 * initialising the SDK's flags calls back into Robolectric's getApplication while the next test's
 * Application.onCreate (GoogleMediationAdsUtils.init) waits for the same flags: a deadlock.
 * After each test this waits (at most 30 s) until every AdWorker is back in its pool.
 */
public class AdWorkersIdleListener extends RunListener {
    @Override
    public void testFinished(Description description) throws InterruptedException {
        // Needs 5 idle checks in a row, 20 ms apart (100 ms). Gives up after 1500 checks, about 30
        // s, without failing the test.
        for (int idleChecks = 0, i = 0; idleChecks < 5 && i < 1500; i++) {
            idleChecks = adWorkersIdle() ? idleChecks + 1 : 0;
            Thread.sleep(20);
        }
    }

    private static boolean adWorkersIdle() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (!thread.getKey().getName().startsWith("AdWorker")) continue;
            boolean inPool = false;
            // A worker counts as pooled when getTask is on its stack. With no AdWorker threads at
            // all, this reports idle.
            for (StackTraceElement frame : thread.getValue()) inPool |= frame.getMethodName().equals("getTask");
            if (!inPool) return false;
        }
        return true;
    }
}

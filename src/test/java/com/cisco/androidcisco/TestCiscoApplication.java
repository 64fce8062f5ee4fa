package com.cisco.androidcisco;

import java.util.Map;

/**
 * The app as the tests' host runs it; Robolectric picks it for CiscoApplication by its name. When a
 * test ends, its process ends too: onTerminate waits until no background thread runs the app's code
 * (requests, loaders), so none of them reaches the content resolver once this test's state is reset.
 * Such a thread would register the provider with this test's context for the next test.
 */
public class TestCiscoApplication extends CiscoApplication {

    @Override
    public void onTerminate() {
        long end = System.currentTimeMillis() + 10000;
        while (appThreadRunning() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        super.onTerminate();
    }

    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getValue()) {
                String cls = frame.getClassName();
                if (cls.startsWith("com.cisco.androidcisco.") || cls.startsWith("com.cisco.dft.")
                        || cls.startsWith("com.foxykeep.")) return true;
            }
        }
        return false;
    }
}

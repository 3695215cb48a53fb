package com.dordetia.activity;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Command-line start: runs {@link LaunchApp} through JUnit so that Robolectric, the app's host here, sets up its sandbox. */
public final class RunApp {
    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result r = JUnitCore.runClasses(LaunchApp.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.out.println(r.wasSuccessful() ? "app started" : "app failed");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}

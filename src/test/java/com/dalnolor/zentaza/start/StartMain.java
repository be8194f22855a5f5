package com.dalnolor.zentaza.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: runs {@link ProgramRun} (Robolectric as the app's host) through JUnitCore.
 * Arguments are steps, applied in order after the start (install: steps that come first are done before it):
 * click:ID_OR_TEXT, row:TEXT, type:ID=TEXT, back, broadcast:ACTION, install:PACKAGE=LABEL, grant:usage,
 * grant:overlay, wait:SECONDS.
 */
public class StartMain {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("zentaza.steps", String.join("\n", args));
        Result r = JUnitCore.runClasses(ProgramRun.class);
        for (Failure f : r.getFailures()) System.out.println("FAILURE: " + f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}

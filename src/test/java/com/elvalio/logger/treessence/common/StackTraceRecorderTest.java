/*
 * Checks that a StackTraceRecorder built inside a Logger2 tree begins its trace at the code that
 * called Logger2, dropping the frames of the logger and the tree. A recorder built outside any
 * logging call has an empty trace.
 */
package com.elvalio.logger.treessence.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import logging.core.Logger2;

public class StackTraceRecorderTest {
    /**
     * Set from inside the planted tree's log() while the warn call is running.
     */
    private StackTraceRecorder recorded;

    @Test
    public void recorderMadeInATreeStartsAtTheCallerOfLogger2() {
        Logger2.plant(new Logger2.LogTree() {
            @Override public boolean isLoggable(int priority) { return true; }
            @Override public boolean isLoggable(String tag, int priority) { return true; }
            @Override public void log(int priority, String tag, String message, Throwable t) {
                recorded = new StackTraceRecorder(message);
            }
        });
        Logger2.warn("here");

        // The top frame is this test method, not Logger2 or the anonymous tree.
        StackTraceElement top = recorded.getStackTrace()[0];
        assertEquals(getClass().getName(), top.getClassName());
        assertEquals("recorderMadeInATreeStartsAtTheCallerOfLogger2", top.getMethodName());
        assertEquals(0, new StackTraceRecorder("outside").getStackTrace().length);
    }
}

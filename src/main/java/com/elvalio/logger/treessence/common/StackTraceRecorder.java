/*
 * Builds a throwable whose recorded stack starts at the code that called Logger2 rather than
 * inside the logger. The Throwable constructor calls the overridden fillInStackTrace, which
 * captures the full stack and then trims the logger frames from it.
 */
package com.elvalio.logger.treessence.common;

import logging.core.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class StackTraceRecorder extends Throwable {
    public StackTraceRecorder(String message) {
        super(message);
    }

    @Override
    public Throwable fillInStackTrace() {
        super.fillInStackTrace();
        Iterator<StackTraceElement> iterator = Arrays.asList(this.getStackTrace()).iterator();
        ArrayList<StackTraceElement> stackTrace = new ArrayList<>();

        // Consumes frames up to and including the first Logger2 frame; if none exists, the
        // iterator ends and the kept trace is empty.
        while (iterator.hasNext()) {
            if (iterator.next().getClassName().equals(Logger2.class.getName())) {
                break;
            }
        }
        // Stays false until the first non-Logger2 frame is kept, so later Logger2 frames survive.
        boolean pastLoggerFrames = false;
        while(iterator.hasNext()){
            StackTraceElement element = iterator.next();
            // skip further LogFacade frames directly after the first one, then keep all remaining frames
            if (!pastLoggerFrames && element.getClassName().equals(Logger2.class.getName())) {
                continue;}
            stackTrace.add(element);
            pastLoggerFrames = true;
        }

        // Example: [Helper, Logger2, Logger2, App.run, main] becomes [App.run, main].
        this.setStackTrace(stackTrace.toArray(new StackTraceElement[stackTrace.size()]));

        return this;
    }
}

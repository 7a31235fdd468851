package com.elvalio.logger.treessence.common;

import logging.core.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class StackTraceRecorder extends Throwable {
    public StackTraceRecorder(String message) {
        super(message);
    }

    /**
     * Drops every frame up to and including the first LogFacade frame, plus LogFacade frames right
     * after it, so the trace starts at the logging caller.
     */
    @Override
    public Throwable fillInStackTrace() {
        super.fillInStackTrace();
        Iterator iterator = Arrays.asList(this.getStackTrace()).iterator();
        ArrayList stackTrace = new ArrayList();

        // With no LogFacade frame present, this loop consumes all frames and the stored trace is
        // empty.
        while (iterator.hasNext()) {
            if (((StackTraceElement) iterator.next()).getClassName().equals(Logger2.class.getName())) {
                break;
            }
        }
        boolean skip = false;
        while(iterator.hasNext()){
            StackTraceElement element = (StackTraceElement) iterator.next();
            // skip further LogFacade frames directly after the first one, then keep all remaining frames
            if (skip == false && element.getClassName().equals(Logger2.class.getName())) {
                continue;}
            stackTrace.add(element);
            skip = true;
        }

        this.setStackTrace((StackTraceElement[]) stackTrace.toArray(new StackTraceElement[stackTrace.size()]));

        return this;
    }
}

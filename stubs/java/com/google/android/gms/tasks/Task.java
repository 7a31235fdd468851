// Stand-in for Play services' Task: completed by the stand-in that made it (setResult or
// setException); listeners run on the main looper once it is complete.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /** Like Play services, throws when the task failed (wrapping its exception). */
    public synchronized T getResult() {
        // Before completion this returns null, where Play services throws IllegalStateException,
        // and a failure comes wrapped in a plain RuntimeException, not RuntimeExecutionException.
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public void setResult(T value) {
        finish(value, null);
    }

    public void setException(Exception e) {
        finish(null, e);
    }

    private void finish(T value, Exception e) {
        List<Runnable> toRun;
        synchronized (this) {
            if (complete) throw new IllegalStateException("Task is already complete");
            complete = true;
            result = value;
            exception = e;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable r : toRun) main.post(r);
    }

    private void whenComplete(Runnable r) {
        synchronized (this) {
            if (!complete) {
                pending.add(r);
                return;
            }
        }
        main.post(r);
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        whenComplete(() -> listener.onComplete(this));
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        whenComplete(() -> {
            if (getException() != null) listener.onFailure(getException());
        });
        return this;
    }
}

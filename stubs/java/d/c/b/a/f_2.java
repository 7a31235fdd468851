// Stand-in for Huawei's HMF Task (obfuscated d.c.b.a): one result or one failure; listeners run on the main looper.
package d.c.b.a;

import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class f_2<T> {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean done;
    private T result;
    private Exception exception;

    public void setResult(T value) {
        complete(value, null);
    }

    public void setException(Exception e) {
        complete(null, e);
    }

    /** addOnSuccessListener */
    public f_2<T> d(e_2<? super T> listener) {
        return whenDone(() -> {
            if (exception == null) listener.onSuccess(result);
        });
    }

    /** addOnFailureListener */
    public f_2<T> b(d_2 listener) {
        return whenDone(() -> {
            if (exception != null) listener.onFailure(exception);
        });
    }

    private synchronized void complete(T value, Exception e) {
        if (done) throw new IllegalStateException("Task is already complete");
        result = value;
        exception = e;
        done = true;
        waiting.forEach(this::post);
        waiting.clear();
    }

    private synchronized f_2<T> whenDone(Runnable call) {
        if (done) post(call);
        else waiting.add(call);
        return this;
    }

    private void post(Runnable call) {
        new Handler(Looper.getMainLooper()).post(call);
    }
}

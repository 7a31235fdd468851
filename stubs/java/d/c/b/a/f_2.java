// Stand-in for Huawei's HMF Task (obfuscated d.c.b.a): one result or one failure; listeners run on
// the main looper, as with the Play services Task stand-in it builds on.
package d.c.b.a;

import com.google.android.gms.tasks.Task;

public class f_2<T> extends Task<T> {

    /** addOnSuccessListener */
    public f_2<T> d(e_2<? super T> listener) {
        addOnCompleteListener(task -> {
            if (task.isSuccessful()) listener.onSuccess(task.getResult());
        });
        return this;
    }

    /** addOnFailureListener */
    public f_2<T> b(d_2 listener) {
        addOnFailureListener(listener::onFailure);
        return this;
    }
}

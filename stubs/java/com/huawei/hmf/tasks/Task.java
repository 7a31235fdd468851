// Stand-in for Huawei's HMF Task: one result or one failure; listeners run on
// the main looper, as with the Play services Task stand-in it builds on.
package com.huawei.hmf.tasks;

public class Task<T> extends com.google.android.gms.tasks.Task<T> {
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        addOnCompleteListener(task -> {
            if (task.isSuccessful()) listener.onSuccess(task.getResult());
        });
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        super.addOnFailureListener(listener::onFailure);
        return this;
    }
}

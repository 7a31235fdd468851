// Stand-in for Huawei's HMF task success listener: receives a task's result.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}

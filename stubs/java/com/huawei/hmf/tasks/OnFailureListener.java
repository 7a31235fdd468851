// Stand-in for Huawei's HMF task failure listener: receives a task's failure.
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}

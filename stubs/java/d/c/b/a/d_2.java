// Stand-in for Huawei's HMF task failure listener (obfuscated d.c.b.a): receives a task's failure.
package d.c.b.a;

public interface d_2 {
    void onFailure(Exception e);
}

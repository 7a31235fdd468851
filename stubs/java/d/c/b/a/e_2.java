// Stand-in for Huawei's HMF task success listener (obfuscated d.c.b.a): receives a task's result.
package d.c.b.a;

public interface e_2<T> {
    void onSuccess(T result);
}

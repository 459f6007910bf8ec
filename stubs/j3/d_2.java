/* Stand-in for the task library's completion listener (shortened name). */
package j3;

public interface d_2 {
    void onComplete(o_2 task);
}

/* Stand-in for the task library's success listener (shortened name). */
package j3;

public interface f_2 {
    void e(Object result);
}

/* Stand-in for the task library's failure listener (shortened name). */
package j3;

public interface e_2 {
    void i(Exception failure);
}

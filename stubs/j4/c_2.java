/* Stand-in for the task library's cancellation token holder (shortened name); H is what it carries. */
package j4;

public final class c_2 {
    public Object H;
}

/* Stand-in for the task library's executors (shortened name): a runs tasks on the main thread. */
package j3;

public final class j_2 {
    public static final v.f_2 a = new v.f_2();

    private j_2() {
    }
}

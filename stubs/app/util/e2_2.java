/* Stand-in for the task library's task helpers (shortened name): d makes a task that failed with the exception. */
package app.util;

public final class e2_2 {
    private e2_2() {
    }

    public static j3.o_2 d(Exception failure) {
        j3.o_2 task = new j3.o_2();
        task.setException(failure);
        return task;
    }
}

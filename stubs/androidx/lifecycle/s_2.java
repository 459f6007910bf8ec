/*
 * Stand-in for the lifecycle library's lifecycle registry (shortened name): keeps the owner's
 * current state, which the camera stand-in reads to know when frames may flow.
 */
package androidx.lifecycle;

import android.os.Looper;

public class s_2 {
    public final q_2 owner;
    public volatile l_2 state = l_2.INITIALIZED;

    public s_2(q_2 owner) {
        this.owner = owner;
    }

    /** Throws unless called on the main thread, naming the method that asked. */
    public final void c(String methodName) {
        if (!Looper.getMainLooper().isCurrentThread()) {
            throw new IllegalStateException("Method " + methodName + " must be called on the main thread");
        }
    }

    /** Sets the current state. */
    public final void e(l_2 newState) {
        state = newState;
    }

    /** Moves to the given state from the owner's lifecycle callbacks. */
    public final void f(l_2 newState) {
        c("markState");
        e(newState);
    }
}

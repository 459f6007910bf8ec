/* Stand-in for the lifecycle library's lifecycle states (shortened name), in their real order. */
package androidx.lifecycle;

public enum l_2 {
    DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED
}

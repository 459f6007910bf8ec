/* Stand-in for the lifecycle library's lifecycle owner (shortened name): a() returns its registry. */
package androidx.lifecycle;

public interface q_2 {
    s_2 a();
}

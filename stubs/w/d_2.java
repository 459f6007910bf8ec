/* Stand-in for the camera library's transformed future (shortened name). */
package w;

public final class d_2 extends m0.l_2 {
}

/* Stand-in for ML Kit's telemetry image metadata builder (shortened name). */
package c2;

public final class k_2 {
    public d3.z6 J;
    public d3.e7 I;
    public int K;
    public int M;
    public int L;
    public long H;
    public int N;
}

/* Kind 22: closes the camera frame once its detection task has finished. */
package b0;

public final class p_2 implements j3.d_2 {
    private final r.d1_2 imageProxy;

    public p_2(int kind, r.d1_2 imageProxy) {
        this.imageProxy = imageProxy;
    }

    @Override
    public void a(j3.o_2 task) {
        imageProxy.close();
    }
}

/* Closes the camera frame once its detection task has finished. */
package app.erp.sync;

public final class FrameCloseListener implements j3.d_2 {
    private final r.d1_2 imageProxy;

    public FrameCloseListener(r.d1_2 imageProxy) {
        this.imageProxy = imageProxy;
    }

    @Override
    public void onComplete(j3.o_2 task) {
        imageProxy.close();
    }
}

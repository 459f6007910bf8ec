/*
 * Stand-in for a camera bound to a lifecycle (shortened name). The camera is a device and cannot be
 * had: while the owner is started, a thread reads the JPEG file named by the system property
 * stubs.camera.image and hands it to the analyzer as a frame, waiting for each frame to be closed.
 * Frames stop when the owner is destroyed or its executor is shut down.
 */
package g0;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class b {
    public final r.r_2 c;
    private volatile Lifecycle.State state;

    public b(r.r_2 camera, Lifecycle lifecycle, Executor analyzerExecutor, r.y_2 analyzer) {
        c = camera;
        state = lifecycle.getCurrentState();
        lifecycle.addObserver((LifecycleEventObserver) (owner, event) -> state = event.getTargetState());
        Thread frames = new Thread(() -> feed(analyzerExecutor, analyzer), "camera-frames");
        frames.setDaemon(true);
        frames.start();
    }

    private void feed(Executor analyzerExecutor, r.y_2 analyzer) {
        try {
            while (state != Lifecycle.State.DESTROYED) {
                String imageFile = System.getProperty("stubs.camera.image");
                if (imageFile != null && state.isAtLeast(Lifecycle.State.STARTED)) {
                    r.d1_2 frame = new r.d1_2(Files.readAllBytes(Paths.get(imageFile)), 0);
                    analyzerExecutor.execute(() -> analyzer.analyze(frame));
                    frame.awaitClose(2000);
                }
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException | RejectedExecutionException e) {
            // The file is gone or the screen has closed: no more frames.
        }
    }
}

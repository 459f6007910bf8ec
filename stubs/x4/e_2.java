/* Stand-in for ML Kit's detection call (shortened name): runs the scanner's detector on the image. */
package x4;

import java.util.concurrent.Callable;

public final class e_2 implements Callable<Object> {
    private final v4.c_2 scanner;
    private final w4.a_2 image;

    public e_2(v4.c_2 scanner, w4.a_2 image) {
        this.scanner = scanner;
        this.image = image;
    }

    @Override
    public Object call() {
        return scanner.detector.a(image);
    }
}

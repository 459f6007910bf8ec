/* Stand-in for the camera library's image analyzer (shortened name): analyze receives each frame. */
package r;

public interface y_2 {
    void analyze(d1_2 imageProxy);
}

/* Stand-in for the camera library's image analyzer (shortened name): a receives each frame. */
package r;

public interface y_2 {
    void a(d1_2 imageProxy);
}

/* Stand-in for ML Kit's input image (shortened name): a bitmap or a media image, with width c and height d. */
package w4;

import android.graphics.Bitmap;
import android.media.Image;

public final class a_2 {
    public final Bitmap bitmap;
    public final Image image;
    public final int c;
    public final int d;
    public final int rotationDegrees;

    public a_2(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.image = null;
        this.c = bitmap.getWidth();
        this.d = bitmap.getHeight();
        this.rotationDegrees = 0;
    }

    public a_2(Image image, int width, int height, int rotationDegrees) {
        this.bitmap = null;
        this.image = image;
        this.c = width;
        this.d = height;
        this.rotationDegrees = b(rotationDegrees);
    }

    /** Checks that the rotation is a multiple of 90 degrees from 0 to 270. */
    public static int b(int rotationDegrees) {
        if (rotationDegrees % 90 != 0 || rotationDegrees < 0 || rotationDegrees > 270) {
            throw new IllegalArgumentException("Invalid rotation. Only 0, 90, 180, 270 are supported currently.");
        }
        return rotationDegrees;
    }
}

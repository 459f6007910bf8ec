/*
 * Stand-in for the camera library's image proxy (shortened name): one JPEG frame read from a file,
 * as a single-plane image of format 256, with its rotation in e.c().
 */
package r;

import android.graphics.BitmapFactory;
import android.media.Image;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * In this stub Frame.getTimestamp is always 0 and Frame.close does nothing, unlike a camera image,
 * which carries its capture time and frees its buffers on close; closing the proxy only releases
 * whoever waits in awaitClose.
 */
public final class d1_2 implements AutoCloseable {
    public final Frame b;
    public final Info e;
    private final CountDownLatch closed = new CountDownLatch(1);

    public d1_2(byte[] jpeg, int rotationDegrees) {
        b = new Frame(jpeg);
        e = new Info(rotationDegrees);
    }

    @Override
    public void close() {
        closed.countDown();
    }

    public boolean awaitClose(long millis) throws InterruptedException {
        return closed.await(millis, TimeUnit.MILLISECONDS);
    }

    public static final class Info {
        private final int rotationDegrees;

        Info(int rotationDegrees) {
            this.rotationDegrees = rotationDegrees;
        }

        public int c() {
            return rotationDegrees;
        }
    }

    public static final class Frame extends Image {
        private final byte[] jpeg;
        private final BitmapFactory.Options bounds = new BitmapFactory.Options();

        Frame(byte[] jpeg) {
            this.jpeg = jpeg;
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
        }

        /** The media image behind the proxy. */
        public Image g() {
            return this;
        }

        @Override
        public int getFormat() {
            return 256;
        }

        @Override
        public int getWidth() {
            return bounds.outWidth;
        }

        @Override
        public int getHeight() {
            return bounds.outHeight;
        }

        @Override
        public long getTimestamp() {
            return 0L;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            ByteBuffer buffer = ByteBuffer.wrap(jpeg);
            return new Plane[] {new Plane() {
                @Override
                public int getRowStride() {
                    return 0;
                }

                @Override
                public int getPixelStride() {
                    return 0;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            }};
        }

        @Override
        public void close() {
        }
    }
}

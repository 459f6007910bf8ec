/*
 * Analyses camera frames for the barcode scanner screen and hands the first readable code back to
 * the activity. For each frame, `analyze` closes it at once if the activity's `isDestroyed` flag is
 * set. Otherwise it builds an input image: JPEG frames are decoded and rotated into a bitmap, while
 * YUV frames are wrapped with their rotation. It reports frame metadata at most every 30 seconds
 * and submits the image to `activity.barcodeScanner`. The result is chained onto a task on the main
 * executor, with new analyzers for the same activity attached as listeners, and the frame is
 * closed after detection. `onSuccess` accepts one non-blank trimmed code and sets `isDestroyed` so
 * later frames and results are dropped; `onFailure` posts `ScannerRunnable` mode 1 to the UI thread.
 */
package app.erp.sync;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.media.Image;
import android.os.SystemClock;

import app.util.e2_2;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import d3.e7;
import d3.f7;
import d3.ja;
import d3.k7;
import d3.ma;
import d3.na;
import d3.pa;
import d3.z6;

import in.ixtenix.erp.BarcodeScannerActivity;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import r.d1_2;

public final class BarcodeAnalyzer implements OnSuccessListener<Object>, OnFailureListener, r.y_2 {
        public final BarcodeScannerActivity activity;

        public BarcodeAnalyzer(BarcodeScannerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void analyze(d1_2 imageProxy) {
            // Once a code has been accepted, `onSuccess` sets this flag, so later frames are
            // released without any analysis.
            if (activity.isDestroyed) {
                imageProxy.close();
            } else {
                Image mediaImage = imageProxy.b.g();
                if (mediaImage == null) {
                    imageProxy.close();
                } else {
                    long now = System.currentTimeMillis();
                    // Rate limit for `ScannerRunnable` mode 0: with `lastFocusTime` at 0 and
                    // frames at 1000, 1900 and 3000 ms, it is posted at 1000 and 3000 only,
                    // because 900 ms is not more than 1800.
                    if (now - activity.lastFocusTime > 1800) {
                        activity.lastFocusTime = now;
                        activity.runOnUiThread(new ScannerRunnable(activity, 0));
                    }
                    int rotation = imageProxy.e.c();
                    w4.a_2 image;
                    int imageByteSize;
                    // Start of the conversion time later reported as latency.
                    long analyseStartTimeMs = SystemClock.elapsedRealtime();
                    w4.a_2.b(rotation);
                    // Only JPEG and YUV_420_888 frames are accepted here, which is why the code has
                    // just these two branches.
                    Preconditions.checkArgument(mediaImage.getFormat() == ImageFormat.JPEG || mediaImage.getFormat() == ImageFormat.YUV_420_888, "Only JPEG and YUV_420_888 are supported now");
                    Image.Plane[] planes = mediaImage.getPlanes();
                    if (mediaImage.getFormat() == ImageFormat.JPEG) {
                        // For JPEG, the reported byte size is the byte count of the single encoded
                        // plane.
                        imageByteSize = mediaImage.getPlanes()[0].getBuffer().limit();
                        Preconditions.checkArgument(mediaImage.getFormat() == ImageFormat.JPEG, "Only JPEG is supported now");
                        Bitmap bitmap;
                        Image.Plane[] imagePlanes = mediaImage.getPlanes();
                        if (imagePlanes != null && imagePlanes.length == 1) {
                            ByteBuffer buffer = imagePlanes[0].getBuffer();
                            ((Buffer) buffer).rewind();
                            byte[] bytearray = new byte[buffer.remaining()];
                            buffer.get(bytearray);
                            bitmap = BitmapFactory.decodeByteArray(bytearray, 0, bytearray.length);

                            int originalWidth = bitmap.getWidth();
                            int originalHeight = bitmap.getHeight();

                            // With rotation 0 the bitmap is copied unchanged; otherwise it is
                            // rotated by that many degrees with filtering, so a 640x480 frame at
                            // 90 becomes 480x640.
                            if (rotation == 0) {
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight);
                            } else {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(rotation);
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
                            }
                            image = new w4.a_2(bitmap);
                        } else {
                            throw new IllegalArgumentException("Unexpected image format, JPEG should have exactly 1 image plane");
                        }
                    } else {
                        // Each plane is rewound so the wrapped image is read from the start of its
                        // buffers.
                        for (Image.Plane androidImagePlane : planes) {
                            if (androidImagePlane.getBuffer() != null) {
                                ((Buffer) androidImagePlane.getBuffer()).rewind();
                            }
                        }
                        image = new w4.a_2(mediaImage, mediaImage.getWidth(), mediaImage.getHeight(), rotation);
                        // The first plane's byte count times 3/2: a 307200-byte plane gives
                        // 460800.
                        imageByteSize = mediaImage.getPlanes()[0].getBuffer().limit() * 3 / 2;
                    }

                    int format = mediaImage.getFormat();

                    int height = mediaImage.getHeight();
                    int width = mediaImage.getWidth();
                    na component;
                    // `pa.a` is created once under the class lock, so concurrent frames share a
                    // single instance.
                    synchronized (pa.class) {

                        byte b = (byte) (1 | 2);
                        if (b == 3) {
                            ja processingEventBuilder = new ja();
                            synchronized (pa.class) {
                                if (pa.a == null) {
                                    pa.a = new b3.u_2(2);
                                }

                                component = (na) pa.a.c(processingEventBuilder);
                            }
                        } else {
                            StringBuilder sb = new StringBuilder();
                            if ((b & 1) == 0) {
                                sb.append(" enableFirelog");
                            }
                            if ((b & 2) == 0) {
                                sb.append(" firelogEventType");
                            }
                            throw new IllegalStateException("Missing required properties:".concat(sb.toString()));
                        }
                    }

                    // Milliseconds spent converting the frame, measured from the start time taken
                    // above.
                    long latencyMs = SystemClock.elapsedRealtime() - analyseStartTimeMs;
                    k7 processingStage = k7.INPUT_IMAGE_CONSTRUCTION;
                    j3.o_2 taskSource = component.e;

                    long nowInputImageConstructionRequestTimeMs = SystemClock.elapsedRealtime();
                    HashMap postInitRequestTimeMs = component.i;
                    // Input image metadata is reported at most once every 30 seconds
                    if (postInitRequestTimeMs.get(processingStage) == null || nowInputImageConstructionRequestTimeMs - (Long) postInitRequestTimeMs.get(processingStage) > TimeUnit.SECONDS.toMillis(30)) {
                        postInitRequestTimeMs.put(processingStage, nowInputImageConstructionRequestTimeMs);
                        c2.k_2 imageMetadataBuilder = new c2.k_2();

                        // JPEG has no case, so it is reported as `UNKNOWN_FORMAT`.
                        switch (format) {
                            case -1:
                                imageMetadataBuilder.J = z6.BITMAP;
                                break;
                            case ImageFormat.YUV_420_888:
                                imageMetadataBuilder.J = z6.YUV_420_888;
                                break;
                            case ImageFormat.YV12:
                                imageMetadataBuilder.J = z6.YV12;
                                break;
                            case ImageFormat.NV16:
                                imageMetadataBuilder.J = z6.NV16;
                                break;
                            case ImageFormat.NV21:
                                imageMetadataBuilder.J = z6.NV21;
                                break;
                            default:
                                imageMetadataBuilder.J = z6.UNKNOWN_FORMAT;

                        }

                        imageMetadataBuilder.I = e7.ANDROID_MEDIA_IMAGE;

                        // Masking clears the sign bit, so a negative value such as -1 is sent as
                        // 2147483647 instead of a negative number.
                        imageMetadataBuilder.K = imageByteSize & Integer.MAX_VALUE;
                        imageMetadataBuilder.M = height & Integer.MAX_VALUE;
                        imageMetadataBuilder.L = width & Integer.MAX_VALUE;
                        imageMetadataBuilder.H = latencyMs & Long.MAX_VALUE;
                        imageMetadataBuilder.N = rotation & Integer.MAX_VALUE;
                        f7 imageMetadata = new f7(imageMetadataBuilder);


                        a0.b detectorOptionsBuilder = new a0.b(5);
                        detectorOptionsBuilder.K = imageMetadata;
                        b0.u_2 detectorRequest = new b0.u_2(detectorOptionsBuilder);

                        String localModel;
                        // Uses the value from `component.e` when `i()` is true, otherwise the
                        // value derived from `component.g`.
                        if (taskSource.i()) {
                            localModel = (String) taskSource.g();
                        } else {
                            localModel = n2.f_2.c.a(component.g);
                        }

                        p4.l_2.INSTANCE.execute(new ma(component, detectorRequest, localModel));
                    }
                    v4.c_2 detectorHolder = activity.barcodeScanner;
                    j3.o_2 task;
                    // The closed check and the submission happen under the holder's lock, so a
                    // frame is not submitted to a detector that is closing at the same time.
                    synchronized (detectorHolder) {
                        if (detectorHolder.a.get()) {
                            task = e2_2.d(new l4.a_2(14, "This detector is already closed!"));
                        } else if (image.c < 32 || image.d < 32) {
                            task = e2_2.d(new l4.a_2(3, "InputImage width and height should be at least 32!"));
                        } else {
                            task = detectorHolder.b.a(detectorHolder.d, new x4.e_2(detectorHolder, image), (j4.c_2) detectorHolder.c.H);

                        }
                    }

                    j4.c_2 cancellationToken = new j4.c_2();
                    cancellationToken.H = detectorHolder;

                    v.f_2 mainExecutor = j3.j_2.a;
                    // Detection results are forwarded to this task, which runs its listeners on
                    // the main executor.
                    j3.o_2 mainTask = new j3.o_2();
                    task.b_2.n(new j3.l_2(mainExecutor, cancellationToken, mainTask));
                    task.p();

                    // New analyzers share the same activity, so their `onSuccess` and `onFailure`
                    // methods see the same `isDestroyed` flag as this one.
                    mainTask.c(mainExecutor, new BarcodeAnalyzer(this.activity));
                    mainTask.b(mainExecutor, new BarcodeAnalyzer(this.activity));

                    // The frame is closed once detection has finished, whatever the result
                    FrameCloseListener closingTask = new FrameCloseListener(imageProxy);

                    j3.l_2 completeListenerAdapter = new j3.l_2(mainExecutor, closingTask);
                    mainTask.b_2.n(completeListenerAdapter);
                    mainTask.p();

                }
            }
        }

        @Override
        public void onSuccess(Object o) {
            List<t4.a_2> barcodes = (List<t4.a_2>) o;
            // An empty or null list does nothing, so scanning continues with the next frame.
            if (!this.activity.isDestroyed && barcodes != null && !barcodes.isEmpty()) {
                for (t4.a_2 barcode : barcodes) {
                    String raw = barcode.a.y();
                    if (raw != null && !raw.trim().isEmpty()) {
                        String code = raw.trim();
                        if (!this.activity.isDestroyed) {
                            // Set before posting, so a result still in flight returns early and
                            // new frames are closed in `analyze`.
                            this.activity.isDestroyed = true;
                            this.activity.runOnUiThread(new ScannerResultTask(29, this.activity, code));
                            return;
                        }
                        // Only the first non-blank code in a list is used, even if the flag was
                        // already set.
                        return;
                    }
                }
            }
        }

        @Override
        public void onFailure(Exception e) {
            // Any failure from the detection chain posts mode 1 of `ScannerRunnable` to the UI
            // thread.
            activity.runOnUiThread(new ScannerRunnable(activity, 1));
        }
    }

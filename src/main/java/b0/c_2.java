/*
 * Runs one deferred task chosen by an integer kind, taking its inputs from three untyped fields
 * that the constructors fill. The general constructor takes the kind as an argument. The typed
 * constructors set it to 1, 3, 4 or 14 and store their arguments in those same fields. run()
 * switches on kind, casts target, first and second to the types that branch needs, and then acts:
 * printing or sharing a PDF, posting a stop location, swapping observers, starting camera focus
 * and metering, attaching a surface, loading an emoji font, dispatching a transport event, or
 * evaluating JavaScript. If a kind is paired with arguments of other types, the branch's cast
 * throws ClassCastException.
 */
package b0;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Rational;
import android.util.Size;
import android.view.Surface;
import android.webkit.WebView;

import androidx.lifecycle.w_2;
import androidx.lifecycle.y_2;

import app.util.w1_2;
import app.util.wa;
import app.util.x1_2;

import h4.x_2;

import in.ixtenix.erp.DeliveryLocationService;
import in.ixtenix.erp.MainActivity;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import k.m1;
import k.q0_2;
import k.s0_2;
import k.t0;
import k.u0_2;
import k.v0_2;

import r.c1_2;
import r.k1;

import t.b1_2;
import t.g1_2;
import t.i0_2;
import t.y0_2;

import app.erp.sync.PdfPrintAdapter;

/**
 * Runnable that performs one of several deferred tasks, selected by {@link #kind}.
 */
public final class c_2 implements Runnable {

    /**
     * Selects the branch run() takes. Each value from 0 to 16 has its own case, and any other
     * value reaches the default branch that evaluates JavaScript.
     */
    public final int kind;
    /**
     * Main receiver of the task, whose fields or methods the branch uses. For kind 14 it is
     * instead the first string passed to the location post.
     */
    public final Object target;
    /**
     * First task argument, cast by run() to the type the selected branch expects.
     */
    public final Object first;
    /**
     * Second task argument, cast like first. Most branches dereference it, so it must not be null
     * for them.
     */
    public final Object second;

    /**
     * Stores the arguments as given. taskType must name a branch whose casts match the types of
     * target, first and second.
     */
    public c_2(Object target, Object first, Object second, int taskType) {
        this.kind = taskType;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    /**
     * Sets kind 1. Its branch passes first to e on target's field a, then completes second with
     * a(null), or with b(exception) if e throws a RuntimeException.
     */
    public c_2(h_2 target, r.t_2 first, m0.i_2 second2) {
        this.kind = 1;
        Map map = Collections.EMPTY_MAP;
        this.target = target;
        this.first = first;
        this.second = second2;
    }

    /**
     * Sets kind 3. Only target, first and second2 are kept: the branch looks up a backend by
     * first's name and dispatches second2 through it.
     */
    public c_2(b2.b target, w1.i_2 first, b4.g_2 second, w1.h_2 second2) {
        this.kind = 3;
        this.target = target;
        this.first = first;
        this.second = second2;
    }

    /**
     * Sets kind 4, the same complete-or-fail flow as kind 1 but run against a c0.e_2 processor.
     */
    public c_2(c0.e_2 target, r.t_2 first, m0.i_2 second) {
        this.kind = 4;
        Map map = Collections.EMPTY_MAP;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    /**
     * Sets kind 14. The service is not kept, and the three strings become the first three
     * positional arguments of the static postLocation call.
     */
    public c_2(DeliveryLocationService service, String target, String first, String second2) {
        kind = 14;
        this.target = target;
        this.first = first;
        this.second = second2;
    }

    @Override
    public final void run() {
        // Arrow cases do not fall through, so each call runs exactly one branch.
        switch (kind) {
            case 16 -> {
                MainActivity activity = (MainActivity) target;
                String title = (String) first;
                byte[] pdfBytes = (byte[]) second;
                // getSystemService can return null when printing is unavailable. The check below
                // reports that as a message instead of throwing.
                PrintManager printManager = (PrintManager) activity.getSystemService("print");
                if (printManager == null) {
                    activity.showMessage("Print service unavailable");
                } else {
                    // The name derived by documentName is used both as the print job name and
                    // inside the adapter that serves the PDF bytes.
                    printManager.print(MainActivity.documentName(title),
                            new PdfPrintAdapter(pdfBytes, MainActivity.documentName(title)),
                            new PrintAttributes.Builder().setColorMode(1).build());
                }
            }
            case 15 -> {
                MainActivity activity = (MainActivity) target;
                Uri pdfUri = (Uri) first;
                String subject = (String) second;
                try {
                    Intent intent = new Intent("android.intent.action.SEND").setType("application/pdf")
                            .putExtra("android.intent.extra.STREAM", pdfUri)
                            .putExtra("android.intent.extra.SUBJECT", subject).addFlags(1);
                    intent.setClipData(ClipData.newRawUri("PDF", pdfUri));
                    activity.startActivity(Intent.createChooser(intent, "Share PDF"));
                } catch (Exception e) {
                    activity.showMessage("No PDF sharing app is available");
                }
            }
            case 14 -> {
                // The stored strings are passed in order, followed by a fixed JSON body whose stop
                // field is true.
                DeliveryLocationService.postLocation((String) target, (String) first, (String) second,
                        "{\"stop\":true}");
            }
            case 13 -> {
                y0_2 observer = (y0_2) first;
                y0_2 observer2 = (y0_2) second;
                n2.n_2 owner = (n2.n_2) target;
                w_2 liveData = (y_2) owner.I;
                // g is called with first only when first is non-null. d is called with second in
                // every case, so a null first just attaches second.
                if (observer != null) {
                    liveData.g(observer);
                }
                liveData.d(observer2);
            }

            case 12 -> {
                k.h_2 listener = (k.h_2) first;
                l3.a_2 callback2 = (l3.a_2) second;
                q0_2 monitor = (q0_2) target;
                // After logging, second is removed from the monitor's list b. If second is not in
                // the list, List.remove leaves it unchanged.
                Log.d("RequestMonitor", "RequestListener " + listener + " done " + monitor);
                ((List) monitor.b).remove(callback2);
            }
            case 11 -> {
                Surface surface = (Surface) second;
                l.f_2 sessionCallback = (l.f_2) target;
                CameraCaptureSession cameraCaptureSession = (CameraCaptureSession) first;
                // Forwards the surface-prepared event unchanged to the callback held in the
                // session callback's field a.
                sessionCallback.a.onSurfacePrepared(cameraCaptureSession, surface);
            }
            case 10 -> {
                m0.i_2 callback = (m0.i_2) first;
                r.v_2 inputPair = (r.v_2) second;
                v0_2 focusControl = (v0_2) target;
                // When flag d is false, the callback fails at once with an x_2 and no focus state
                // is touched.
                if (!focusControl.d) {
                    String str3 = "Camera is not active.";
                    callback.b(new x_2(str3));
                } else {
                    Rect activeRegion = ((m1) focusControl.a.i.L).s();
                    Rational resolvedAspectRatio;
                    // A stored ratio e takes precedence. Otherwise the ratio comes from the active
                    // region's size, so a 4000 by 3000 region gives 4000 to 3000.
                    if (focusControl.e != null) {
                        resolvedAspectRatio = focusControl.e;
                    } else {
                        Rect r0 = ((m1) focusControl.a.i.L).s();
                        resolvedAspectRatio = new Rational(r0.width(), r0.height());
                    }

                    // A missing region limit counts as zero supported regions.
                    List validPoints = inputPair.b;
                    Integer maxAfRegions = (Integer) focusControl.a.e.a(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                    int maxAf = maxAfRegions == null ? 0 : maxAfRegions.intValue();
                    // AF, AE and AWB points are each converted by b with their own region limit
                    // and a distinct last argument: 1, 2 and 4.
                    List afRegions = focusControl.b(
                            validPoints,
                            maxAf,
                            resolvedAspectRatio,
                            activeRegion,
                            1);
                    List inputPairA = inputPair.c;
                    Integer maxAeRegions = (Integer) focusControl.a.e.a(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
                    int maxAe = maxAeRegions == null ? 0 : maxAeRegions.intValue();
                    List aeRegions = focusControl.b(inputPairA, maxAe, resolvedAspectRatio, activeRegion, 2);

                    List inputPairB = inputPair.d;
                    Integer maxAwbRegions = (Integer) focusControl.a.e.a(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB);
                    int maxAwb = maxAwbRegions == null ? 0 : maxAwbRegions.intValue();
                    List awbRegions = focusControl.b(inputPairB, maxAwb, resolvedAspectRatio, activeRegion, 4);

                    // The request is rejected only when all three region lists are empty. One
                    // non-empty list is enough to go on.
                    if (afRegions.isEmpty() && aeRegions.isEmpty() && awbRegions.isEmpty()) {
                        callback.b(new IllegalArgumentException("None of the specified AF/AE/AWB MeteringPoints is supported on this camera."));
                    } else {
                        // Before the new request is installed, the old listener n is removed and a
                        // pending callback r is failed with a cancellation. The auto-cancel future
                        // i is also stopped, so at most one callback stays pending.
                        HashSet oldListeners = (HashSet) focusControl.a.b_2.b;
                        t0 oldListener = focusControl.n;
                        oldListeners.remove(oldListener);
                        if (focusControl.r != null) {
                            focusControl.r.b(new x_2("Cancelled by another startFocusAndMetering()"));
                            focusControl.r = null;
                        }
                        ((HashSet) focusControl.a.b_2.b).remove(null);
                        if (focusControl.i != null) {
                            focusControl.i.cancel(true);
                            focusControl.i = null;
                        }
                        // The new callback becomes r, which the next request fails through the
                        // cancellation block above.
                        focusControl.r = callback;
                        MeteringRectangle[] empty = v0_2.t_3;
                        MeteringRectangle[] afArray = (MeteringRectangle[]) afRegions.toArray(empty);
                        MeteringRectangle[] aeArray = (MeteringRectangle[]) aeRegions.toArray(empty);
                        MeteringRectangle[] meteringVarr = (MeteringRectangle[]) awbRegions.toArray(empty);
                        v.d_2 scheduler = focusControl.c;
                        k.j_2 control = focusControl.a;
                        t0 toremo = focusControl.n;
                        ((HashSet) control.b_2.b).remove(toremo);
                        if (focusControl.i != null) {
                            focusControl.i.cancel(true);
                            focusControl.i = null;
                        }
                        // The timeout future j_3 from an earlier request is cancelled too, before
                        // new futures are scheduled below.
                        if (focusControl.j_3 != null) {
                            focusControl.j_3.cancel(true);
                            focusControl.j_3 = null;
                        }
                        focusControl.o = afArray;
                        focusControl.p = aeArray;
                        focusControl.q = meteringVarr;
                        long j3;
                        // With AF regions present, g is set, l is cleared, and while d holds a
                        // trigger request is sent. Without AF regions the flags flip and no
                        // trigger is sent. Both paths read j3 from control.u().
                        if (afArray.length > 0) {
                            focusControl.g = true;
                            focusControl.l = false;
                            j3 = control.u();

                            if (focusControl.d) {
                                // Trigger autofocus with the AE mode the camera supports.
                                c1_2 builder = new c1_2();
                                builder.H = focusControl.m;
                                builder.I = true;
                                b1_2 options = b1_2.e();
                                CaptureRequest.Key key = CaptureRequest.CONTROL_AF_TRIGGER;
                                options.p(j.b.X(key), 1);

                                CaptureRequest.Key key2 = CaptureRequest.CONTROL_AE_MODE;
                                // The AE mode comes from k.j_2.n with the camera characteristics
                                // and 1. It is set with required high priority next to the AF
                                // trigger key.
                                int key2Val = k.j_2.n(focusControl.a.e, 1);
                                options.s(
                                        j.b.X(key2),
                                        i0_2.HIGH_PRIORITY_REQUIRED,
                                        key2Val);

                                builder.i(new j
                                        .b(16,
                                                g1_2.a(options)));

                                builder.g(new u0_2());
                                focusControl.a.t(Collections.singletonList(builder.l()));
                            }
                        } else {
                            focusControl.g = false;
                            focusControl.l = true;
                            j3 = control.u();
                        }
                        focusControl.h = 0;
                        // singleCapture records whether control.o(1) returned 1. It goes with j3
                        // into the new listener t0, which is registered on control and kept in n
                        // so the next request can remove it.
                        boolean singleCapture = control.o(1) == 1;
                        t0 listener2 = new t0(focusControl, singleCapture, j3);
                        focusControl.n = listener2;
                        control.j(listener2);
                        // k counts requests. Each request increments it, and both scheduled tasks
                        // below receive the new value j4.
                        long j4 = focusControl.k + 1;
                        focusControl.k = j4;

                        // The 5000 ms timeout task is scheduled on every path that reaches here.
                        // The auto-cancel task is added only for a positive duration a: 3000
                        // schedules it at 3 s, and 0 or less skips it.
                        focusControl.j_3 = scheduler.schedule(new s0_2(focusControl, j4, 2), 5000,
                                TimeUnit.MILLISECONDS);
                        long autoCancelDuration = inputPair.a;
                        if (autoCancelDuration > 0) {
                            focusControl.i = scheduler.schedule(new s0_2(focusControl, j4, 3),
                                    autoCancelDuration,
                                    TimeUnit.MILLISECONDS);
                        }
                    }
                }
            }

            case 9 -> {
                k.j_2 control = (k.j_2) target;
                Executor executor = (Executor) first;
                t.j_2 captureCallback = (t.j_2) second;
                // The set and the map on x are updated together so each callback is paired with
                // its executor. Registering the same callback again leaves the set as it is and
                // replaces its executor in the map.
                h0.c_2 callbacks = control.x;
                ((HashSet) callbacks.b).add(captureCallback);
                ((ArrayMap) callbacks.c).put(captureCallback, executor);
            }
            case 8 -> {
                h4.g_2 service = (h4.g_2) target;
                Intent logger = (Intent) first;
                j3.i_2 logger2 = (j3.i_2) second;
                try {
                    // The finally block calls b(null) on second whether or not service.b throws,
                    // and any exception still propagates afterwards.
                    service.b(logger);
                } finally {
                    logger2.b(null);
                }
            }

            case 7 -> {
                b2.a_2 callback = (b2.a_2) second;
                k1 request = (k1) first;
                h0.s_2 surfaceView = (h0.s_2) target;
                h0.r_2 surfaceRequest = surfaceView.f;
                // a() is called on the holder f before anything else. Then, if g is set, it is
                // cleared and the incoming request is finished through c() and i.a(null) instead
                // of being stored.
                surfaceRequest.a();

                if (surfaceRequest.g) {
                    surfaceRequest.g = false;
                    request.c();
                    request.i.a(null);
                } else {
                    // Otherwise the request, its callback and its resolution are stored and f is
                    // cleared. When b() returns false, the holder's surface is given a fixed size
                    // at the requested resolution, for example 1920 by 1080.
                    surfaceRequest.b = request;
                    surfaceRequest.d = callback;
                    Size resolution = request.b;
                    surfaceRequest.a = resolution;
                    surfaceRequest.f = false;
                    if (!surfaceRequest.b()) {
                        wa.a("SurfaceViewImpl", "Wait for new Surface creation.");
                        surfaceRequest.h.e.getHolder().setFixedSize(resolution.getWidth(),
                                resolution.getHeight());
                    }
                }
            }
            case 6 -> {
                x1_2 loaderCallback = (x1_2) first;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) second;
                g1.o_2 initializer = (g1.o_2) target;
                g1.t_2 from;
                try {
                    // A null result from w1_2.a becomes a RuntimeException, so a missing provider
                    // is handled by the same catch as other failures.
                    from = w1_2.a(initializer.a);

                    if (from != null) {
                        g1.s_2 metadataLoader = (g1.s_2) from.a;
                        // The executor is set on the loader while its d lock is held, then loading
                        // starts with an n_2 wrapper carrying the same callback and executor.
                        synchronized (metadataLoader.d) {
                            metadataLoader.f = threadPoolExecutor;
                        }
                        from.a.a(new g1.n_2(loaderCallback, threadPoolExecutor));
                    } else {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                } catch (Throwable th4) {
                    // Because Throwable is caught, Errors are also reported to the callback. The
                    // executor is shut down only on this failure path.
                    loaderCallback.a(th4);
                    threadPoolExecutor.shutdown();
                }

            }

            case 5 -> {
                Runnable runnable = (Runnable) first;
                Runnable runnable2 = (Runnable) second;
                c0.e_2 processor = (c0.e_2) target;
                // Exactly one runnable runs: first when the processor's flag f is true, second
                // otherwise.
                if (processor.f) {
                    runnable.run();
                } else {
                    runnable2.run();
                }
            }
            case 4 -> {

                m0.i_2 callback4 = (m0.i_2) second;
                c0.e_2 processor = (c0.e_2) target;
                r.t_2 update4 = (r.t_2) first;
                try {
                    // On success callback4 is completed with null. A RuntimeException from e
                    // completes it through b instead.
                    processor.a.e(update4);
                    callback4.a(null);
                } catch (RuntimeException callback) {
                    callback4.b(callback);
                }

            }
            case 3 -> {
                b2.b dispatch = (b2.b) target;
                w1.i_2 dispatchVar = (w1.i_2) first;
                w1.h_2 dispatchVar2 = (w1.h_2) second;
                String tempDispatcher = dispatchVar.a;
                try {
                    // The backend is looked up by the event's name a. An unregistered name only
                    // logs a warning, and the event is not scheduled.
                    x1.e_2 backend = dispatch.c.a(tempDispatcher);
                    if (backend == null) {
                        String message = "Transport backend '" + tempDispatcher
                                + "' is not registered";
                        b2.b.f.warning(message);
                        new IllegalArgumentException(message);
                    } else {
                        // A registered backend first transforms the event. Then a b2.a_2 task,
                        // built from dispatch, the request, the transformed event and 0, is handed
                        // to k on field e.
                        w1.h_2 decoratedEvent = ((u1.b) backend).a(dispatchVar2);
                        e2.c_2 logger22 = dispatch.e;
                        Runnable task = new b2.a_2(dispatch, dispatchVar, decoratedEvent, 0);
                        ((d2.h_2) logger22).k(task);
                    }
                } catch (Exception e2) {
                    // Exceptions from lookup, transformation or scheduling are logged with their
                    // message and not rethrown.
                    b2.b.f.warning("Error scheduling event " + e2.getMessage());
                }
            }
            case 2 -> {
                a0.b handler = (a0.b) target;
                r_2 dispatcher2 = (r_2) first;
                java.util.Map.Entry entry = (java.util.Map.Entry) second;
                // Passes the dispatcher and the map entry straight to f on the handler.
                handler.f(dispatcher2, entry);
            }
            case 1 -> {
                m0.i_2 completer = (m0.i_2) second;
                h_2 processor = (h_2) target;
                r.t_2 request = (r.t_2) first;
                try {
                    // Same flow as kind 4: completer gets a(null) on success, or b with the
                    // RuntimeException that e threw.
                    processor.a.e(request);
                    completer.a(null);
                } catch (RuntimeException e5) {
                    completer.b(e5);
                }

            }
            case 0 -> {
                Object target0 = (h_2) target;
                Object objectDefaultDownloader = (Object) first;
                Object objectDefaultDownloader2 = (Object) second;
                h_2 downloader = (h_2) target0;
                // Same choice as kind 5 but keyed on h_2's flag j: first runs when j is true,
                // second otherwise.
                if (downloader.j) {
                    ((Runnable) objectDefaultDownloader).run();
                } else {
                    ((Runnable) objectDefaultDownloader2).run();
                }

            }
            default -> {
                MainActivity activity = (MainActivity) target;
                WebView webView = (WebView) first;
                String script = (String) second;
                // Only run the script while this WebView is still the activity's live one.
                if (activity.webView == webView && !activity.isFinishing() && !activity.isDestroyed()) {
                    // The result callback is null, so any value the script returns is discarded.
                    webView.evaluateJavascript(script, null);
                }
            }
        }
    }
}

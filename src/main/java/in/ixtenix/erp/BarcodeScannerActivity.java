/*
 * Builds a barcode-scanning screen entirely in code, with a camera preview and a centre focus
 * helper. The activity keeps its own lifecycleRegistry, returned by getLifecycle(), and moves it
 * through CREATED, STARTED, RESUMED and DESTROYED in step with the Activity callbacks. onCreate
 * sets up a single-thread executor and a barcode scanner, then lays out a header, the preview, a
 * footer and a hint. It then starts an asynchronous chain that gets a shared provider and passes
 * the result to a listener. focusAtCenter sends a two-second metering action aimed at the
 * preview's centre, and onDestroy releases the executor and the scanner.
 */
package in.ixtenix.erp;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Rational;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import app.erp.sync.DispatchClickListener;
import app.erp.sync.FlashToggleListener;
import app.erp.sync.ScannerResultTask;

import app.camera.callbacks.p_2;

import app.util.jb;
import app.util.kh;
import app.util.ma;

import g0.b;
import g0.d_2;
import g0.e_2;

import h0.h_2;
import h0.i_2;
import h0.k_2;
import h0.m_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import p4.f_2;

import r.r_2;
import r.v0_2;
import r.v_2;
import r.w0_2;

import v4.a_2;
import v4.c_2;

public class BarcodeScannerActivity extends Activity implements LifecycleOwner {

    public static final int NONE = 0;

    public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    public b cameraController;
    public c_2 barcodeScanner;
    public k_2 previewView;
    public TextView statusView;
    public ExecutorService executor;
    public boolean isDestroyed = false;
    public boolean isFlashEnabled = false;
    public long lastFocusTime = 0L;

    @Override
    public final LifecycleRegistry getLifecycle() {
        return lifecycleRegistry;
    }

    /**
     * Does nothing until a controller exists and the preview has been laid out with a nonzero
     * size. For example, a 1080x1920 preview targets (540, 960) before the view transform is
     * applied.
     */
    public final void focusAtCenter() {
        if (cameraController != null && previewView != null && previewView.getWidth() > 0 && previewView.getHeight() > 0) {
            w0_2 meteringPointFactory = previewView.getMeteringPointFactory();
            float x = previewView.getWidth() / 2f;
            float y = previewView.getHeight() / 2f;
            // Map the view center through the factory's transform, if one is set
            m_2 factory = (m_2) meteringPointFactory;
            float[] coords = {x, y};
            PointF mapped;
            // The factory's matrix is read and applied while holding the factory's own monitor, so
            // both steps use the same matrix for any code that locks on that object.
            synchronized (factory) {
                Matrix matrix = factory.d;
                if (matrix == null) {
                    // With no matrix set, the shared point m_2.e is used instead of the mapped
                    // centre.
                    mapped = m_2.e;
                } else {
                    // mapPoints overwrites coords in place, so the mapped values are read back
                    // from that same array.
                    matrix.mapPoints(coords);
                    mapped = new PointF(coords[0], coords[1]);
                }
            }
            Rational aspectRatio = meteringPointFactory.a;
            v0_2 point = new v0_2();
            point.a = mapped.x;
            point.b = mapped.y;
            point.c = aspectRatio;
            v_2 builder = new v_2(point);
            // TimeUnit converts 2 seconds to 2000 milliseconds.
            builder.a = TimeUnit.SECONDS.toMillis(2L);
            // A second v_2 is built from the configured builder, and that instance is passed to
            // the controller.
            v_2 action = new v_2(builder);
            cameraController.c.p.h(action);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.WHITE);
        getWindow().setNavigationBarColor(Color.WHITE);
        // The registry is moved to CREATED before the executor, scanner or views are set up.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);

        // A single thread runs submitted work in order, and onDestroy shuts it down.
        executor = Executors.newSingleThreadExecutor();
        // Eight distinct single-bit values are OR'd together, giving 2019.
        int flags = 512 | 64 | 1024 | 1 | 2 | 128 | 256 | 32;
        r4.b options = new r4.b(flags);
        v4.b component = (v4.b) f_2.c().a(v4.b.class);
        // The string passed to kh.a depends on a_2.c(): "barcode-scanning" when it returns true,
        // otherwise the play-services name.
        barcodeScanner = new c_2(options, (v4.f_2) component.a.c(options), component.b.a.get(), kh.a(a_2.c() ? "barcode-scanning" : "play-services-mlkit-barcode-scanning"));

        // Sizes are given in dp and multiplied by density. For example, at density 2.75 an 18dp
        // padding becomes Math.round(49.5) = 50 px.
        float dp = getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(Math.round(18 * dp), Math.round(18 * dp), Math.round(18 * dp), Math.round(16 * dp));
        root.setBackgroundColor(Color.WHITE);

        // Header
        LinearLayout header = new LinearLayout(this);
        header.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(this);
        title.setText("Scan barcode");
        title.setTextColor(Color.rgb(18, 39, 36));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(24);
        // A zero width with weight 1 lets the title take the free row space, which pushes the Back
        // button to the right edge.
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button back = new Button(this);
        back.setText("Back");
        back.setAllCaps(false);
        back.setOnClickListener(new DispatchClickListener(0, this));
        header.addView(back, new LinearLayout.LayoutParams(Math.round(96 * dp), Math.round(54 * dp)));
        root.addView(header);

        // Camera preview
        FrameLayout cameraFrame = new FrameLayout(this);
        cameraFrame.setBackgroundColor(Color.BLACK);
        previewView = new k_2(this);
        previewView.setImplementationMode(h_2.COMPATIBLE);
        previewView.setScaleType(i_2.FILL_CENTER);
        cameraFrame.addView(previewView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        View reticle = new View(this);
        reticle.setBackgroundColor(Color.argb(70, 255, 198, 89));
        // The line is kept at least 3 px tall. At density 0.75, Math.round(2.25) gives 2, so
        // Math.max raises it to 3.
        FrameLayout.LayoutParams reticleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Math.max(3, Math.round(3 * dp)), Gravity.CENTER);
        reticleParams.leftMargin = Math.round(18 * dp);
        reticleParams.rightMargin = Math.round(18 * dp);
        cameraFrame.addView(reticle, reticleParams);
        // A height of 0 with weight 1 gives the preview frame all vertical space the header,
        // footer and hint leave over.
        root.addView(cameraFrame, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        // Footer
        LinearLayout footer = new LinearLayout(this);
        footer.setGravity(Gravity.CENTER_VERTICAL);
        footer.setPadding(0, Math.round(14 * dp), 0, Math.round(8 * dp));
        Button flash = new Button(this);
        flash.setText("Flash");
        flash.setAllCaps(false);
        flash.setOnClickListener(new FlashToggleListener(this, flash));
        footer.addView(flash, new LinearLayout.LayoutParams(Math.round(116 * dp), Math.round(54 * dp)));
        statusView = new TextView(this);
        statusView.setText("Scanning...");
        statusView.setTextColor(Color.rgb(103, 112, 108));
        statusView.setTextSize(16);
        statusView.setPadding(Math.round(14 * dp), 0, 0, 0);
        footer.addView(statusView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        root.addView(footer);

        // Hint
        TextView hint = new TextView(this);
        hint.setText("Hold steady. For curved or glossy labels, keep the barcode flat in the center and use flash only if the label is dark.");
        hint.setTextColor(Color.rgb(112, 118, 115));
        hint.setTextSize(15);
        root.addView(hint);

        setContentView(root);

        // Obtain the shared camera provider, creating its initialization future on first use
        e_2 provider = e_2.g;
        m0.l_2 initFuture;
        // The check and the assignment happen under provider.a, so only one init future is stored
        // in provider.b. Later calls, or calls racing with this one, reuse that future.
        synchronized (provider.a) {
            initFuture = provider.b;
            if (initFuture == null) {
                r_2 camera = new r_2(this);
                initFuture = ma.a(new b0.b(6, provider, camera));
                provider.b = initFuture;
            }
        }
        d_2 providerMapper = new d_2(0, this);
        p_2 providerFunction = new p_2(7, providerMapper);
        v.a_2 directExecutor = jb.a();
        // The init future is transformed through providerFunction on the direct executor, which
        // yields the future that the listener below waits on.
        w.d_2 providerFuture = w.h_2.f(initFuture, new s1.h_2(25, providerFunction), directExecutor);
        // The listener gets both this activity and the future, and it runs on the executor
        // returned by ContextCompat.getMainExecutor(this).
        providerFuture.a(new ScannerResultTask(28, this, providerFuture), ContextCompat.getMainExecutor(this));
    }

    @Override
    public final void onDestroy() {
        isDestroyed = true;
        // These fields stay null if onCreate never reached their assignments, so each one is
        // checked first.
        if (executor != null) {
            // shutdown stops new tasks from being accepted, while work already queued can still
            // finish.
            executor.shutdown();
        }
        if (barcodeScanner != null) {
            barcodeScanner.close();
        }
        // The registry reaches DESTROYED before super.onDestroy runs.
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // The state is lowered before super.onPause, which mirrors onResume, where it is raised
        // after super.
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
    }

    @Override
    public final void onStart() {
        super.onStart();
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
    }

    @Override
    public final void onStop() {
        // The state drops back to CREATED before super.onStop, the reverse of onStart, which
        // raises it to STARTED after super.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        super.onStop();
    }
}

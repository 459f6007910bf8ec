/*
 * Stand-in for ML Kit's telemetry upload (shortened name). The telemetry service cannot be had:
 * the event is written to the log.
 */
package d3;

import android.util.Log;

public final class ma implements Runnable {
    private final na logger;
    private final b0.u_2 request;
    private final String model;

    public ma(na logger, b0.u_2 request, String model) {
        this.logger = logger;
        this.request = request;
        this.model = model;
    }

    @Override
    public void run() {
        c2.k_2 image = request.a.K.fields;
        Log.d("BarcodeTelemetry", model + " " + image.J + " " + image.L + "x" + image.M + " in " + image.H + " ms");
    }
}

/*
 * Stand-in for ML Kit's telemetry logger (shortened name): e is the task that gives the model
 * name, g the model option, i the last time each stage was logged.
 */
package d3;

import java.util.HashMap;

public final class na {
    public final j3.o_2 e = new j3.o_2();
    public final HashMap i = new HashMap();
    public final Object g = "barcode-scanning";
}

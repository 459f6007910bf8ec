/*
 * Routes each event to one of three behaviours picked by the kind fixed at construction, with
 * target as that behaviour's state: a map of rotation listeners, a surface releaser, or an event
 * handler. Each branch casts target and event without checks, so kind and target must be paired to
 * match. Any other kind only checks that the call is on the main thread.
 */
package app.camera.callbacks;

import app.camera.events.EventHandler;
import app.camera.events.FrameMetadata;
import app.camera.events.SurfaceEvent;
import app.camera.rotation.RotationKey;
import app.camera.rotation.RotationUtil;
import app.camera.view.SurfaceReleaser;
import app.util.Logger2;
import app.util.UiExecutor;

import java.util.Map;

/**
 * Consumer that dispatches on {@link #kind} to one of several callback bodies,
 * using {@link #target} as the captured state.
 */
public final class DispatchConsumer implements ResultConsumer {

    public final int kind;
    public final Object target;

    public DispatchConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object event) {
        switch (this.kind) {
            case 0: {
                // Push the relative rotation of the new frame to every registered listener on the main thread.
                Map<RotationKey, RotationTarget> listeners = (Map<RotationKey, RotationTarget>) target;
                FrameMetadata metadata = (FrameMetadata) event;
                for (Map.Entry<RotationKey, RotationTarget> entry : listeners.entrySet()) {
                    // For example, a frame rotation of 90 and a key rotation of 270 give -180.
                    // Mirrored keys flip the sign, giving 180, and the result is then normalized.
                    int rotation = metadata.rotation - entry.getKey().rotationDegrees;
                    if (entry.getKey().mirrored) {
                        rotation = -rotation;
                    }
                    int normalized = RotationUtil.normalizeRotation(rotation);
                    RotationTarget value = entry.getValue();
                    // One task is posted per listener entry, so each listener gets its own update.
                    UiExecutor.runOnMainThread(new RotationUpdateTask(value, normalized, -1));
                }
                return;
            }
            case 1: {
                SurfaceReleaser releaser = (SurfaceReleaser) target;
                Logger2.debug("SurfaceViewImpl", "Safe to release surface.");
                // A null releaser is allowed, but the message is still logged.
                if (releaser != null) {
                    releaser.release();
                }
                return;
            }
            case 2:
                ((EventHandler) target).onSurfaceEvent((SurfaceEvent) event);
                return;
            default:
                UiExecutor.checkMainThread();
        }
    }
}

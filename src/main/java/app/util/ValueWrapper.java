/*
 * Wraps the handle read from a BridgeHandler and bases equals and hashCode on that one field.
 */
package app.util;

import java.util.Arrays;

import app.common.Equalities;
import app.webview.BridgeHandler;

public final class ValueWrapper {
    public final Handle handle;

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ValueWrapper)) return false;
        ValueWrapper that = (ValueWrapper) other;
        return Equalities.equal(handle, that.handle);
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode of one element gives 31 plus the handle's hash, or 31 when the handle is
        // null.
        return Arrays.hashCode(new Object[]{handle});
    }

    public ValueWrapper(BridgeHandler bridgeHandler) {
        // Throws ClassCastException if the handle is not a Handle.
        handle = (Handle) bridgeHandler.handle;
    }
}

/*
 * Joins a resource name prefix and a number, such as "erp_siren_" and 8 into "erp_siren_8".
 */
package app.util;

public final class ResourceNames {
    private ResourceNames() {
    }

    public static String numbered(int value, String prefix) {
        return prefix + value;
    }
}

/*
 * Joins a resource name prefix and a number, such as "erp_siren_" and 8 into "erp_siren_8".
 */
package util;

public final class ReflectUtil {
    private ReflectUtil() {
    }

    public static String concat(int value, String prefix) {
        return prefix + value;
    }
}

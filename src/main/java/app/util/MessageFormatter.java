/*
 * Builds a message by putting each argument's text into the next %s of the template, in order, and
 * appends leftover arguments in square brackets. Arguments are turned into text first: null
 * becomes "null", and a toString that throws becomes a placeholder, with a logged warning.
 */
package app.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class MessageFormatter {

    public static String format(String template, Object... args) {
        for (int argIndex = 0; argIndex < args.length; argIndex++) {
            Object obj = args[argIndex];
            String text;
            if (obj == null) {
                text = "null";
            } else {
                try {
                    text = obj.toString();
                } catch (Exception e) {
                    // Class name plus identity hash, so this never calls the failing toString
                    // again.
                    String objectId = obj.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(obj));
                    Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(objectId), e);
                    text = "<" + objectId + " threw " + e.getClass().getName() + ">";
                }
            }
            // Overwrites the caller's array element with its string.
            args[argIndex] = text;
        }
        // Reserves about 16 characters per argument beyond the template.
        StringBuilder builder = new StringBuilder(template.length() + (args.length * 16));
        int used = 0;
        int templateStart = 0;
        // Example: "a=%s b=%s" with one argument 1 gives "a=1 b=%s"; "x=%s" with 1 and 2 gives
        // "x=1 [2]".
        while (used < args.length) {
            int nextIndex = template.indexOf("%s", templateStart);
            if (nextIndex == -1) {
                break;
            }
            builder.append(template, templateStart, nextIndex);
            builder.append(args[used]);
            used++;
            templateStart = nextIndex + 2;
        }
        builder.append(template, templateStart, template.length());
        if (used < args.length) {
            builder.append(" [");
            builder.append(args[used]);
            for (int extra = used + 1; extra < args.length; extra++) {
                builder.append(", ");
                builder.append(args[extra]);
            }
            builder.append(']');
        }
        return builder.toString();
    }
}

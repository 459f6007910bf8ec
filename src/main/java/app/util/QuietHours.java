/*
 * Decides from stored preferences whether the current time falls in a configured quiet period, and
 * stores a period taken from a JSON object. Both paths accept only times that pass isValidTime,
 * and saveQuietHours writes nothing when either time fails, so earlier values stay.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;

import org.json.JSONObject;

public abstract class QuietHours {

    public static boolean isQuietTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("mobile", Context.MODE_PRIVATE);
        boolean enabled = prefs.getBoolean("quietEnabled", false);
        String start = prefs.getString("quietStart", "22:00");
        String end = prefs.getString("quietEnd", "08:00");

        long currentTime = System.currentTimeMillis();
        // Disabled or invalid stored times mean never quiet, so LocalTime.parse below only sees
        // validated strings.
        if (!enabled || !isValidTime(start) || !isValidTime(end)) {
            return false;
        }

        // Time of day comes from the fixed Asia/Kolkata zone, not the device zone.
        ZoneId zone = ZoneId.of("Asia/Kolkata");
        LocalTime currentLocalTime = Instant.ofEpochMilli(currentTime)
                .atZone(zone)
                .toLocalTime();

        LocalTime startTime = LocalTime.parse(start);
        LocalTime endTime = LocalTime.parse(end);

        // With 09:00–17:00, 17:00 is not quiet; with the defaults 22:00–08:00, 23:30 and 07:59 are
        // quiet but 08:00 is not.
        if (startTime.equals(endTime) || startTime.isBefore(endTime)) {
            // equal start and end means the whole day is quiet
            return startTime.equals(endTime)
                    || (!currentLocalTime.isBefore(startTime) && currentLocalTime.isBefore(endTime));
        } else {
            // the quiet period spans midnight
            return !currentLocalTime.isBefore(startTime) || currentLocalTime.isBefore(endTime);
        }
    }

    public static void saveQuietHours(Context context, JSONObject quietHours) {
        if (quietHours == null) {
            return;
        }
        // Missing keys fall back to 22:00 and 08:00, and enabled falls back to false.
        String start = quietHours.optString("start", "22:00");
        String end = quietHours.optString("end", "08:00");
        if (isValidTime(start) && isValidTime(end)) {
            context.getSharedPreferences("mobile", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("quietEnabled", quietHours.optBoolean("enabled", false))
                    .putString("quietStart", start)
                    .putString("quietEnd", end)
                    .apply();
        }
    }

    public static boolean isValidTime(String time) {
        // Needs two-digit 24-hour fields: 07:05 passes, while 7:05 and 24:00 fail.
        return time != null && time.matches("([01][0-9]|2[0-3]):[0-5][0-9]");
    }
}

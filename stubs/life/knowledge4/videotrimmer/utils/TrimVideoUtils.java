// Stand-in for the k4l video trimmer's TrimVideoUtils (not served): time formatting.
package life.knowledge4.videotrimmer.utils;

import java.util.Locale;

public class TrimVideoUtils {
    /** Milliseconds as "m:ss", or "h:mm:ss" from one hour on. */
    public static String stringForTime(int timeMs) {
        int totalSeconds = Math.max(timeMs, 0) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}

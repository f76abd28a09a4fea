package stopwatch.util;

import java.util.Locale;
import java.util.prefs.Preferences;

import stopwatch.Prefs;

/**
 * Formats durations in milliseconds. For 12,010,000 ms "h:mm:ss" gives 3:20:10, "h:mm" gives 3:20
 * and "h" gives decimal hours 3.34. Hours are not limited to 24.
 */
public class DurationTool {

	/**
	 * Formats a duration with the option.durationFormat preference, read at each call.
	 */
	public String format(long millis) {
		Preferences preferences = Preferences.userRoot().node("/stopwatch");
		return format(preferences.get(Prefs.durationFormatKey, Prefs.durationFormatDefault), millis);
	}

	public String format(String pattern, long millis) {
		if ("h".equals(pattern)) {
			return String.format(Locale.US, "%.2f", millis / 3600000.0);
		}
		long secs = millis / 1000;
		long hrs = secs / 3600;
		long mins = (secs / 60) % 60;
		secs = secs % 60;
		if ("h:mm".equals(pattern)) {
			return String.format("%d:%02d", hrs, mins);
		}
		return String.format("%d:%02d:%02d", hrs, mins, secs);
	}
}

package stopwatch.util;

import java.text.DecimalFormat;
import java.util.prefs.Preferences;

import stopwatch.Prefs;

/**
 * Formats costs with a DecimalFormat pattern, e.g. "#,##0.00" renders 1234.5 as 1,234.50.
 */
public class CostTool {

	/**
	 * Formats a cost with the option.costFormat preference, read at each call.
	 */
	public String format(double cost) {
		Preferences preferences = Preferences.userRoot().node("/stopwatch");
		return format(preferences.get(Prefs.costFormatKey, Prefs.costFormatDefault), cost);
	}

	public String format(String pattern, double cost) {
		return new DecimalFormat(pattern).format(cost);
	}
}

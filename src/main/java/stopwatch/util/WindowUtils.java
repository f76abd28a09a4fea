package stopwatch.util;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.prefs.Preferences;

import javax.swing.SwingConstants;

import stopwatch.Prefs;

/**
 * Stores window bounds as "x,y,width,height" under Prefs.windowBoundsKey and the Frame extended
 * state under Prefs.windowStateKey.
 */
public class WindowUtils {

	public static void restoreWindowBoundsFromPrefs(Window window, Preferences prefs, Dimension defaultSize, int position) {
		String bounds = prefs.get(Prefs.windowBoundsKey, null);
		if (bounds != null) {
			String[] parts = bounds.split(",");
			window.setBounds(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
					Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
		} else {
			window.setSize(defaultSize);
			if (position == SwingConstants.CENTER) {
				window.setLocationRelativeTo(null);
			}
		}
		if (window instanceof Frame) {
			int state = prefs.getInt(Prefs.windowStateKey, Frame.NORMAL);
			((Frame) window).setExtendedState(state);
		}
	}

	/**
	 * A maximized Frame keeps the bounds already stored, so it reopens at its normal size.
	 */
	public static void saveWindowBoundsToPrefs(Window window, Preferences prefs) {
		int state = Frame.NORMAL;
		if (window instanceof Frame) {
			state = ((Frame) window).getExtendedState();
			prefs.putInt(Prefs.windowStateKey, state);
		}
		if ((state & Frame.MAXIMIZED_BOTH) == 0) {
			Rectangle r = window.getBounds();
			prefs.put(Prefs.windowBoundsKey, r.x + "," + r.y + "," + r.width + "," + r.height);
		}
	}
}

/*
 * Tweaks the JGoodies LightGray theme after its own defaults load, giving scroll-bar shadows and
 * internal-frame title bars a near-white gray, with black title text.
 */
package stopwatch.themes;

import com.jgoodies.looks.plastic.theme.LightGray;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;

public class CustomLightGray extends LightGray {
	private static final ColorUIResource GRAY_LIGHT = new ColorUIResource(244, 244, 244);
	public void addCustomEntriesToTable(UIDefaults table) {
		super.addCustomEntriesToTable(table);
		table.put("ScrollBar.shadow", GRAY_LIGHT);
		table.put("SimpleInternalFrame.activeTitleForeground", BLACK);
		table.put("SimpleInternalFrame.activeTitleBackground", GRAY_LIGHT);
	}
}

package stopwatch.icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icons loaded from the PNG files in this package.
 */
public class IconResources {

	public static Icon getIcon(String name) {
		return new ImageIcon(IconResources.class.getResource(name));
	}
}

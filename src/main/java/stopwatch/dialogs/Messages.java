package stopwatch.dialogs;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Strings of this package, read from messages.properties beside it.
 */
public class Messages {
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("stopwatch.dialogs.messages"); //$NON-NLS-1$

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}

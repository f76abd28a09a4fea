/*
 * Static Swing helpers: operating system flags worked out once at class load from the os.name
 * property, cursor switching on a component, and factories that build common components with their
 * standard constructors.
 */
package stopwatch.util;

import java.awt.Component;
import java.awt.Cursor;
import java.text.NumberFormat;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

public class SwingUtils {

	/**
	 * Lower-cased with an empty default, so a missing property leaves all three flags false
	 * instead of throwing.
	 */
	private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase();

	public static final boolean IS_OS_LINUX = OS_NAME.startsWith("linux");

	public static final boolean IS_OS_WINDOWS = OS_NAME.startsWith("windows");

	public static final boolean IS_OS_MAC = OS_NAME.startsWith("mac");

	/**
	 * Each hide call restores the default cursor, not the cursor the component had before, so
	 * nested show and hide pairs end at the default after the first hide.
	 */
	public static void showWaitCursor(Component component) {
		component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public static void hideWaitCursor(Component component) {
		component.setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * The busy variants only delegate to the wait variants and behave the same.
	 */
	public static void showBusyCursor(Component component) {
		showWaitCursor(component);
	}

	public static void hideBusyCursor(Component component) {
		hideWaitCursor(component);
	}

	/**
	 * The item takes text, icon, mnemonic and accelerator from the action.
	 */
	public static JMenuItem createMenuItem(Action action) {
		return new JMenuItem(action);
	}

	public static JScrollPane createScrollPane(Component component) {
		return new JScrollPane(component);
	}

	public static JCheckBox createCheckBox(String text) {
		return new JCheckBox(text);
	}

	/**
	 * The field's value is a Number parsed with the given format.
	 */
	public static JFormattedTextField createFormattedTextField(NumberFormat format) {
		return new JFormattedTextField(format);
	}
}

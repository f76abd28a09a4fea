/*
 * Adjusts the JGoodies DarkStar theme with a blue primary palette and dark backgrounds with white
 * text for fields, lists, tables, trees, text areas and panes. addCustomEntriesToTable first lets
 * the parent fill the defaults, then scans every key and overrides colours by key suffix, and
 * finally sets tooltip and SimpleInternalFrame title colours.
 */
package stopwatch.themes;

import com.jgoodies.looks.plastic.theme.DarkStar;

import java.awt.Color;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;

public class CustomDarkStar extends DarkStar {
	private final ColorUIResource darkGray = new ColorUIResource(Color.DARK_GRAY);
	private final ColorUIResource gray = new ColorUIResource(Color.GRAY);

	protected ColorUIResource getPrimary1() {
		return new ColorUIResource(114, 168, 246);
	}

	protected ColorUIResource getPrimary2() {
		// Primary2 and Primary3 share the same blue.
		return getPrimary3();
	}

	protected ColorUIResource getPrimary3() {
		return new ColorUIResource(53, 132, 235);
	}

	@Override
	public void addCustomEntriesToTable(UIDefaults table) {
		super.addCustomEntriesToTable(table);
		Set<Object> keySet = table.keySet();
		for(Object key : keySet) {
			// Suffix matching covers every component prefix present in the table:
			// TextField.background and PasswordField.background both end in Field.background, and
			// any key ending in Pane.background, such as TextPane or ScrollPane, also turns dark
			// gray.
			if(key.toString().endsWith("Field.background")
				|| key.toString().endsWith("List.background")
				|| key.toString().endsWith("Table.background")
				|| key.toString().endsWith("Tree.background")
				|| key.toString().endsWith("Tree.textBackground")
				|| key.toString().endsWith("TextArea.background")
				|| key.toString().endsWith("Pane.background")) {
					table.put(key, darkGray);
			}
			else if (key.toString().endsWith("Field.foreground")
						|| key.toString().endsWith("List.foreground")
						|| key.toString().endsWith("caretForeground")
						|| key.toString().endsWith("Table.foreground")
						|| key.toString().endsWith("Tree.foreground")
						|| key.toString().endsWith("Tree.textForeground")
						|| key.toString().endsWith("TextArea.foreground")
						|| key.toString().endsWith("Pane.foreground")
						|| key.toString().endsWith("MenuItem.selectionForeground")
						|| key.toString().endsWith("MenuItem.acceleratorSelectionForeground")) {
				table.put(key, WHITE);
			}
		}
		// Tooltips get a near-black background with a gray border and gray inactive text, none of
		// which the suffix scan above touches.
		table.put("ToolTip.border", BorderFactory.createLineBorder(gray));
		table.put("ToolTip.background", new ColorUIResource(30, 30, 30));
		table.put("ToolTip.foreground", WHITE);
		table.put("ToolTip.foregroundInactive", gray);
		table.put("SimpleInternalFrame.activeTitleForeground", WHITE);
		// The title bar uses the inherited secondary palette rather than the blue primaries.
		table.put("SimpleInternalFrame.activeTitleBackground", getSecondary2());
	}
}

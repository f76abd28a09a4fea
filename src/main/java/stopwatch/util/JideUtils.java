/*
 * Static factories for JIDE and Swing widgets set up for the application's look: tables that fill
 * their viewport, a tabbed pane, flat JGoodies-styled menu and tool bars, icon-only tool bar
 * buttons, and a combo box that opens a file chooser. Each call builds a fresh component; the
 * methods share no state.
 */
package stopwatch.util;

import com.jgoodies.looks.BorderStyle;
import com.jgoodies.looks.HeaderStyle;
import com.jidesoft.combobox.FileChooserExComboBox;
import com.jidesoft.combobox.FileChooserPanel;
import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideTabbedPane;
import com.jidesoft.swing.JideToggleButton;

import java.io.File;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.table.TableModel;

public class JideUtils {

	public static SortableTable createTable(TableModel model) {
		SortableTable table = new SortableTable(model) {
			@Override
			public boolean getScrollableTracksViewportHeight() {
				return getParent() instanceof JViewport &&
					(getPreferredSize().height < getParent().getHeight());
			}
		};
		return table;
	}

	public static TreeTable createTreeTable(TableModel model) {
		TreeTable table = new TreeTable(model) {
			@Override
			public boolean getScrollableTracksViewportHeight() {
				return getParent() instanceof JViewport &&
					(getPreferredSize().height < getParent().getHeight());
			}
		};
		return table;
	}

	public static JideTabbedPane createJideTabbedPane() {
		JideTabbedPane tabbedPane = new JideTabbedPane();
		tabbedPane.setTabShape(JideTabbedPane.SHAPE_DEFAULT);
		return tabbedPane;
	}

	public static JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		// These client properties are read by the JGoodies Plastic look: a single header style, a
		// separator border and no 3D effect.
		menuBar.putClientProperty(
			"jgoodies.headerStyle",
			HeaderStyle.SINGLE);
		menuBar.putClientProperty(
			"Plastic.borderStyle",
			BorderStyle.SEPARATOR);
		menuBar.putClientProperty(
			"Plastic.is3D",
			Boolean.FALSE);
		return menuBar;
	}

	public static JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar();
		toolBar.setRollover(true);
		toolBar.setFloatable(false);
		// Four pixels of padding above and below, none at the sides.
		toolBar.setBorder(BorderFactory.createEmptyBorder(4, 0, 4, 0));
		return toolBar;
	}

	public static JideButton createToolBarButton(Action action) {
		JideButton button = new JideButton(action);
		// Clearing the text leaves only the action's icon, the mnemonic is reset, and the button
		// never takes focus, so clicking it leaves focus where it was.
		button.setText(null);
		button.setMnemonic(0);
		button.setFocusable(false);
		return button;
	}

	public static JideButton createToolBarButton(Icon icon) {
		JideButton button = new JideButton(icon);
		// Same settings as the action variant, for a button built from an icon alone.
		button.setText(null);
		button.setMnemonic(0);
		button.setFocusable(false);
		return button;
	}

	public static JideToggleButton createToolBarToggleButton(Action action) {
		// Toggle version of the icon-only tool bar button, with the same text, mnemonic and focus
		// settings.
		JideToggleButton button = new JideToggleButton(action);
		button.setText(null);
		button.setMnemonic(0);
		button.setFocusable(false);
		return button;
	}

	public static FileChooserExComboBox createFileChooserExComboBox(final int fileSelectionMode) {
		FileChooserExComboBox fileChooserExComboBox = new FileChooserExComboBox() {
			public PopupPanel createPopupComponent() {
				FileChooserPanel fileChooserPanel = new FileChooserPanel() {
					protected JFileChooser createFileChooser() {
						JFileChooser fileChooser = new JFileChooser();
						fileChooser.setFileHidingEnabled(false);
						// The title follows the selection mode; any other value, such as
						// FILES_AND_DIRECTORIES, gets the combined title.
						if (fileSelectionMode == JFileChooser.DIRECTORIES_ONLY)
							fileChooser.setDialogTitle("Select a Folder");
						else if (fileSelectionMode == JFileChooser.FILES_ONLY)
							fileChooser.setDialogTitle("Select a File");
						else
							fileChooser.setDialogTitle("Select a File or Folder");
						fileChooser.setFileSelectionMode(fileSelectionMode);
						// When something is already selected, the chooser opens on that path, read
						// through its string form.
						Object selectedItem = getSelectedItem();
						if (selectedItem != null)
						{
							File selectedFile = new File(selectedItem.toString());
							// For a bare name like notes.xml getParentFile returns null, which
							// JFileChooser takes as its default directory.
							fileChooser.setCurrentDirectory(selectedFile.getParentFile());
							fileChooser.setSelectedFile(selectedFile);
						}
						return fileChooser;
					}
				};
				return fileChooserPanel;
			}
		};
		return fileChooserExComboBox;
	}

}

/*
 * Stand-in for com.jidesoft.combobox.FileChooserExComboBox of the commercial JIDE combo boxes,
 * which no package registry serves: a small working replacement for the part of it that this
 * project calls.
 */
package com.jidesoft.combobox;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * A combo box holding a path. Opening its popup (arrow button, showPopup or setPopupVisible)
 * shows instead the JFileChooser of the FileChooserPanel that createPopupComponent() returns,
 * and the chosen path becomes the selected item.
 */
public class FileChooserExComboBox extends JComboBox<Object> {

    public FileChooserExComboBox() {
        setEditable(true);
    }

    public PopupPanel createPopupComponent() {
        return new FileChooserPanel();
    }

    /**
     * Any value can be selected, also when not editable; it need not be in the list.
     */
    @Override
    public void setSelectedItem(Object item) {
        getModel().setSelectedItem(item);
    }

    /**
     * Every way of opening the popup passes here: the list popup is closed again at once and the
     * file chooser shown.
     */
    @Override
    public void firePopupMenuWillBecomeVisible() {
        super.firePopupMenuWillBecomeVisible();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                hidePopup();
                chooseFile();
            }
        });
    }

    private void chooseFile() {
        PopupPanel panel = createPopupComponent();
        if (panel instanceof FileChooserPanel) {
            JFileChooser fileChooser = ((FileChooserPanel) panel).createFileChooser();
            if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                setSelectedItem(fileChooser.getSelectedFile().getAbsolutePath());
            }
        }
    }
}

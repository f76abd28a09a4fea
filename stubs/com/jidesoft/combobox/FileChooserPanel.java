/*
 * Stand-in for com.jidesoft.combobox.FileChooserPanel of the commercial JIDE combo boxes, which no
 * package registry serves: a small working replacement for the part of it that this project calls.
 */
package com.jidesoft.combobox;

import javax.swing.JFileChooser;

/**
 * Popup of a FileChooserExComboBox: the combo box shows the file chooser it creates.
 */
public class FileChooserPanel extends PopupPanel {

    protected JFileChooser createFileChooser() {
        return new JFileChooser();
    }
}

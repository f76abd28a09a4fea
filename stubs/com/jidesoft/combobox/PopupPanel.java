/*
 * Stand-in for com.jidesoft.combobox.PopupPanel of the commercial JIDE combo boxes, which no
 * package registry serves: a small working replacement for the part of it that this project calls.
 */
package com.jidesoft.combobox;

import javax.swing.JPanel;

/**
 * What an ex combo box opens for choosing its value.
 */
public class PopupPanel extends JPanel {
}

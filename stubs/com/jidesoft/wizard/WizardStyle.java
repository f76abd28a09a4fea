/*
 * Stand-in for com.jidesoft.wizard.WizardStyle of the commercial JIDE wizard, which no package
 * registry serves: a small working replacement for the part of it that this project calls.
 */
package com.jidesoft.wizard;

/**
 * Holds the style chosen for wizard dialogs.
 */
public class WizardStyle {
    private static int style;

    public static void setStyle(int newStyle) {
        style = newStyle;
    }
}

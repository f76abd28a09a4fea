/*
 * Shows an exception in a modal error box: the first line of its message appears in a label above
 * a read-only, scrolling text area that holds the full printed stack trace.
 */
package stopwatch.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows an exception to the user: its message's first line above its stack trace, in a modal
 * error dialog.
 */
public class ExceptionDialog {

    public static void showDialog(Component parent, Exception e) {
        StringWriter stackTrace = new StringWriter();
        e.printStackTrace(new PrintWriter(stackTrace));
        JTextArea textArea = new JTextArea(stackTrace.toString(), 12, 60);
        textArea.setEditable(false);
        textArea.setCaretPosition(0);

        JPanel panel = new JPanel(new BorderLayout(0, 8));
        // \R matches any line break, and the limit of 2 keeps only the text before the first one,
        // so "Disk full", a line break and more text shows as "Disk full". A null message leaves
        // the label blank.
        panel.add(new JLabel(e.getMessage() == null ? null : e.getMessage().trim().split("\\R", 2)[0]), BorderLayout.NORTH);
        panel.add(new JScrollPane(textArea), BorderLayout.CENTER);
        JOptionPane.showMessageDialog(parent, panel, Messages.getString("ExceptionDialog.titleText"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
    }
}

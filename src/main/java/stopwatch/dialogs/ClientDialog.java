/*
 * Modal dialog that edits one Client in place. pack() builds the banner, form and buttons,
 * setClient copies the client's values into the controls, and OKAction writes the controls back
 * into that same object. Each change to the name field runs updateName, which sets both the banner
 * subtitle and whether okAction is enabled. OK, Cancel and the close box all set the
 * StandardDialog result, affirmed or cancelled, and then dispose the window.
 */
package stopwatch.dialogs;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import stopwatch.ApplicationFrame;
import stopwatch.domain.Client;
import stopwatch.domain.Timesheet;
import stopwatch.util.SwingUtils;

/**
 * Edits a client's name and billing settings. OK stays disabled while the name is empty or taken
 * by another client of the timesheet.
 */
@SuppressWarnings("serial")
public class ClientDialog extends StandardDialog {

    /**
     * Grouping with two fixed decimals, so a rate of 1234.5 shows as 1,234.50 in an English
     * locale.
     */
    private NumberFormat decimalFormat = new DecimalFormat("#,##0.00");
    /**
     * Kept as a field rather than made inside createBannerPanel, because updateName rewrites its
     * subtitle long after the panel is built.
     */
    private BannerPanel bannerPanel = new BannerPanel();
    private JTextField nameField = new JTextField();
    private JCheckBox billableCheckBox = SwingUtils.createCheckBox(Messages.getString("ClientDialog.billableCheckBoxText"));
    /**
     * OKAction reads its value back as a Number and turns a null value into a rate of 0.0.
     */
    private JFormattedTextField hourlyRateTextField = SwingUtils.createFormattedTextField(decimalFormat);
    /**
     * Values range from 1 to 60 in steps of 1, starting at 1.
     */
    private JSpinner billingIncrementSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 60, 1));
    /**
     * The OK button is built from this action, so disabling it in updateName also disables the
     * button.
     */
    private Action okAction = new OKAction();
    private Action cancelAction = new CancelAction();
    /**
     * A placeholder until setClient replaces it. OKAction writes into whichever instance is held.
     */
    private Client client = new Client();
    private String title;
    private String subTitle;
    private Timesheet timesheet;

    public ClientDialog(ApplicationFrame frame, String title, String subTitle, Timesheet timesheet) {
        // The window title comes from the bundle, and the title argument goes to the banner.
        // Because the dialog is modal, showing it blocks the caller until an action disposes it.
        super(frame, Messages.getString("ClientDialog.titleText"), true);

        // Assigned before pack(), so createBannerPanel and the name check can read them.
        this.title = title;
        this.subTitle = subTitle;
        this.timesheet = timesheet;

        // init dialog
        setDefaultCloseOperation(StandardDialog.DO_NOTHING_ON_CLOSE);
        pack();
        setLocationRelativeTo(frame);
        // The default close operation does nothing, so closing the window always goes through
        // cancelAction, which sets a result before disposing.
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // The close box cancels, the same as the Cancel button.
                cancelAction.actionPerformed(null);
            }
        });
    }

    public JComponent createBannerPanel() {
        bannerPanel.setTitle(title);
        bannerPanel.setSubtitle(subTitle + "\n");
        bannerPanel.setBackground(UIDefaultsLookup.getColor("TextField.background"));
        bannerPanel.setForeground(UIDefaultsLookup.getColor("TextField.foreground"));
        bannerPanel.setBorder(BorderFactory.createEtchedBorder());
        return bannerPanel;
    }

    /**
     * OK becomes the root pane's default button, so Enter presses it only while it is enabled.
     */
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JButton okButton = new JButton(okAction);
        JButton cancelButton = new JButton(cancelAction);
        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(cancelButton, ButtonPanel.CANCEL_BUTTON);
        setDefaultCancelAction(cancelButton.getAction());
        setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);

        return buttonPanel;
    }

    public JComponent createContentPanel() {
        // Same columns as PeriodDialog: hourly rate and billing increment share one line.
        FormLayout formlayout = new FormLayout("right:pref, 4dlu, 50dlu, 4dlu, right:pref:g, 4dlu, max(30dlu;pref)", "");
        // The column string gives seven columns: label, gap, a 50dlu field, gap, a growing
        // right-aligned label, gap, and a field of at least 30dlu. A span of 5 from column 3 fills
        // columns 3 to 7.
        DefaultFormBuilder builder = new DefaultFormBuilder(formlayout);
        builder.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        builder.setRowGroupingEnabled(true);

        // add content
        builder.append(Messages.getString("ClientDialog.nameLabel"), nameField, 5); //$NON-NLS-1$
        builder.append("", billableCheckBox, 5); //$NON-NLS-1$
        builder.append(Messages.getString("ClientDialog.hourlyRateLabel"), hourlyRateTextField); //$NON-NLS-1$
        // Lands on the hourly rate's row because columns 5 to 7 are still free there, with the
        // label in column 5 and the spinner in column 7.
        builder.append(Messages.getString("ClientDialog.billingIncrementLabel"), billingIncrementSpinner); //$NON-NLS-1$

        // add listeners
        nameField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                updateName();
            }

            public void removeUpdate(DocumentEvent e) {
                updateName();
            }

            public void changedUpdate(DocumentEvent e) {
                updateName();
            }
        });

        return builder.getPanel();
    }

    /**
     * Call this after construction and before showing the dialog. The object is kept, not copied,
     * so OK changes it and Cancel leaves it as it was.
     */
    public void setClient(Client client) {
        this.client = client;
        nameField.setText(client.getName());
        billableCheckBox.setSelected(client.isBillable());
        hourlyRateTextField.setValue(client.getHourlyRate());
        billingIncrementSpinner.setValue(client.getBillingIncrement());
        // setText fires no document event when the text stays empty, so the name is checked here.
        updateName();
    }

    /*
     * Disables OK with the reason in the banner while the name is empty or another client has it.
     */
    private void updateName() {
        // Trimmed, so "  Acme " is checked as "Acme", and a name of spaces only counts as empty.
        String name = nameField.getText().trim();
        String error = null;
        if (name.length() == 0) {
            error = Messages.getString("ClientDialog.emptyNameError");
        } else {
            // The comparison is by reference, so the edited client never clashes with its own
            // entry. Names must match exactly, so "Acme" and "acme" can both exist.
            for (int i = 0; i < timesheet.getClientCount(); i++) {
                Client other = timesheet.getClient(i);
                if (other != client && name.equals(other.getName())) {
                    error = Messages.getString("ClientDialog.duplicateNameError");
                }
            }
        }
        if (error != null) {
            bannerPanel.setSubtitle(error + "\n");
            okAction.setEnabled(false);
        } else {
            bannerPanel.setSubtitle(subTitle + "\n");
            okAction.setEnabled(true);
        }
    }

    class OKAction extends AbstractAction {
        public OKAction() {
            putValue(Action.NAME, Messages.getString("ClientDialog.okActionName"));
        }

        /**
         * Copies the trimmed name, the billable flag, the rate and the spinner's Integer increment
         * into the held client.
         */
        public void actionPerformed(ActionEvent e) {
            client.setName(nameField.getText().trim());
            client.setBillable(billableCheckBox.isSelected());
            Number hourlyRate = (Number) hourlyRateTextField.getValue();
            client.setHourlyRate(hourlyRate == null ? 0.0 : hourlyRate.doubleValue());
            client.setBillingIncrement((Integer) billingIncrementSpinner.getValue());
            // The result is set before dispose, so it is already in place when the caller's modal
            // wait ends.
            setDialogResult(RESULT_AFFIRMED);
            dispose();
        }
    }

    class CancelAction extends AbstractAction {
        public CancelAction() {
            putValue(Action.NAME, Messages.getString("ClientDialog.cancelActionName"));
        }

        public void actionPerformed(ActionEvent e) {
            setDialogResult(RESULT_CANCELLED);
            dispose();
        }
    }
}

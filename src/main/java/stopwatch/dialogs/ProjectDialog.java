package stopwatch.dialogs;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import stopwatch.ApplicationFrame;
import stopwatch.domain.Client;
import stopwatch.domain.Project;
import stopwatch.util.SwingUtils;

/**
 * Edits a project's name, description and billing settings. Without override the project follows
 * its client's billing settings.
 */
@SuppressWarnings("serial")
public class ProjectDialog extends StandardDialog {

    private NumberFormat decimalFormat = new DecimalFormat("#,##0.00");
    private BannerPanel bannerPanel = new BannerPanel();
    private JTextField nameField = new JTextField();
    private JTextArea descriptionTextArea = new JTextArea();
    private JCheckBox overrideClientSettingsCheckBox = SwingUtils.createCheckBox(Messages.getString("ProjectDialog.overrideText"));
    private JCheckBox billableCheckBox = SwingUtils.createCheckBox(Messages.getString("ProjectDialog.billableCheckBoxText"));
    private JFormattedTextField hourlyRateTextField = SwingUtils.createFormattedTextField(decimalFormat);
    /**
     * Values range from 1 to 60 in steps of 1, starting at 1.
     */
    private JSpinner billingIncrementSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 60, 1));
    private Action okAction = new OKAction();
    private Action cancelAction = new CancelAction();
    /**
     * A placeholder until setProject replaces it. OKAction writes into whichever instance is held.
     */
    private Project project = new Project();
    private String title;
    private String subTitle;
    private Client client;

    public ProjectDialog(ApplicationFrame frame, String title, String subTitle, Client client) {
        super(frame, Messages.getString("ProjectDialog.titleText"), true);

        // Assigned before pack(), so createBannerPanel and the billing code can read them.
        this.title = title;
        this.subTitle = subTitle;
        this.client = client;

        // init dialog
        setDefaultCloseOperation(StandardDialog.DO_NOTHING_ON_CLOSE);
        pack();
        setLocationRelativeTo(frame);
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
        DefaultFormBuilder builder = new DefaultFormBuilder(formlayout);
        builder.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        builder.setRowGroupingEnabled(true);
        CellConstraints cc = new CellConstraints();

        // add content
        builder.append(Messages.getString("ProjectDialog.nameLabel"), nameField, 5); //$NON-NLS-1$
        builder.append(Messages.getString("ProjectDialog.descriptionLabel")); //$NON-NLS-1$
        // The description spans this growing row plus the current one, as in PeriodDialog.
        builder.appendRow(new RowSpec("0:grow")); // grow vertically //$NON-NLS-1$
        builder.add(SwingUtils.createScrollPane(descriptionTextArea), cc.xywh(builder.getColumn(), builder.getRow(), 5, 2, "fill, fill")); //$NON-NLS-1$
        builder.nextLine(2);
        builder.append("", overrideClientSettingsCheckBox, 5); //$NON-NLS-1$
        builder.append("", billableCheckBox, 5); //$NON-NLS-1$
        builder.append(Messages.getString("ProjectDialog.hourlyRateLabel"), hourlyRateTextField); //$NON-NLS-1$
        builder.append(Messages.getString("ProjectDialog.billingIncrementLabel"), billingIncrementSpinner); //$NON-NLS-1$

        // init components
        descriptionTextArea.setLineWrap(true);
        descriptionTextArea.setWrapStyleWord(true);
        descriptionTextArea.setRows(4);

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
        overrideClientSettingsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                overrideClientSettingsCheckBox_actionPerformed(e);
            }
        });

        return builder.getPanel();
    }

    protected void overrideClientSettingsCheckBox_actionPerformed(ActionEvent e) {
        // update controls
        if (!overrideClientSettingsCheckBox.isSelected()) {
            // without override, values are from the client
            billableCheckBox.setSelected(client.isBillable());
            hourlyRateTextField.setValue(client.getHourlyRate());
            billingIncrementSpinner.setValue(client.getBillingIncrement());
        } else {
            // with override, values are from project settings
            billableCheckBox.setSelected(project.isBillable());
            hourlyRateTextField.setValue(project.getHourlyRate());
            billingIncrementSpinner.setValue(project.getBillingIncrement());
        }
        // Billing values are editable only while overriding the client settings.
        billableCheckBox.setEnabled(overrideClientSettingsCheckBox.isSelected());
        hourlyRateTextField.setEnabled(overrideClientSettingsCheckBox.isSelected());
        billingIncrementSpinner.setEnabled(overrideClientSettingsCheckBox.isSelected());
    }

    public void setProject(Project project) {
        this.project = project;
        // A project without a client takes the dialog's client, so its inherited values can be read.
        if (project.getClient() == null)
            project.setClient(client);

        nameField.setText(project.getName());
        descriptionTextArea.setText(project.getDescription());
        descriptionTextArea.setCaretPosition(0);

        // A null billable flag means the project follows the client's settings.
        overrideClientSettingsCheckBox.setSelected(project.getBillable() != null);
        overrideClientSettingsCheckBox_actionPerformed(null);
        // setText fires no document event when the text stays empty, so the name is checked here.
        updateName();
    }

    /*
     * Disables OK with the reason in the banner while the name is empty or another project of the
     * client has it.
     */
    private void updateName() {
        String name = nameField.getText().trim();
        String error = null;
        if (name.length() == 0) {
            error = Messages.getString("ProjectDialog.emptyNameError");
        } else {
            for (int i = 0; i < client.getProjectCount(); i++) {
                Project other = client.getProject(i);
                if (other != project && name.equals(other.getName())) {
                    error = Messages.getString("ProjectDialog.duplicateNameError");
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
            putValue(Action.NAME, Messages.getString("ProjectDialog.okActionName"));
        }

        public void actionPerformed(ActionEvent e) {
            project.setName(nameField.getText().trim());
            project.setDescription(descriptionTextArea.getText());
            if (overrideClientSettingsCheckBox.isSelected()) {
                // use project settings
                project.setBillable(billableCheckBox.isSelected());
                Number hourlyRate = (Number) hourlyRateTextField.getValue();
                project.setHourlyRate(hourlyRate == null ? 0.0 : hourlyRate.doubleValue());
                project.setBillingIncrement((Integer) billingIncrementSpinner.getValue());
            } else {
                // clear project settings
                project.setBillable(null);
                project.setHourlyRate(null);
                project.setBillingIncrement(null);
            }
            setDialogResult(RESULT_AFFIRMED);
            dispose();
        }
    }

    class CancelAction extends AbstractAction {
        public CancelAction() {
            putValue(Action.NAME, Messages.getString("ProjectDialog.cancelActionName"));
        }

        public void actionPerformed(ActionEvent e) {
            setDialogResult(RESULT_CANCELLED);
            dispose();
        }
    }
}

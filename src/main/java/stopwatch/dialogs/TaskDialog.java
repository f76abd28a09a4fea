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
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.util.SwingUtils;

/**
 * Edits a task's name, description and billing settings. Without override the task follows
 * its project's billing settings.
 */
@SuppressWarnings("serial")
public class TaskDialog extends StandardDialog {

    private NumberFormat decimalFormat = new DecimalFormat("#,##0.00");
    private BannerPanel bannerPanel = new BannerPanel();
    private JTextField nameField = new JTextField();
    private JTextArea descriptionTextArea = new JTextArea();
    private JCheckBox overrideProjectSettingsCheckBox = SwingUtils.createCheckBox(Messages.getString("TaskDialog.overrideText"));
    private JCheckBox billableCheckBox = SwingUtils.createCheckBox(Messages.getString("TaskDialog.billableCheckBoxText"));
    private JFormattedTextField hourlyRateTextField = SwingUtils.createFormattedTextField(decimalFormat);
    /**
     * Values range from 1 to 60 in steps of 1, starting at 1.
     */
    private JSpinner billingIncrementSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 60, 1));
    private Action okAction = new OKAction();
    private Action cancelAction = new CancelAction();
    /**
     * A placeholder until setTask replaces it. OKAction writes into whichever instance is held.
     */
    private Task task = new Task();
    private String title;
    private String subTitle;
    private Project project;

    public TaskDialog(ApplicationFrame frame, String title, String subTitle, Project project) {
        super(frame, Messages.getString("TaskDialog.titleText"), true);

        // Assigned before pack(), so createBannerPanel and the billing code can read them.
        this.title = title;
        this.subTitle = subTitle;
        this.project = project;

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
        builder.append(Messages.getString("TaskDialog.nameLabel"), nameField, 5); //$NON-NLS-1$
        builder.append(Messages.getString("TaskDialog.descriptionLabel")); //$NON-NLS-1$
        // The description spans this growing row plus the current one, as in PeriodDialog.
        builder.appendRow(new RowSpec("0:grow")); // grow vertically //$NON-NLS-1$
        builder.add(SwingUtils.createScrollPane(descriptionTextArea), cc.xywh(builder.getColumn(), builder.getRow(), 5, 2, "fill, fill")); //$NON-NLS-1$
        builder.nextLine(2);
        builder.append("", overrideProjectSettingsCheckBox, 5); //$NON-NLS-1$
        builder.append("", billableCheckBox, 5); //$NON-NLS-1$
        builder.append(Messages.getString("TaskDialog.hourlyRateLabel"), hourlyRateTextField); //$NON-NLS-1$
        builder.append(Messages.getString("TaskDialog.billingIncrementLabel"), billingIncrementSpinner); //$NON-NLS-1$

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
        overrideProjectSettingsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                overrideProjectSettingsCheckBox_actionPerformed(e);
            }
        });

        return builder.getPanel();
    }

    protected void overrideProjectSettingsCheckBox_actionPerformed(ActionEvent e) {
        // update controls
        if (!overrideProjectSettingsCheckBox.isSelected()) {
            // without override, values are from the project
            billableCheckBox.setSelected(project.isBillable());
            hourlyRateTextField.setValue(project.getHourlyRate());
            billingIncrementSpinner.setValue(project.getBillingIncrement());
        } else {
            // with override, values are from task settings
            billableCheckBox.setSelected(task.isBillable());
            hourlyRateTextField.setValue(task.getHourlyRate());
            billingIncrementSpinner.setValue(task.getBillingIncrement());
        }
        // Billing values are editable only while overriding the project settings.
        billableCheckBox.setEnabled(overrideProjectSettingsCheckBox.isSelected());
        hourlyRateTextField.setEnabled(overrideProjectSettingsCheckBox.isSelected());
        billingIncrementSpinner.setEnabled(overrideProjectSettingsCheckBox.isSelected());
    }

    public void setTask(Task task) {
        this.task = task;
        // A task without a project takes the dialog's project, so its inherited values can be read.
        if (task.getProject() == null)
            task.setProject(project);

        nameField.setText(task.getName());
        descriptionTextArea.setText(task.getDescription());
        descriptionTextArea.setCaretPosition(0);

        // A null billable flag means the task follows the project's settings.
        overrideProjectSettingsCheckBox.setSelected(task.getBillable() != null);
        overrideProjectSettingsCheckBox_actionPerformed(null);
        // setText fires no document event when the text stays empty, so the name is checked here.
        updateName();
    }

    /*
     * Disables OK with the reason in the banner while the name is empty or another task of the
     * project has it.
     */
    private void updateName() {
        String name = nameField.getText().trim();
        String error = null;
        if (name.length() == 0) {
            error = Messages.getString("TaskDialog.emptyNameError");
        } else {
            for (int i = 0; i < project.getTaskCount(); i++) {
                Task other = project.getTask(i);
                if (other != task && name.equals(other.getName())) {
                    error = Messages.getString("TaskDialog.duplicateNameError");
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
            putValue(Action.NAME, Messages.getString("TaskDialog.okActionName"));
        }

        public void actionPerformed(ActionEvent e) {
            task.setName(nameField.getText().trim());
            task.setDescription(descriptionTextArea.getText());
            if (overrideProjectSettingsCheckBox.isSelected()) {
                // use task settings
                task.setBillable(billableCheckBox.isSelected());
                Number hourlyRate = (Number) hourlyRateTextField.getValue();
                task.setHourlyRate(hourlyRate == null ? 0.0 : hourlyRate.doubleValue());
                task.setBillingIncrement((Integer) billingIncrementSpinner.getValue());
            } else {
                // clear task settings
                task.setBillable(null);
                task.setHourlyRate(null);
                task.setBillingIncrement(null);
            }
            setDialogResult(RESULT_AFFIRMED);
            dispose();
        }
    }

    class CancelAction extends AbstractAction {
        public CancelAction() {
            putValue(Action.NAME, Messages.getString("TaskDialog.cancelActionName"));
        }

        public void actionPerformed(ActionEvent e) {
            setDialogResult(RESULT_CANCELLED);
            dispose();
        }
    }
}

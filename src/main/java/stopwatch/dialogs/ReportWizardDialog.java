/*
 * Modal dialog that turns the timesheet into a report file. createContentPanel loads every setting
 * from the preferences node. OK first stores them all back, then requires an output path, has
 * createReport merge the Velocity template in memory and write the file, and opens the file if
 * asked. An exception from any of those steps is shown with ExceptionDialog and the dialog stays
 * open, while Cancel and the close box store nothing.
 */
package stopwatch.dialogs;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.combobox.FileChooserExComboBox;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import stopwatch.ApplicationFrame;
import stopwatch.Prefs;
import stopwatch.domain.Timesheet;
import stopwatch.util.CostTool;
import stopwatch.util.DurationTool;
import stopwatch.util.JideUtils;

/**
 * Creates a report of the timesheet by merging a Velocity template with it. The settings are kept
 * in the preferences. Without a template of the user's, the HTML template in the resources is
 * used.
 */
@SuppressWarnings("serial")
public class ReportWizardDialog extends StandardDialog {

    /**
     * The template used when none is chosen.
     */
    static final String DEFAULT_TEMPLATE = "/stopwatch/report/report.vm"; //$NON-NLS-1$

    /**
     * Handed to the template under the name timesheet, which is where the report reads its data.
     */
    private Timesheet timesheet;
    /**
     * The same user node also supplies the date and time formats used in createReport.
     */
    private Preferences preferences = Preferences.userRoot().node("/stopwatch"); //$NON-NLS-1$

    private Action okAction = new OKAction();
    private Action cancelAction = new CancelAction();

    /**
     * Both choosers accept only files, and the text each box holds is read through getPath.
     */
    private FileChooserExComboBox templateComboBox = JideUtils.createFileChooserExComboBox(JFileChooser.FILES_ONLY);
    private FileChooserExComboBox outputComboBox = JideUtils.createFileChooserExComboBox(JFileChooser.FILES_ONLY);
    private JCheckBox includeClientsCheckBox = new JCheckBox(Messages.getString("ReportWizardDialog.includeClientsText")); //$NON-NLS-1$
    private JCheckBox includeProjectsCheckBox = new JCheckBox(Messages.getString("ReportWizardDialog.includeProjectsText")); //$NON-NLS-1$
    private JCheckBox includeTasksCheckBox = new JCheckBox(Messages.getString("ReportWizardDialog.includeTasksText")); //$NON-NLS-1$
    private JCheckBox includePeriodsCheckBox = new JCheckBox(Messages.getString("ReportWizardDialog.includePeriodsText")); //$NON-NLS-1$
    /**
     * Passed to the template exactly as typed, with no check of its form.
     */
    private JTextField invoiceNumberTextField = new JTextField();
    private JCheckBox openOutputCheckBox = new JCheckBox(Messages.getString("ReportWizardDialog.openOutputText")); //$NON-NLS-1$

    /**
     * pack() builds the panels, so the controls are filled from the preferences before the dialog
     * is first shown.
     */
    public ReportWizardDialog(ApplicationFrame frame, Timesheet timesheet) {
        super(frame, Messages.getString("ReportWizardDialog.titleText"), true); //$NON-NLS-1$
        this.timesheet = timesheet;

        // The close box goes through the cancel action, like the Cancel button.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelAction.actionPerformed(null);
            }
        });

        pack();
        setLocationRelativeTo(frame);
    }

    /**
     * Made fresh here, because its texts never change after construction.
     */
    public JComponent createBannerPanel() {
        BannerPanel bannerPanel = new BannerPanel();
        bannerPanel.setTitle(Messages.getString("ReportWizardDialog.bannerTitle")); //$NON-NLS-1$
        bannerPanel.setSubtitle(Messages.getString("ReportWizardDialog.bannerSubtitle") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        bannerPanel.setBackground(UIDefaultsLookup.getColor("TextField.background")); //$NON-NLS-1$
        bannerPanel.setForeground(UIDefaultsLookup.getColor("TextField.foreground")); //$NON-NLS-1$
        bannerPanel.setBorder(BorderFactory.createEtchedBorder());
        return bannerPanel;
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JButton okButton = new JButton(okAction);
        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(new JButton(cancelAction), ButtonPanel.CANCEL_BUTTON);
        // Enter runs okAction through the default button and the default action, and cancelAction
        // is the default cancel action.
        setDefaultCancelAction(cancelAction);
        setDefaultAction(okAction);
        getRootPane().setDefaultButton(okButton);

        return buttonPanel;
    }

    public JComponent createContentPanel() {
        // Two columns with a gap: right-aligned labels, then fields at least 150dlu wide that take
        // any extra width.
        FormLayout formlayout = new FormLayout("right:pref, 4dlu, 150dlu:grow", ""); //$NON-NLS-1$ //$NON-NLS-2$
        DefaultFormBuilder builder = new DefaultFormBuilder(formlayout);
        builder.setBorder(Borders.DIALOG_BORDER);

        builder.appendSeparator(Messages.getString("ReportWizardDialog.filesSeparator")); //$NON-NLS-1$
        builder.append(Messages.getString("ReportWizardDialog.templateLabel"), templateComboBox); //$NON-NLS-1$
        // The empty label puts the hint in the field column, on its own row under the template
        // box.
        builder.append("", new JLabel(Messages.getString("ReportWizardDialog.templateHint"))); //$NON-NLS-1$ //$NON-NLS-2$
        builder.append(Messages.getString("ReportWizardDialog.outputLabel"), outputComboBox); //$NON-NLS-1$
        builder.append("", openOutputCheckBox); //$NON-NLS-1$

        builder.appendSeparator(Messages.getString("ReportWizardDialog.contentSeparator")); //$NON-NLS-1$
        builder.append("", includeClientsCheckBox); //$NON-NLS-1$
        builder.append("", includeProjectsCheckBox); //$NON-NLS-1$
        builder.append("", includeTasksCheckBox); //$NON-NLS-1$
        builder.append("", includePeriodsCheckBox); //$NON-NLS-1$
        builder.append(Messages.getString("ReportWizardDialog.invoiceNumberLabel"), invoiceNumberTextField); //$NON-NLS-1$

        // Both file boxes are editable, so a path can be typed as well as chosen.
        templateComboBox.setEditable(true);
        outputComboBox.setEditable(true);

        // When nothing is stored, the defaults are: no template or output path, all four sections
        // included, no invoice number, and the output not opened.
        templateComboBox.setSelectedItem(preferences.get(Prefs.reportTemplateKey, "")); //$NON-NLS-1$
        outputComboBox.setSelectedItem(preferences.get(Prefs.reportOutputKey, "")); //$NON-NLS-1$
        includeClientsCheckBox.setSelected(preferences.getBoolean(Prefs.reportIncludeClientsKey, true));
        includeProjectsCheckBox.setSelected(preferences.getBoolean(Prefs.reportIncludeProjectsKey, true));
        includeTasksCheckBox.setSelected(preferences.getBoolean(Prefs.reportIncludeTasksKey, true));
        includePeriodsCheckBox.setSelected(preferences.getBoolean(Prefs.reportIncludePeriodsKey, true));
        invoiceNumberTextField.setText(preferences.get(Prefs.reportInvoiceNumberKey, "")); //$NON-NLS-1$
        openOutputCheckBox.setSelected(preferences.getBoolean(Prefs.reportOpenOutputKey, false));

        return builder.getPanel();
    }

    /*
     * The path in a file box, or "" when none is chosen. The editor's text counts even before it
     * is committed, so a path typed just before OK is used.
     */
    private String getPath(FileChooserExComboBox comboBox) {
        // Reads the editor rather than the selected item. A null item and a path of only spaces
        // both give "".
        Object item = comboBox.getEditor().getItem();
        return item == null ? "" : item.toString().trim(); //$NON-NLS-1$
    }

    /**
     * Merges the template (the default one when templatePath is empty) with the timesheet and
     * writes the result to the output file in UTF-8. Nothing is written when the template fails.
     */
    void createReport(String templatePath, File output) throws Exception {
        // Both patterns come from the preferences and are joined with one space, so patterns such
        // as dd.MM.yyyy and HH:mm give a single formatter for dd.MM.yyyy HH:mm.
        String dateFormat = preferences.get(Prefs.dateFormatKey, Prefs.dateFormatDefault);
        String timeFormat = preferences.get(Prefs.timeFormatKey, Prefs.timeFormatDefault);

        // Each key is the name a template uses, for example $includeTasks or $costTool, and the
        // four flags go in as Booleans taken from the check boxes.
        VelocityContext context = new VelocityContext();
        context.put("timesheet", timesheet); //$NON-NLS-1$
        context.put("includeClients", includeClientsCheckBox.isSelected()); //$NON-NLS-1$
        context.put("includeProjects", includeProjectsCheckBox.isSelected()); //$NON-NLS-1$
        context.put("includeTasks", includeTasksCheckBox.isSelected()); //$NON-NLS-1$
        context.put("includePeriods", includePeriodsCheckBox.isSelected()); //$NON-NLS-1$
        context.put("invoiceNumber", invoiceNumberTextField.getText()); //$NON-NLS-1$
        context.put("costTool", new CostTool()); //$NON-NLS-1$
        context.put("durationTool", new DurationTool()); //$NON-NLS-1$
        context.put("dateFormat", new SimpleDateFormat(dateFormat + " " + timeFormat)); //$NON-NLS-1$ //$NON-NLS-2$

        Reader reader;
        // An empty path means the bundled template read from the class path; otherwise the named
        // file is read, also as UTF-8.
        if (templatePath.length() == 0) {
            reader = new InputStreamReader(ReportWizardDialog.class.getResourceAsStream(DEFAULT_TEMPLATE), StandardCharsets.UTF_8);
        } else {
            // A missing file throws FileNotFoundException here, before the try, so no reader is
            // left open.
            reader = new InputStreamReader(new FileInputStream(templatePath), StandardCharsets.UTF_8);
        }

        // Merged into memory first, so a template that fails leaves the output file alone.
        StringWriter result = new StringWriter();
        try {
            // A new engine with default settings is made and initialized for each report.
            VelocityEngine engine = new VelocityEngine();
            engine.init();
            // The third argument is the name Velocity gives the template in its messages: the file
            // path, or the resource path for the default.
            engine.evaluate(context, result, templatePath.length() == 0 ? DEFAULT_TEMPLATE : templatePath, reader);
        } finally {
            // Closed whether the merge succeeds or throws; a throw leaves the method before the
            // output file is opened.
            reader.close();
        }

        // The output file is created or truncated only here, after the merge has succeeded.
        Writer writer = new OutputStreamWriter(new FileOutputStream(output), StandardCharsets.UTF_8);
        try {
            writer.write(result.toString());
        } finally {
            // Closing flushes the writer's buffer into the file.
            writer.close();
        }
    }

    /**
     * Stores the settings, writes the report and opens it when asked. On a failure the error is
     * shown and the dialog stays open.
     */
    class OKAction extends AbstractAction {
        public OKAction() {
            putValue(Action.NAME, Messages.getString("ReportWizardDialog.okActionName")); //$NON-NLS-1$
        }

        /**
         * Settings are stored before anything can fail, so they are kept even when no report gets
         * written.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                String templatePath = getPath(templateComboBox);
                String outputPath = getPath(outputComboBox);

                preferences.put(Prefs.reportTemplateKey, templatePath);
                preferences.put(Prefs.reportOutputKey, outputPath);
                preferences.putBoolean(Prefs.reportIncludeClientsKey, includeClientsCheckBox.isSelected());
                preferences.putBoolean(Prefs.reportIncludeProjectsKey, includeProjectsCheckBox.isSelected());
                preferences.putBoolean(Prefs.reportIncludeTasksKey, includeTasksCheckBox.isSelected());
                preferences.putBoolean(Prefs.reportIncludePeriodsKey, includePeriodsCheckBox.isSelected());
                preferences.put(Prefs.reportInvoiceNumberKey, invoiceNumberTextField.getText());
                preferences.putBoolean(Prefs.reportOpenOutputKey, openOutputCheckBox.isSelected());
                // Pushes the stored settings to the backing store now; a failure here is caught
                // below like any other.
                preferences.flush();

                // An empty template path is allowed, but an empty output path is reported through
                // the catch below, with the bundle's message shown as the first line.
                if (outputPath.length() == 0) {
                    throw new FileNotFoundException(Messages.getString("ReportWizardDialog.noOutputError")); //$NON-NLS-1$
                }
                File output = new File(outputPath);
                createReport(templatePath, output);

                // Desktop.open starts the program the system links to the file type. If it throws,
                // the report is already written, but the dialog shows the error and stays open.
                if (openOutputCheckBox.isSelected()) {
                    Desktop.getDesktop().open(output);
                }

                // Reached only after every step above has succeeded.
                setDialogResult(RESULT_AFFIRMED);
                dispose();
            } catch (Exception e1) {
                ExceptionDialog.showDialog(ReportWizardDialog.this, e1);
            }
        }
    }

    class CancelAction extends AbstractAction {
        public CancelAction() {
            putValue(Action.NAME, Messages.getString("ReportWizardDialog.cancelActionName")); //$NON-NLS-1$
        }

        /**
         * Neither the preferences nor any file are touched.
         */
        public void actionPerformed(ActionEvent e) {
            setDialogResult(RESULT_CANCELLED);
            dispose();
        }
    }
}

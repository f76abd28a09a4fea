/*
 * Builds and runs a modal preferences dialog that reads every setting from the user Preferences
 * node "/stopwatch", shows it in form controls, and writes it back only when OK is pressed.
 * StandardDialog calls the createContentPanel and createButtonPanel hooks to build the dialog. The
 * content panel lays out the controls, loads the stored values and wires listeners that redraw
 * sample labels from a fixed calendar and numbers. The date and time listeners, and updateActions,
 * share one SimpleDateFormat and keep OK disabled while either pattern is invalid. OKAction saves
 * all values, copies data files when the folder changes, flushes, and asks the frame to reapply
 * the preferences.
 */
package stopwatch.dialogs;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.combobox.FileChooserExComboBox;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.swing.JideBoxLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import stopwatch.Application;
import stopwatch.ApplicationFrame;
import stopwatch.Prefs;
import stopwatch.util.CostTool;
import stopwatch.util.DurationTool;
import stopwatch.util.FileUtils;
import stopwatch.util.JideUtils;
import stopwatch.util.SwingUtils;

/**
 * OptionsDialog is a dialog for configuring the program's preferences.
 */
@SuppressWarnings("serial")
public class OptionsDialog extends StandardDialog {

    /**
     * Told to reapply preferences once OKAction has written and flushed them.
     */
    private ApplicationFrame appFrame;

    /**
     * Every read in createContentPanel and every write in OKAction goes through this single node,
     * using key names from Prefs.
     */
    private Preferences preferences = Preferences.userRoot().node("/stopwatch");

    /**
     * Created with the fields so that the button panel, the window listener and updateActions all
     * share the same two instances; disabling okAction also disables its button.
     */
    private Action okAction = new OKAction();
    private Action cancelAction = new CancelAction();

    /**
     * Shared by the date listener, the time listener and updateActions, each of which applies its
     * own pattern first, so whatever pattern it holds at any moment is simply the last one
     * applied.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat();
    private DurationTool durationTool = new DurationTool();
    private CostTool costTool = new CostTool();

    /**
     * Day 28 cannot be read as a month, which makes dd/MM and MM/dd samples look different. Hour 14
     * shows as 2 with h and as 14 with HH.
     */
    private Calendar sampleCal = new GregorianCalendar(2007, Calendar.FEBRUARY, 28, 14, 15, 30);

    /**
     * Directory-only chooser for the data folder; its selection is compared with the stored folder
     * in OKAction.
     */
    private FileChooserExComboBox folderChooserExComboBox = JideUtils.createFileChooserExComboBox(JFileChooser.DIRECTORIES_ONLY);

    /**
     * Each format combo box is paired with the sample label on its row, which its listener
     * rewrites.
     */
    private JComboBox       dateFormatComboBox     = new JComboBox();
    private JComboBox       timeFormatComboBox     = new JComboBox();
    private JComboBox       durationFormatComboBox = new JComboBox();
    private JComboBox       costFormatComboBox     = new JComboBox();
    private JLabel          sampleDateLabel        = new JLabel();
    private JLabel          sampleTimeLabel        = new JLabel();
    private JLabel          sampleDurationLabel    = new JLabel();
    private JLabel          sampleCostLabel        = new JLabel();

    private JCheckBox       createBackupCheckBox   = new JCheckBox(Messages.getString("OptionsDialog.createBackupText"));
    /**
     * Uses the default JSpinner model, a SpinnerNumberModel holding Integers, which
     * createContentPanel casts and bounds.
     */
    private JSpinner        autoSaveSpinner        = new JSpinner();

    private JCheckBox       idleTimeCheckBox       = new JCheckBox(Messages.getString("OptionsDialog.idleTimeText"));
    private JSpinner        idleTimeSpinner        = new JSpinner();

    /**
     * The group keeps at most one tray option selected; its selected action command is the value
     * stored.
     */
    private ButtonGroup     trayButtonGroup        = new ButtonGroup();
    private JRadioButton    minimizeToTrayOnCloseRadioButton = new JRadioButton(Messages.getString("OptionsDialog.minimizeToTrayOnCloseText"));
    private JRadioButton    minimizeToTrayInsteadOfTaskBarRadioButton = new JRadioButton(Messages.getString("OptionsDialog.minimizeToTrayInsteadOfTaskBarText"));

    /**
     * Same scheme as the tray group: the action command of the selected button is the stored theme
     * value.
     */
    private ButtonGroup     themeButtonGroup       = new ButtonGroup();
    private JRadioButton    lightThemeRadioButton  = new JRadioButton(Messages.getString("OptionsDialog.lightThemeText"));
    private JRadioButton    darkThemeRadioButton   = new JRadioButton(Messages.getString("OptionsDialog.darkThemeText"));


    /**
     * Builds nothing itself beyond close handling; pack lets StandardDialog create and size the
     * panels.
     */
    public OptionsDialog(ApplicationFrame frame) {
        super(frame, Messages.getString("OptionsDialog.titleText"), true);
        appFrame = frame;

        // Override defaults to intercept window close.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // Closing the window runs the same path as Cancel, so unsaved edits are discarded rather
        // than half-applied.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // A null event is enough because CancelAction never reads its argument.
                cancelAction.actionPerformed(null);
            }
        });

        pack();
        // A null parent centers the dialog on the screen rather than on the frame.
        setLocationRelativeTo(null);
    }

    @Override
    public JComponent createBannerPanel() {
        // Returning null leaves the dialog without a banner area.
        return null;
    }


    /*
     * The OK and Cancel buttons.
     */
    @Override
    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        // Top padding of 20 separates the buttons from the form above.
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(20, 10, 10, 10));

        JButton okButton = new JButton(okAction);
        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(new JButton(cancelAction), ButtonPanel.CANCEL_BUTTON);

        // Registers cancel and OK as the dialog's default actions, and makes the OK button the
        // root pane's default button, so Enter presses OK while it is enabled.
        setDefaultCancelAction(cancelAction);
        setDefaultAction(okAction);
        getRootPane().setDefaultButton(okButton);

        return buttonPanel;
    }


    /*
     * The components to display in the dialog.
     */
    @Override
    public JComponent createContentPanel() {
        // Five columns: right-aligned labels, a gap, a growing field column, a gap, and a
        // left-aligned column for samples and unit labels.
        FormLayout  formlayout = new FormLayout("right:pref, 4dlu, pref:grow, 4dlu, left:pref", "");
        DefaultFormBuilder  builder = new DefaultFormBuilder(formlayout);

        builder.setBorder(Borders.DIALOG_BORDER);

        builder.appendSeparator(Messages.getString("OptionsDialog.formatSeparator"));

        builder.append(Messages.getString("OptionsDialog.dateFormatLabel"), dateFormatComboBox);
        builder.append(sampleDateLabel);
        builder.nextLine();

        builder.append(Messages.getString("OptionsDialog.timeFormatLabel"), timeFormatComboBox);
        builder.append(sampleTimeLabel);
        builder.nextLine();

        builder.append(Messages.getString("OptionsDialog.workTimeFormatLabel"), durationFormatComboBox);
        builder.append(sampleDurationLabel);
        builder.nextLine();

        builder.append(Messages.getString("OptionsDialog.costFormatLabel"), costFormatComboBox);
        builder.append(sampleCostLabel);
        builder.nextLine();

        builder.appendSeparator(Messages.getString("OptionsDialog.savingSeparator"));

        // A span of 5 lets a component cover the whole row, from label column to sample column.
        builder.append(createBackupCheckBox, 5);
        builder.nextLine();
        builder.append(Messages.getString("OptionsDialog.autosaveAfterLabel"), autoSaveSpinner);
        builder.append(new JLabel(Messages.getString("OptionsDialog.secondsLabel")));
        builder.nextLine();

        // The label takes column 1 and the chooser spans columns 3 to 5, leaving no sample column.
        builder.append("Data Folder", folderChooserExComboBox, 3);
        builder.nextLine();
        builder.append(new JLabel(Messages.getString("OptionsDialog.folderChangedLabel")), 5);
        builder.nextLine();

        builder.appendSeparator(Messages.getString("OptionsDialog.idleActivitySeparator"));

        builder.append(idleTimeCheckBox, 5);
        builder.nextLine();
        builder.append(Messages.getString("OptionsDialog.forLabel"), idleTimeSpinner);
        builder.append(new JLabel(Messages.getString("OptionsDialog.minutesLabel")));
        builder.nextLine();
        builder.append(new JLabel(Messages.getString("OptionsDialog.idleDetectionLabel")), 5);


        // Tray options are shown only on Windows, yet their buttons are still grouped and
        // preselected further down on every platform.
        if (SwingUtils.IS_OS_WINDOWS) {
            builder.appendSeparator(Messages.getString("OptionsDialog.systemTraySeparator"));
            builder.append(minimizeToTrayOnCloseRadioButton, 5);
            builder.nextLine();
            builder.append(minimizeToTrayInsteadOfTaskBarRadioButton, 5);
            builder.nextLine();
        }

        // The theme row is added only on Linux or Windows.
        if (SwingUtils.IS_OS_LINUX || SwingUtils.IS_OS_WINDOWS) {
            builder.appendSeparator(Messages.getString("OptionsDialog.themeSeparator"));
            JPanel p = new JPanel();
            // Horizontal layout with a 10-pixel gap; the VARY glue takes the spare width so the
            // two buttons stay at the left.
            p.setLayout(new JideBoxLayout(p, SwingConstants.HORIZONTAL, 10));
            p.add(lightThemeRadioButton, JideBoxLayout.FLEXIBLE);
            p.add(darkThemeRadioButton, JideBoxLayout.FLEXIBLE);
            p.add(Box.createHorizontalGlue(), JideBoxLayout.VARY);
            builder.append(p, 5);
            builder.nextLine();
        }

        // An empty label finishes the form's last row.
        builder.append("");

        // Add the form to the dialog.
        add(builder.getPanel(), BorderLayout.CENTER);

        // Force the data folder FileChooserExComboBox to only
        // allow us to select, not edit the folder.
        folderChooserExComboBox.setEditable(false);
        // Set after setEditable(false) so the folder can be changed only through the chooser.
        folderChooserExComboBox.setSelectedItem(preferences.get(Prefs.dataFolder, Prefs.defaultDataFolder));

        // Fill combo boxes with options.
        dateFormatComboBox.addItem("dd/MM/yyyy");
        // These are only suggestions; the combo box is made editable below, so any
        // SimpleDateFormat pattern can be typed.
        dateFormatComboBox.addItem("dd/MM/yy");
        dateFormatComboBox.addItem("MM/dd/yyyy");
        dateFormatComboBox.addItem("MM/dd/yy");
        dateFormatComboBox.addItem("yyyy/MM/dd");

        timeFormatComboBox.addItem("h:mm:ss a");
        timeFormatComboBox.addItem("hh:mm:ss a");
        timeFormatComboBox.addItem("HH:mm:ss");

        // Duration and cost patterns are passed to DurationTool and CostTool, and the combo boxes
        // are locked to these entries.
        durationFormatComboBox.addItem("h:mm:ss");
        durationFormatComboBox.addItem("h:mm");
        durationFormatComboBox.addItem("h");

        costFormatComboBox.addItem("#,##0.00");
        costFormatComboBox.addItem("#,##0");

        // Limit the range of the auto save data spinner.
        SpinnerNumberModel autoSaveSpinnerModel = (SpinnerNumberModel)autoSaveSpinner.getModel();
        // Auto-save accepts 0 to 300 in steps of 1.
        autoSaveSpinnerModel.setMinimum(0);
        autoSaveSpinnerModel.setMaximum(300);

        // Limit the range of the idle activity detect spinner.
        SpinnerNumberModel idleTimeSpinnerModel = (SpinnerNumberModel)idleTimeSpinner.getModel();
        // Idle detection accepts 1 to 300, so an enabled check never has a zero interval.
        idleTimeSpinnerModel.setMinimum(1);
        idleTimeSpinnerModel.setMaximum(300);

        // Force editability.
        dateFormatComboBox.setEditable(true);
        // Date and time take free text, which is why their listeners must cope with bad patterns;
        // duration and cost do not.
        timeFormatComboBox.setEditable(true);
        durationFormatComboBox.setEditable(false);
        costFormatComboBox.setEditable(false);

        // If the formats are changed, then the example values must change too.
        dateFormatComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // applyPattern throws IllegalArgumentException for a malformed pattern, and a
                    // null selection also throws; both land in the catch.
                    dateFormat.applyPattern((String)dateFormatComboBox.getSelectedItem());
                    sampleDateLabel.setText(Messages.getString("OptionsDialog.egLabel") + dateFormat.format(sampleCal.getTime()));
                } catch (Exception e1) {
                    // The exception message takes the sample's place, showing the user why the
                    // pattern was rejected.
                    sampleDateLabel.setText(e1.getMessage());
                }
                // Rechecks both patterns, because a valid date pattern must not re-enable OK while
                // the time pattern is still bad.
                updateActions();
            }
        });

        // Set the date preference.
        dateFormatComboBox.setSelectedItem(preferences.get(Prefs.dateFormatKey, Prefs.dateFormatDefault));


        // If the formats are changed, then the example values must change too.
        timeFormatComboBox.addActionListener(new ActionListener() {
            // Applies the time pattern to the same shared formatter before formatting, so a
            // previously applied date pattern never leaks into the time sample.
            public void actionPerformed(ActionEvent e) {
                try {
                    dateFormat.applyPattern((String)timeFormatComboBox.getSelectedItem());
                    sampleTimeLabel.setText(Messages.getString("OptionsDialog.egLabel") + dateFormat.format(sampleCal.getTime()));
                } catch (Exception e1) {
                    sampleTimeLabel.setText(e1.getMessage());
                }
                updateActions();
            }
        });

        // Set the time preference.
      timeFormatComboBox.setSelectedItem(preferences.get(Prefs.timeFormatKey, Prefs.timeFormatDefault));


        // If the format is changed, then the example value must change too.
        durationFormatComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Neither this listener nor the cost listener calls updateActions, because these
                // combo boxes can hold only listed patterns.
                sampleDurationLabel.setText(Messages.getString("OptionsDialog.egLabel") + durationTool.format((String)durationFormatComboBox.getSelectedItem(), 12010000L));
            }
        });

        // Set the duration time preference.
        durationFormatComboBox.setSelectedItem(preferences.get(Prefs.durationFormatKey, Prefs.durationFormatDefault));


        // If the format is changed, then the example value must change too.
        costFormatComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sampleCostLabel.setText(Messages.getString("OptionsDialog.egLabel") + costTool.format((String)costFormatComboBox.getSelectedItem(), 1234.56));
            }
        });
        // As with the other combo boxes, selecting the stored value fires the listener, which
        // draws the cost sample.
        costFormatComboBox.setSelectedItem(preferences.get(Prefs.costFormatKey, Prefs.costFormatDefault));

        // Set the create backup preference.
        createBackupCheckBox.setSelected(preferences.getBoolean(Prefs.createBackupKey, Prefs.createBackupDefault));
        createBackupCheckBox.setMnemonic('P');

        // Preferences.getInt falls back to the default when the key is missing or not an integer.
        autoSaveSpinner.setValue(preferences.getInt(Prefs.autoSaveKey, Prefs.autoSaveDefault));

        idleTimeCheckBox.setMnemonic('W');
        // Keeps the minutes spinner usable only while idle checking is on.
        idleTimeCheckBox.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    idleTimeSpinner.setEnabled(idleTimeCheckBox.isSelected());
                }

            }
        );
        idleTimeCheckBox.setSelected(preferences.getBoolean(Prefs.idleTimeCheckKey, Prefs.idleTimeCheckDefault));

        // setSelected does not fire ActionEvents, so the listener above did not run for the loaded
        // value and the spinner state is synced here.
        idleTimeSpinner.setEnabled(idleTimeCheckBox.isSelected());
        idleTimeSpinner.setValue(preferences.getInt(Prefs.idleTimeKey, Prefs.idleTimeDefault));

        minimizeToTrayOnCloseRadioButton.setMnemonic('C');
        // The action command is exactly the string stored under minimizeToTrayKey, so saving and
        // loading need no mapping.
        minimizeToTrayOnCloseRadioButton.setActionCommand(Prefs.minimizeToTrayOnClose);

        minimizeToTrayInsteadOfTaskBarRadioButton.setMnemonic('B');
        minimizeToTrayInsteadOfTaskBarRadioButton.setActionCommand(Prefs.minimizeToTrayInsteadOfTaskBar);

        // Add minimize options to a group.
        trayButtonGroup.add(minimizeToTrayOnCloseRadioButton);
        trayButtonGroup.add(minimizeToTrayInsteadOfTaskBarRadioButton);

        // select the correct radio button.
        Enumeration enumeration = trayButtonGroup.getElements();
        // Selects the button whose command equals the stored value; if none matches, the group is
        // left with no selection.
        while (enumeration.hasMoreElements()) {
            JRadioButton r = (JRadioButton) enumeration.nextElement();
            if (r.getActionCommand().equals(preferences.get(Prefs.minimizeToTrayKey, Prefs.minimizeToTrayDefault))) {
                r.setSelected(true);
            }
        }

        // Light and dark commands hold the stored theme strings, matched the same way as the tray
        // options.
        lightThemeRadioButton.setActionCommand(Prefs.themeLight);
        darkThemeRadioButton.setActionCommand(Prefs.themeDark);

        themeButtonGroup.add(lightThemeRadioButton);
        themeButtonGroup.add(darkThemeRadioButton);

        enumeration = themeButtonGroup.getElements();
        while (enumeration.hasMoreElements()) {
            JRadioButton r = (JRadioButton) enumeration.nextElement();
            if (r.getActionCommand().equals(preferences.get(Prefs.theme, Prefs.themeDefault))) {
                r.setSelected(true);
            }
        }

        // Also added to the dialog above; returned so StandardDialog can place the content panel.
        return builder.getPanel();
    }


    /*
     * Allow or disallow the okAction button depending on whether the date and time patterns are valid.
     */
    private void updateActions() {
        // Applying both patterns in turn leaves the shared formatter holding the time pattern,
        // which is harmless since each listener reapplies its own pattern before formatting.
        try {
            dateFormat.applyPattern((String)dateFormatComboBox.getSelectedItem());
            dateFormat.applyPattern((String)timeFormatComboBox.getSelectedItem());

            okAction.setEnabled(true);
        } catch (Exception e1) {
            // Any failure from either pattern, including a null selection, disables OK and so the
            // default button.
            okAction.setEnabled(false);
        }
    }


    /**
     * OKAction is for closing the dialog and saving data.
     */
    class OKAction extends AbstractAction {
        public OKAction() {
            putValue(Action.NAME, Messages.getString("OptionsDialog.okActionName"));
        }

        /**
         * All values are written before the folder check; any exception shows an error dialog and
         * keeps this dialog open for correction.
         */
        public void actionPerformed(ActionEvent e) {
            try {
                preferences.put(Prefs.dateFormatKey, (String)dateFormatComboBox.getSelectedItem());
                preferences.put(Prefs.timeFormatKey, (String)timeFormatComboBox.getSelectedItem());
                preferences.put(Prefs.durationFormatKey, (String)durationFormatComboBox.getSelectedItem());
                preferences.put(Prefs.costFormatKey, (String)costFormatComboBox.getSelectedItem());

                preferences.putBoolean(Prefs.createBackupKey, createBackupCheckBox.isSelected());
                // The cast works because the spinner models hold Integer values.
                preferences.putInt(Prefs.autoSaveKey, (Integer)autoSaveSpinner.getValue());

                preferences.putBoolean(Prefs.idleTimeCheckKey, idleTimeCheckBox.isSelected());
                preferences.putInt(Prefs.idleTimeKey, (Integer)idleTimeSpinner.getValue());

                // Stores the action command of the selected tray button, so the preference gets
                // the same string the loading loop compares against.
                preferences.put(Prefs.minimizeToTrayKey, trayButtonGroup.getSelection().getActionCommand());

                preferences.put(Prefs.theme, themeButtonGroup.getSelection().getActionCommand());

                String oldDataFolderPath = preferences.get(Prefs.dataFolder, Prefs.defaultDataFolder);
                // toString covers either a File or a String selection from the chooser.
                String newDataFolderPath = folderChooserExComboBox.getSelectedItem().toString();

                // If we have changed the folder location...
                if (!oldDataFolderPath.equals(newDataFolderPath)) {

                    // Copy data file if it exists.
                    File source = new File(Application.getAppDataFilename());
                    // Each file is copied only if it exists, under the fixed names data.xml and
                    // license.dat in the new folder; the originals stay where they are.
                    if (source.exists()) {
                        FileUtils.copyFile(Application.getAppDataFilename(), newDataFolderPath + File.separator + "data.xml");
                    }

                    // Copy license file if it exists.
                    source = new File(Application.getLicDataFilename());
                    if (source.exists()) {
                        // Same copy step as for data.xml, for the license file.
                        FileUtils.copyFile(Application.getLicDataFilename(), newDataFolderPath + File.separator + "license.dat");
                    }

                    // Update the preference.
                    preferences.put(Prefs.dataFolder, newDataFolderPath);
                }

                // Forces the preference writes out to the backing store before the frame rereads
                // them.
                preferences.flush();

                // Let the frame apply the new preferences.
                appFrame.updateWithPreferences();

                // Reached only after a successful save, so a failure above leaves the dialog open.
                dispose();
            } catch (Exception e1) {
                // If an exception is thrown, puts made earlier in this method remain in the node
                // even though flush and the frame update are skipped.
                ExceptionDialog.showDialog(OptionsDialog.this, e1);
            }
        }
    }


    /**
     * CancelAction is for closing the dialog.
     */
    class CancelAction extends AbstractAction {
        public CancelAction() {
            // The label comes from Messages, as with OK.
            putValue(Action.NAME, Messages.getString("OptionsDialog.cancelActionName"));
        }

        public void actionPerformed(ActionEvent e) {
            // Nothing is written, because preferences change only in OKAction.
            dispose();
        }
    }

}

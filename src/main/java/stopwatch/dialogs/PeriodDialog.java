/*
 * Modal dialog that edits one Period: its start and end times, description and optional billing
 * settings that override those of the owning Task. The StandardDialog base assembles the banner,
 * content and button panels from the three create methods. The caller then loads a period with
 * setPeriod, which fills every control. Date changes recompute the work-time text and enable or
 * disable OK. Typing a duration instead moves the end time. OK writes the controls back into the
 * shared period field and Cancel leaves it untouched. A PeriodEvent subscription refreshes the end
 * time while the dialog is open.
 */
package stopwatch.dialogs;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jidesoft.combobox.DateExComboBox;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

import stopwatch.ApplicationFrame;
import stopwatch.Prefs;
import stopwatch.domain.Period;
import stopwatch.domain.Task;
import stopwatch.eventbus.PeriodEvent;
import stopwatch.util.SwingUtils;

public class PeriodDialog extends StandardDialog {

    /**
     * Formats the hourly rate with grouping and two decimals; it is also the parser behind
     * hourlyRateTextField.
     */
    private NumberFormat decimalFormat = new DecimalFormat("#,##0.00");
    /**
     * Pads each hours, minutes and seconds part of the work time to at least two digits.
     */
    private NumberFormat numberFormat = new DecimalFormat("00");
    private ApplicationFrame appFrame;
    /**
     * Absolute preferences node that supplies the user's date and time patterns.
     */
    private Preferences preferences = Preferences.userRoot().node("/stopwatch");
    private BannerPanel bannerPanel = new BannerPanel();
    private DateExComboBox startTimeField = new DateExComboBox();
    private DateExComboBox endTimeField = new DateExComboBox();
    private JButton startNowButton = new JButton(Messages.getString("PeriodDialog.nowButtonText"));
    private JButton endNowButton = new JButton(Messages.getString("PeriodDialog.nowButtonText"));
    private JTextField workTimeField = new JTextField();
    private JTextArea descriptionTextArea = new JTextArea();
    private JCheckBox overrideTaskSettingsCheckBox = SwingUtils.createCheckBox(Messages.getString("PeriodDialog.overrideText"));
    private JCheckBox billableCheckBox = SwingUtils.createCheckBox(Messages.getString("PeriodDialog.billableCheckBoxText"));
    private JFormattedTextField hourlyRateTextField = SwingUtils.createFormattedTextField(decimalFormat);
    /**
     * Billing increment starts at 1 and is limited to 1..60 in steps of 1.
     */
    private JSpinner billingIncrementSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 60, 1));
    private Action okAction = new OKAction();
    private Action cancelAction = new CancelAction();
    /**
     * Placeholder until setPeriod replaces it; OK and the override toggle read whatever object is
     * held here.
     */
    private Period period = new Period();
    private String title;
    private String subTitle;
    private Task task;

    /**
     * Stores the banner texts and the task before pack(), because the panels built during pack()
     * read them.
     */
    public PeriodDialog(ApplicationFrame frame, String title, String subTitle, Task task) {
        super(frame, Messages.getString("PeriodDialog.titleText"), true);
        appFrame = frame;

        this.title = title;
        this.subTitle = subTitle;
        this.task = task;

        // init dialog
        setDefaultCloseOperation(StandardDialog.DO_NOTHING_ON_CLOSE);
        pack();
        setLocationRelativeTo(frame);
        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelAction.actionPerformed(null);
            }
        });

        // Registers the @EventSubscriber method below with the event bus so period updates reach
        // this dialog.
        AnnotationProcessor.process(this);
    }

    public JComponent createBannerPanel() {
        bannerPanel.setTitle(title);
        // A trailing newline is appended here and wherever the subtitle is reset, so the error
        // text and the normal subtitle occupy the same banner height.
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
        // Escape runs the cancel action and Enter runs OK through the default button.
        setDefaultCancelAction(cancelButton.getAction());
        setDefaultAction(okButton.getAction());
        getRootPane().setDefaultButton(okButton);

        return buttonPanel;
    }

    public JComponent createContentPanel() {
        // Seven columns: label, gap, a 50dlu field, gap, a growing right-aligned column, gap, and
        // a column for the Now buttons.
        FormLayout formlayout = new FormLayout("right:pref, 4dlu, 50dlu, 4dlu, right:pref:g, 4dlu, max(30dlu;pref)", "");
        DefaultFormBuilder builder = new DefaultFormBuilder(formlayout);
        builder.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        builder.setRowGroupingEnabled(true);
        CellConstraints cc = new CellConstraints();

        // add content
        builder.append(Messages.getString("PeriodDialog.periodStartLabel"), startTimeField, 3); //$NON-NLS-1$
        builder.append(startNowButton);
        builder.append(Messages.getString("PeriodDialog.periodEndLabel"), endTimeField, 3); //$NON-NLS-1$
        builder.append(endNowButton);
        // Spanning five columns lets the work-time field fill through the button column.
        builder.append(Messages.getString("PeriodDialog.workTimeLabel"), workTimeField, 5); //$NON-NLS-1$
        builder.append(Messages.getString("PeriodDialog.descriptionLabel")); //$NON-NLS-1$
        // This row takes all extra vertical space, so resizing the dialog enlarges the description
        // area.
        builder.appendRow(new RowSpec("0:grow")); // grow vertically //$NON-NLS-1$
        // The scroll pane covers five columns and two rows (the label row plus the growing row);
        // nextLine(2) then steps past both.
        builder.add(SwingUtils.createScrollPane(descriptionTextArea), cc.xywh(builder.getColumn(), builder.getRow(), 5, 2, "fill, fill")); //$NON-NLS-1$
        builder.nextLine(2);
        // An empty label keeps the checkbox aligned with the field column.
        builder.append("", overrideTaskSettingsCheckBox, 5); //$NON-NLS-1$
        builder.append("", billableCheckBox, 5); //$NON-NLS-1$
        builder.append(Messages.getString("PeriodDialog.hourlyRateLabel"), hourlyRateTextField); //$NON-NLS-1$
        builder.append(Messages.getString("PeriodDialog.billingIncrementLabel"), billingIncrementSpinner); //$NON-NLS-1$

        // init components
        descriptionTextArea.setLineWrap(true);
        descriptionTextArea.setWrapStyleWord(true);
        descriptionTextArea.setRows(4);
        startTimeField.setShowNoneButton(false);
        endTimeField.setShowNoneButton(false);
        startTimeField.setTimeDisplayed(true);
        endTimeField.setTimeDisplayed(true);
        if (SwingUtils.IS_OS_MAC) {
            // size the date fields like an editable combo box
            JComboBox box = new JComboBox();
            box.setEditable(true);
            Dimension preferredSize = box.getPreferredSize();
            startTimeField.setPreferredSize(preferredSize);
            endTimeField.setPreferredSize(preferredSize);
        }

        // init formats
        String dateFormat = preferences.get(Prefs.dateFormatKey, Prefs.dateFormatDefault);
        String timeFormat = preferences.get(Prefs.timeFormatKey, Prefs.timeFormatDefault);
        startTimeField.setFormat(new SimpleDateFormat(dateFormat + " " + timeFormat)); //$NON-NLS-1$
        startTimeField.setTimeFormat(timeFormat);
        endTimeField.setFormat(new SimpleDateFormat(dateFormat + " " + timeFormat)); //$NON-NLS-1$
        endTimeField.setTimeFormat(timeFormat);

        // add listeners
        startTimeField.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updateWorkTime();
            }
        });
        endTimeField.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updateWorkTime();
            }
        });
        startNowButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // truncate to whole seconds
                startTimeField.setDate(new Date(System.currentTimeMillis() / 1000 * 1000));
            }
        });
        endNowButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // truncate to whole seconds
                endTimeField.setDate(new Date(System.currentTimeMillis() / 1000 * 1000));
            }
        });
        // Pressing Enter applies the typed duration the same way as leaving the field.
        workTimeField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                workTimeField_focusLost(null);
            }
        });
        workTimeField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                workTimeField.selectAll();
            }

            public void focusLost(FocusEvent e) {
                // Clears the selection made on focus gain before the typed duration is applied.
                workTimeField.select(0, 0);
                workTimeField_focusLost(e);
            }
        });
        overrideTaskSettingsCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                overrideTaskSettingsCheckBox_actionPerformed(e);
            }
        });

        return builder.getPanel();
    }

    /*
     * Updates end period time when workField is changed. 
     */
    private void workTimeField_focusLost(FocusEvent e) {
        String text = workTimeField.getText().trim();

        long millis = 0;
        if (text.indexOf(":") != -1) {
            // parse time in hh:mm:ss format
            StringTokenizer tokenizer = new StringTokenizer(text, ":");
            if (tokenizer.hasMoreTokens()) {
                try {
                    int hh = Integer.parseInt(tokenizer.nextToken());
                    millis += hh * 60 * 60 * 1000L;
                } catch (NumberFormatException e1) {
                }
            }
            if (tokenizer.hasMoreTokens()) {
                try {
                    int mm = Integer.parseInt(tokenizer.nextToken());
                    millis += mm * 60 * 1000L;
                } catch (NumberFormatException e1) {
                }
            }
            if (tokenizer.hasMoreTokens()) {
                try {
                    int ss = Integer.parseInt(tokenizer.nextToken());
                    millis += ss * 1000L;
                } catch (NumberFormatException e1) {
                }
            }
        } else {
            // parse time in decimal format
            try {
                millis = (long) (Double.parseDouble(text) * 60 * 60 * 1000);
            } catch (NumberFormatException e1) {
            }
        }
        // Reads the start date directly, so the start field must hold a date when this runs.
        endTimeField.setDate(new Date(startTimeField.getDate().getTime() + millis));
    }

    /**
     * Also called with a null event from setPeriod. Unchecked, the billing controls show the
     * task's values read-only. Checked, they show the period's stored values and become editable.
     * Each toggle reloads from that source, so edits made in these controls are replaced. The task
     * must be non-null whenever the box is unchecked, because its values are read.
     */
    protected void overrideTaskSettingsCheckBox_actionPerformed(ActionEvent e) {
        // update controls
        if (!overrideTaskSettingsCheckBox.isSelected()) {
            // without override, values are from associated task
            billableCheckBox.setSelected(task.isBillable());
            hourlyRateTextField.setValue(task.getHourlyRate());
            billingIncrementSpinner.setValue(task.getBillingIncrement());
        } else {
            // with override, values are from period settings
            billableCheckBox.setSelected(period.isBillable());
            hourlyRateTextField.setValue(period.getHourlyRate());
            billingIncrementSpinner.setValue(period.getBillingIncrement());
        }
        billableCheckBox.setEnabled(overrideTaskSettingsCheckBox.isSelected());
        hourlyRateTextField.setEnabled(overrideTaskSettingsCheckBox.isSelected());
        billingIncrementSpinner.setEnabled(overrideTaskSettingsCheckBox.isSelected());
    }

    /**
     * Setting the dates fires the item listeners, which fill the work-time field and set OK's
     * enabled state.
     */
    public void setPeriod(Period period) {
        this.period = period;
        // Assigns the dialog's task to a period that has none, so the period has an owning task
        // before it is edited.
        if (period.getTask() == null)
            period.setTask(task);

        // init start and end time fields  
        startTimeField.setDate(period.getStartTime());
        endTimeField.setDate(period.getEndTime());

        // set period description
        descriptionTextArea.setText(period.getDescription());
        // Scrolls a long description back to its first line.
        descriptionTextArea.setCaretPosition(0);

        // disable editing start and end times for current period
        if (period == appFrame.getCurrentPeriod()) {
            startTimeField.setEnabled(false);
            startNowButton.setEnabled(false);
            endTimeField.setEnabled(false);
            endNowButton.setEnabled(false);
            workTimeField.setEnabled(false);
        }

        // init billing controls
        billableCheckBox.setSelected(period.isBillable());
        hourlyRateTextField.setValue(period.getHourlyRate());
        billingIncrementSpinner.setValue(period.getBillingIncrement());
        // A non-null billable flag on the period marks that it carries its own billing settings;
        // OK stores null when the override is off.
        if (period.getBillable() != null) {
            overrideTaskSettingsCheckBox.setSelected(true);
        } else {
            overrideTaskSettingsCheckBox.setSelected(false);
        }
        overrideTaskSettingsCheckBox_actionPerformed(null);
    }

    /*
     * Calculates and displays the amount of time of spent in the period.
     */
    private void updateWorkTime() {
        if (startTimeField.getDate() == null || endTimeField.getDate() == null)
            return;

        long startTimeInMillis = startTimeField.getDate().getTime();
        long endTimeInMillis = endTimeField.getDate().getTime();
        if (startTimeInMillis > endTimeInMillis) {
            // The error replaces the subtitle, and OK stays disabled until the end is no earlier
            // than the start.
            bannerPanel.setSubtitle(Messages.getString("PeriodDialog.endBeforeStartError") + "\n");
            okAction.setEnabled(false);
        } else {
            long millisecs = endTimeInMillis - startTimeInMillis;
            long secs = millisecs / 1000;
            long hrs = secs / 3600;
            secs -= hrs * 3600;
            long mins = secs / 60;
            secs -= mins * 60;
            workTimeField.setText(numberFormat.format(hrs) + ":" + numberFormat.format(mins) + ":" + numberFormat.format(secs));
            bannerPanel.setSubtitle(subTitle + "\n");
            okAction.setEnabled(true);
        }
    }

    /*
     * Keeps the displayed end time in sync when the edited period changes.
     */
    @EventSubscriber(eventClass = PeriodEvent.class)
    public void onEvent(PeriodEvent event) {
        Period period = event.getPeriod();
        // Identity check so events for other periods do not touch this dialog.
        if (this.period == period) {
            // update period end time 
            endTimeField.setDate(period.getEndTime());
        }
    }

    /**
     * Copies the control values into the period, marks the dialog affirmed and closes it.
     */
    class OKAction extends AbstractAction {
        public OKAction() {
            putValue(Action.NAME, Messages.getString("PeriodDialog.okActionName"));
        }

        public void actionPerformed(ActionEvent e) {
            if (period != appFrame.getCurrentPeriod()) {
                period.setStartTimeInMillis(startTimeField.getDate().getTime());
                period.setEndTimeInMillis(endTimeField.getDate().getTime());
            }
            period.setDescription(descriptionTextArea.getText());
            // With override on, the period stores its own values; with it off, all three are set
            // to null so the period uses its task's settings.
            if (overrideTaskSettingsCheckBox.isSelected()) {
                // use period settings
                period.setBillable(billableCheckBox.isSelected());
                Number hourlyRate = (Number) hourlyRateTextField.getValue();
                // An empty rate field yields a null value, which is stored as 0.0.
                period.setHourlyRate(hourlyRate == null ? 0.0 : hourlyRate.doubleValue());
                // The cast holds because the spinner model was built from int values.
                period.setBillingIncrement((Integer) billingIncrementSpinner.getValue());
            } else {
                // clear period settings
                period.setBillable(null);
                period.setHourlyRate(null);
                period.setBillingIncrement(null);
            }
            setDialogResult(RESULT_AFFIRMED);
            dispose();
        }
    }

    /**
     * Sets the cancelled result and closes without changing the period.
     */
    class CancelAction extends AbstractAction {
        public CancelAction() {
            putValue(Action.NAME, Messages.getString("PeriodDialog.cancelActionName"));
        }

        public void actionPerformed(ActionEvent e) {
            setDialogResult(RESULT_CANCELLED);
            dispose();
        }
    }
}

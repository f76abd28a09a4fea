package stopwatch.dialogs;

import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.StandardDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.bushe.swing.event.EventBus;

import stopwatch.ApplicationFrame;
import stopwatch.Prefs;
import stopwatch.TimesheetTreeTableModel;
import stopwatch.domain.Period;
import stopwatch.eventbus.PeriodEvent;

/**
 * Tells the user since when no activity was seen while the timer ran, and offers to keep that
 * time in the running period or to discard it. Discarding ends the period at the last active time
 * and stops the timer.
 */
@SuppressWarnings("serial")
public class IdleTimerDialog extends StandardDialog {

    private ApplicationFrame appFrame;
    private long lastActiveTimeMillis;
    private Preferences preferences = Preferences.userRoot().node("/stopwatch"); //$NON-NLS-1$
    private Action keepAction = new KeepAction();
    private Action discardAction = new DiscardAction();

    public IdleTimerDialog(ApplicationFrame frame, long lastActiveTimeMillis) {
        super(frame, Messages.getString("IdleTimerDialog.titleText"), true); //$NON-NLS-1$
        appFrame = frame;
        this.lastActiveTimeMillis = lastActiveTimeMillis;

        // The close box keeps the idle time, like the Keep button.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                keepAction.actionPerformed(null);
            }
        });

        pack();
        setLocationRelativeTo(frame);
    }

    public JComponent createBannerPanel() {
        return null;
    }

    public JComponent createContentPanel() {
        SimpleDateFormat timeFormat = new SimpleDateFormat(preferences.get(Prefs.timeFormatKey, Prefs.timeFormatDefault));
        String time = timeFormat.format(new Date(lastActiveTimeMillis));

        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 10, 20));
        panel.add(new JLabel(MessageFormat.format(Messages.getString("IdleTimerDialog.idleMessage"), time)), BorderLayout.NORTH); //$NON-NLS-1$
        panel.add(new JLabel(Messages.getString("IdleTimerDialog.questionText")), BorderLayout.CENTER); //$NON-NLS-1$
        return panel;
    }

    public ButtonPanel createButtonPanel() {
        ButtonPanel buttonPanel = new ButtonPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JButton keepButton = new JButton(keepAction);
        JButton discardButton = new JButton(discardAction);
        buttonPanel.addButton(keepButton, ButtonPanel.AFFIRMATIVE_BUTTON);
        buttonPanel.addButton(discardButton, ButtonPanel.OTHER_BUTTON);
        setDefaultCancelAction(keepAction);
        setDefaultAction(keepAction);
        getRootPane().setDefaultButton(keepButton);

        return buttonPanel;
    }

    /**
     * Leaves the running period as it is.
     */
    class KeepAction extends AbstractAction {
        public KeepAction() {
            putValue(Action.NAME, Messages.getString("IdleTimerDialog.keepActionName")); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e) {
            setDialogResult(RESULT_CANCELLED);
            dispose();
        }
    }

    /**
     * Ends the running period at the last active time, stops the timer and lets the timesheet
     * model place the period again.
     */
    class DiscardAction extends AbstractAction {
        public DiscardAction() {
            putValue(Action.NAME, Messages.getString("IdleTimerDialog.discardActionName")); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent e) {
            // Read before stopping, since the stop action clears the current period.
            Period period = appFrame.getCurrentPeriod();
            appFrame.getStopTimerAction().actionPerformed(null);

            TimesheetTreeTableModel model = appFrame.getTimesheetTreeTableModel();
            appFrame.getTimesheetTreeTable().clearSelection();
            // Removed before its end time changes, then re-added so the model places it by the
            // new end time.
            model.removePeriod(period);
            period.setEndTimeInMillis(lastActiveTimeMillis);
            model.addPeriod(period);

            appFrame.getTimesheet().setDirty(true);
            EventBus.publish(new PeriodEvent(period));

            setDialogResult(RESULT_AFFIRMED);
            dispose();
        }
    }
}

/*
 * Each time it fires, this action samples the mouse pointer to detect inactivity when idle
 * checking is enabled in preferences. Once the idle minutes reach the configured threshold while
 * getWipTimer() is running, it shows an IdleTimerDialog with the last active time. lastLocation,
 * lastActiveTimeMillis and userNotified carry state between calls.
 */
package stopwatch.actions;

import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;

import stopwatch.ApplicationFrame;
import stopwatch.Prefs;
import stopwatch.dialogs.IdleTimerDialog;

@SuppressWarnings("serial")
public class IdleTimerAction extends AbstractAction {
    private ApplicationFrame appFrame;
    private Point lastLocation;
    private long lastActiveTimeMillis;
    private boolean userNotified;
    private Preferences preferences = Preferences.userRoot().node("/stopwatch"); //$NON-NLS-1$

    public IdleTimerAction(ApplicationFrame appFrame) {
        this.appFrame = appFrame;
    }

    public void actionPerformed(ActionEvent e) {
        if(!preferences.getBoolean(Prefs.idleTimeCheckKey, Prefs.idleTimeCheckDefault)) {
            return;
        }
        PointerInfo info = MouseInfo.getPointerInfo();
        Point currentLocation = info.getLocation();
        long currentTimeMillis = System.currentTimeMillis();
        // Any pointer movement counts as activity. The first call, with lastLocation still null,
        // also starts the idle clock.
        if(!currentLocation.equals(lastLocation)) {
            lastLocation = currentLocation;
            lastActiveTimeMillis = currentTimeMillis;
            userNotified = false;
        }
        int thresholdMins = preferences.getInt(Prefs.idleTimeKey, Prefs.idleTimeDefault);
        // Whole minutes by integer division: 5 minutes 59 seconds without movement gives 5.
        long inactiveMins = (currentTimeMillis - lastActiveTimeMillis) / 60000;
        // Equality means the dialog can appear only while the idle minutes equal the threshold,
        // such as 5 of 5. userNotified then limits it to one dialog until the pointer moves again.
        if((inactiveMins == thresholdMins) && appFrame.getWipTimer().isRunning() && !userNotified) {
            userNotified = true;
            IdleTimerDialog dialog = new IdleTimerDialog(appFrame, lastActiveTimeMillis);
            dialog.setVisible(true);
        }
    }
}

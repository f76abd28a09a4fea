package stopwatch;

import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.awt.event.ActionEvent;

import javax.swing.Action;

/**
 * Application Handler class for OSX.
 */
public class OSXHandler
        implements AboutHandler, QuitHandler, PreferencesHandler {

    // Attributes
    private ApplicationFrame applicationFrame;

    /**
     * Constructor.
     *
     * @param applicationFrame frame whose actions are invoked
     */
    public OSXHandler(ApplicationFrame applicationFrame) {
        this.applicationFrame = applicationFrame;
    }

    /**
     * Handle AboutEvent.
     *
     * @param event event to handle
     */
    @Override
    public void handleAbout(AboutEvent event) {
        Action aboutAction = applicationFrame.getAboutAction();
        // The Mac About item reuses the frame's about action, with the frame as source, id 0 and
        // no command string.
        aboutAction.actionPerformed(
                new ActionEvent(applicationFrame, 0, null));
    }

    /**
     * Handle QuitEvent.
     *
     * @param event event to handle
     */
    public void handleQuit(QuitEvent event) {
        // Quit runs the same exit action as the frame's own menu.
        Action exitAction = applicationFrame.getExitAction();
        exitAction.actionPerformed(
                new ActionEvent(applicationFrame, 0, null));
    }

    /**
     * Handle QuitEvent.
     *
     * @param event    event to handle
     * @param response response to event
     */
    @Override
    public void handleQuitRequestWith(QuitEvent event, QuitResponse response) {
        // Same as handleQuit; whether the app exits is left to the exit action, and response is
        // not called here.
        Action exitAction = applicationFrame.getExitAction();
        exitAction.actionPerformed(
                new ActionEvent(applicationFrame, 0, null));
    }

    /**
     * Handle PreferencesEvent.
     *
     * @param event event to handle
     */
    @Override
    public void handlePreferences(PreferencesEvent event) {
        // The Mac Preferences item opens the frame's options action.
        Action optionsAction = applicationFrame.getOptionsAction();
        optionsAction.actionPerformed(
                new ActionEvent(applicationFrame, 0, null));
    }
}

/*
 * Starts the program, waits for its main window to show, then either sets a known layout and
 * closes the window, or prints the layout it came back with, moves one column and exits through
 * the menu. Each step that ends the program is queued with later, so a dialog it opens cannot
 * block this thread. If the program has not ended the JVM within 30 seconds, the child ends itself
 * with status 3.
 */
package stopwatch;

import static stopwatch.GuiTestSupport.all;
import static stopwatch.GuiTestSupport.edt;
import static stopwatch.GuiTestSupport.find;
import static stopwatch.GuiTestSupport.later;
import static stopwatch.GuiTestSupport.onEdt;
import static stopwatch.GuiTestSupport.waitUntil;

import com.jidesoft.swing.JideSplitPane;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.table.TableColumnModel;

/**
 * Run in a child JVM by ApplicationTest. No argument: sets a layout and closes the window through
 * its close box. "exit": prints the restored layout, moves a column and chooses File > Exit.
 */
public class ExitChild {
    public static void main(String[] args) throws Exception {
        Application.main(new String[0]);
        List<ApplicationFrame> found = new ArrayList<ApplicationFrame>();
        // A lambda cannot assign a local, so the first showing ApplicationFrame is put in a list;
        // ArrayList.add returns true, which ends the wait.
        waitUntil(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof ApplicationFrame && f.isShowing()) {
                    return found.add((ApplicationFrame) f);
                }
            }
            return false;
        });
        ApplicationFrame frame = found.get(0);
        // Lets the window system's own placement of the new window arrive before the test's.
        new Robot().waitForIdle();
        // Split panes come in depth-first order of the content pane, so index 0 and 1 name the
        // same panes in both runs.
        List<JideSplitPane> splits = onEdt(() -> all(frame.getContentPane(), JideSplitPane.class));
        TableColumnModel columns = frame.getClientsTable().getColumnModel();
        if (args.length == 0) {
            edt(() -> {
                frame.setBounds(120, 90, 800, 560);
                splits.get(0).setProportions(new double[] {0.4});
                splits.get(1).setProportions(new double[] {0.3});
                columns.moveColumn(0, 2);
            });
            later(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        } else {
            // Prints the second split's proportion before the first's, then the header at index 2,
            // the index the first run moved column 0 to.
            System.out.println(onEdt(() -> {
                Rectangle r = frame.getBounds();
                return "restored " + r.x + "," + r.y + "," + r.width + "," + r.height + " "
                        + splits.get(1).getProportions()[0] + " " + splits.get(0).getProportions()[0]
                        + " " + columns.getColumn(2).getHeaderValue();
            }));
            edt(() -> columns.moveColumn(2, 1));
            JMenuItem exit = onEdt(() -> find(frame.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class, "Exit"));
            later(() -> exit.doClick());
        }
        Thread.sleep(30000);
        System.exit(3);
    }
}

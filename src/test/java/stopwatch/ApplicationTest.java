/*
 * Exercises the application as a whole: a start through main that loads the data file, the window
 * and split layout kept in prefs.xml across two separate JVM runs, and the Help menu and Mac
 * handler dialogs. The in-process tests share the frame from the test support; the layout test
 * instead launches child processes with their own home and preferences folders and reads the XML
 * they leave behind. Modal dialogs are opened with later and then fetched and answered from the
 * test thread.
 */
package stopwatch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import stopwatch.domain.Timesheet;
import stopwatch.tasks.SaveTimesheetTask;

public class ApplicationTest extends GuiTestSupport {

    @Test
    public void startOpensTheMainWindowAndLoadsTheDataFile() throws Exception {
        Timesheet saved = sampleTimesheet(System.currentTimeMillis() - 7200000L);
        // The sample is written to the application's own data file before main runs, so the
        // started frame can be recognised by having two clients.
        new SaveTimesheetTask(saved, new File(Application.getAppDataFilename())).run();

        // main does not hand back its frame, so the frames are searched; the support frame is
        // skipped and the client count separates the loaded frame from any other.
        Application.main(new String[0]);
        List<ApplicationFrame> started = new ArrayList<ApplicationFrame>();
        waitUntil(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f instanceof ApplicationFrame && f != frame && f.isShowing()
                        && ((ApplicationFrame) f).getTimesheet().getClientCount() == 2) {
                    started.add((ApplicationFrame) f);
                    return true;
                }
            }
            return false;
        });
        ApplicationFrame app = started.get(0);
        List<String> menus = onEdt(() -> {
            JMenuBar bar = app.getJMenuBar();
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                names.add(bar.getMenu(i).getText());
            }
            return names;
        });
        // Help being seventh here is what lets helpItem use menu index 6.
        assertEquals(List.of("File", "Client", "Project", "Task", "Period", "Tools", "Help"), menus);
        assertEquals("Acme", onEdt(() -> app.getClientsTable().getValueAt(0, 0)));
        assertEquals(2, (int) onEdt(() -> app.getClientsTable().getRowCount()));
        // The first client is selected at start, so its projects show.
        assertEquals("Web", onEdt(() -> app.getProjectsTreeTable().getValueAt(0, 0).toString()));
        // The timesheet tree has rows only if the saved periods came back with the file.
        assertTrue(onEdt(() -> app.getTimesheetTreeTable().getRowCount()) > 0);
    }

    @Test
    public void exitKeepsTheLayoutInPrefsXmlAndTheNextStartRestoresIt() throws Exception {
        // Cleared first so a prefs.xml or preferences folder left by an earlier run cannot satisfy
        // the checks.
        File home = new File("target/exit/home");
        deleteAll(home.getParentFile());
        home.mkdirs();
        File prefsXml = new File(home, ".stopwatch/prefs.xml");
        child(home, "prefs1");
        Map<String, String> kept = entries(prefsXml);
        // State 0 is Frame.NORMAL, the case in which WindowUtils stores bounds rather than keeping
        // old ones.
        assertEquals("120,90,800,560", kept.get("window.bounds"));
        assertEquals("0", kept.get("window.state"));
        assertEquals("0.3", kept.get("layout.vsplit"));
        assertEquals("0.4", kept.get("layout.hsplit"));
        // Each clients table line is a column name, a tab and a width, here Work Time, Cost, then
        // Client; (?s) lets the final .* run over the remaining lines.
        assertTrue(kept.get("clientsTable.prefs").matches("(?s)Work Time\t\\d+\nCost\t\\d+\nClient\t.*"), kept.toString());
        assertTrue(kept.containsKey("projectsTreeTable.prefs") && kept.containsKey("timesheetTreeTableTable.prefs"));

        // A fresh preferences root: the next start reads only prefs.xml; File > Exit then stores the moved column.
        assertTrue(child(home, "prefs2", "exit").contains("restored 120,90,800,560 0.3 0.4 Client"));
        // Client now directly follows Work Time, so the stored column order differs from the first
        // run.
        assertTrue(entries(prefsXml).get("clientsTable.prefs").matches("(?s)Work Time\t\\d+\nClient\t.*"));
    }

    /**
     * Starts stopwatch.ExitChild in a new JVM on the test class path, with user.home set to home
     * and java.util.prefs.userRoot to a sibling folder named root; standard output goes to
     * root.txt beside home and is returned, while errors show in the test log. Fails if the child
     * runs over 60 seconds or exits nonzero, with its output as the message.
     */
    static String child(File home, String root, String... args) throws Exception {
        List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + home.getAbsolutePath(),
                "-Djava.util.prefs.userRoot=" + new File(home.getParentFile(), root).getAbsolutePath(),
                "stopwatch.ExitChild"));
        command.addAll(List.of(args));
        File out = new File(home.getParentFile(), root + ".txt");
        Process process = new ProcessBuilder(command).redirectOutput(out)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        String text = Files.readString(out.toPath());
        assertEquals(0, process.exitValue(), text);
        return text;
    }

    /**
     * Collects the key and value attributes of every entry element, as in a java.util.prefs XML
     * export; a repeated key keeps its last value.
     */
    static Map<String, String> entries(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Stops the parser fetching the DTD named in the file's DOCTYPE, so parsing needs no
        // network.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        NodeList list = factory.newDocumentBuilder().parse(file).getElementsByTagName("entry");
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            map.put(e.getAttribute("key"), e.getAttribute("value"));
        }
        return map;
    }

    static JMenuItem helpItem(String text) throws Exception {
        return onEdt(() -> find(frame.getJMenuBar().getMenu(6).getPopupMenu(), JMenuItem.class, text));
    }

    /**
     * Used by both the Help menu and the Mac handler tests: the message must name the product and
     * Application.version, then OK closes it and the wait makes sure it is gone before the next
     * step.
     */
    static void answerAbout() throws Exception {
        JDialog d = dialog();
        String message = onEdt(() -> String.valueOf(find(d, JOptionPane.class, null).getMessage()));
        assertTrue(message.contains("Stopwatch") && message.contains(Application.version), message);
        press(d, "OK");
        waitUntil(() -> !d.isShowing());
    }

    @Test
    public void helpAboutShowsTitleAndVersion() throws Exception {
        JMenuItem about = helpItem("About...");
        // later rather than edt, since the click shows a modal dialog that answerAbout must find
        // and close from this thread.
        later(() -> about.doClick());
        answerAbout();
    }

    @Test
    public void helpContentsOpensTheHelpWindowAtIntroduction() throws Exception {
        // Loads the same help set from the class path to confirm Introduction is a valid map ID
        // before expecting the window to show it.
        HelpSet hs = new HelpSet(null, HelpSet.findHelpSet(Application.class.getClassLoader(), "helpset.hs"));
        assertTrue(hs.getCombinedMap().isValidID("Introduction", hs));
        JMenuItem contents = helpItem("Contents");
        assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), contents.getAccelerator());
        edt(() -> contents.doClick());
        List<Window> help = new ArrayList<Window>();
        waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !all(w, JHelp.class).isEmpty()) {
                    // List.add returns true, so the first showing window holding a JHelp is kept
                    // and the wait ends.
                    return help.add(w);
                }
            }
            return false;
        });
        Window window = help.get(0);
        assertEquals(hs.getTitle(), ((Frame) window).getTitle());
        JHelp jhelp = all(window, JHelp.class).get(0);
        assertEquals("Introduction", onEdt(() -> jhelp.getModel().getCurrentID().id));
        // Disposed so the help window does not stay open into later tests.
        edt(() -> window.dispose());
    }

    @Test
    public void macMenuAboutAndPreferencesOpenTheirDialogs() throws Exception {
        // The handler is called directly with null events, as only the dialogs it opens are
        // checked.
        OSXHandler handler = new OSXHandler(frame);
        later(() -> handler.handleAbout(null));
        answerAbout();
        later(() -> handler.handlePreferences(null));
        JDialog options = dialog();
        assertEquals("Options", options.getTitle());
        press(options, "Cancel");
        waitUntil(() -> !options.isShowing());
    }
}

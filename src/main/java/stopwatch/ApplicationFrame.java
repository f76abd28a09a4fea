/*
 * Builds and wires the main window of a time-tracking application: a menu bar and toolbar driven
 * by shared action objects, a left column with a filtered clients table above a filtered projects
 * tree table, and a timesheet tree table on the right. Selection changes in each table are passed
 * to the actions as list selection events, and choosing a client loads that client into the
 * projects model. setTimesheet loads a Timesheet into all three models and the tray popup,
 * restores the remembered client row and restarts the auto-save and idle timers. Split proportions
 * and window bounds are read from a user Preferences node at construction and written back when
 * the window closes.
 */
package stopwatch;

import com.jidesoft.grid.QuickTableFilterField;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableColumnChooser;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TableUtils;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.grid.TreeTableSearchable;
import com.jidesoft.swing.JideMenu;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.SearchableBar;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.List;
import java.util.prefs.Preferences;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

import stopwatch.actions.AboutAction;
import stopwatch.actions.AddClientAction;
import stopwatch.actions.AddPeriodAction;
import stopwatch.actions.AddProjectAction;
import stopwatch.actions.AddTaskAction;
import stopwatch.actions.DeleteClientAction;
import stopwatch.actions.DeletePeriodAction;
import stopwatch.actions.DeleteProjectAction;
import stopwatch.actions.DeleteTaskAction;
import stopwatch.actions.EditClientAction;
import stopwatch.actions.EditPeriodAction;
import stopwatch.actions.EditProjectAction;
import stopwatch.actions.EditTaskAction;
import stopwatch.actions.ExitAction;
import stopwatch.actions.ExportAction;
import stopwatch.actions.IdleTimerAction;
import stopwatch.actions.ImportAction;
import stopwatch.actions.ImportLicenseAction;
import stopwatch.actions.MovePeriodAction;
import stopwatch.actions.MoveTaskAction;
import stopwatch.actions.OptionsAction;
import stopwatch.actions.ReportAction;
import stopwatch.actions.RestoreAction;
import stopwatch.actions.SaveAction;
import stopwatch.actions.SaveTimerAction;
import stopwatch.actions.StartWipTimerAction;
import stopwatch.actions.StopWipTimerAction;
import stopwatch.actions.WipTimerAction;
import stopwatch.domain.Period;
import stopwatch.domain.Timesheet;
import stopwatch.eventbus.StatusEvent;
import stopwatch.icons.IconResources;
import stopwatch.util.JideUtils;
import stopwatch.util.SwingUtils;
import stopwatch.util.WindowUtils;

/**
 * Main frame holding the tables, their models, the timers and the current period; each action is
 * constructed with this frame and reaches that state through the getters at the end of the class.
 */
public class ApplicationFrame extends JFrame implements EventSubscriber {
  /**
   * One instance of each action is shared by the menu bar, toolbar, popup menus and table
   * selection listeners built below, so each place refers to the same object.
   */
  private SaveAction saveAction = new SaveAction(this);
  private ImportAction importAction = new ImportAction(this);
  private ExportAction exportAction = new ExportAction(this);
  private ExitAction exitAction = new ExitAction(this);
  private AddClientAction addClientAction = new AddClientAction(this);
  private EditClientAction editClientAction = new EditClientAction(this);
  private DeleteClientAction deleteClientAction = new DeleteClientAction(this);
  private AddProjectAction addProjectAction = new AddProjectAction(this);
  private EditProjectAction editProjectAction = new EditProjectAction(this);
  private DeleteProjectAction deleteProjectAction = new DeleteProjectAction(this);
  private AddTaskAction addTaskAction = new AddTaskAction(this);
  private EditTaskAction editTaskAction = new EditTaskAction(this);
  private DeleteTaskAction deleteTaskAction = new DeleteTaskAction(this);
  private MoveTaskAction moveTaskAction = new MoveTaskAction(this);
  private AddPeriodAction addPeriodAction = new AddPeriodAction(this);
  private EditPeriodAction editPeriodAction = new EditPeriodAction(this);
  private DeletePeriodAction deletePeriodAction = new DeletePeriodAction(this);
  private MovePeriodAction movePeriodAction = new MovePeriodAction(this);
  private SaveTimerAction saveTimerAction = new SaveTimerAction(this);
  private StartWipTimerAction startWipTimerAction = new StartWipTimerAction(this);
  private StopWipTimerAction stopWipTimerAction = new StopWipTimerAction(this);
  private WipTimerAction wipTimerAction = new WipTimerAction(this);
  private IdleTimerAction idleTimerAction = new IdleTimerAction(this);
  private ReportAction reportAction = new ReportAction(this);
  private OptionsAction optionsAction = new OptionsAction(this);
  private ImportLicenseAction importLicenseAction = new ImportLicenseAction(this);
  private AboutAction aboutAction = new AboutAction(this);

  /**
   * Stays null until the constructor's final call to setTimesheet, which every model and the tray
   * popup then share.
   */
  private Timesheet timesheet = null;
  private ClientsTableModel clientsTableModel = new ClientsTableModel();
  /**
   * Starts with no client; the clients selection listener and setTimesheet supply or clear the
   * client through setClient.
   */
  private ProjectsTreeTableModel projectsTreeTableModel = new ProjectsTreeTableModel(null);
  private TimesheetTreeTableModel timesheetTreeTableModel = new TimesheetTreeTableModel(null);

  /**
   * The filter fields wrap the models, and the clients and projects tables are built over the
   * fields' display models, so a row index in those tables is a filtered or sorted view index and
   * must be mapped back with TableModelWrapperUtils.getActualRowAt before indexing the timesheet.
   */
  private QuickTableFilterField clientsQuickTableFilterField = new QuickTableFilterField(clientsTableModel);
  private QuickTableFilterField projectsQuickTableFilterField = new QuickTableFilterField(projectsTreeTableModel);

  private JideSplitPane vsplitPane = new JideSplitPane(JideSplitPane.VERTICAL_SPLIT);
  private JideSplitPane hsplitPane = new JideSplitPane(JideSplitPane.HORIZONTAL_SPLIT);
  private SortableTable clientsTable = JideUtils.createTable(clientsQuickTableFilterField.getDisplayTableModel());
  private TreeTable projectsTreeTable = JideUtils.createTreeTable(projectsQuickTableFilterField.getDisplayTableModel());
  /**
   * The timesheet tree table has no filter field and is bound directly to its model.
   */
  private TreeTable timesheetTreeTable = JideUtils.createTreeTable(timesheetTreeTableModel);

  /**
   * Kept as fields so updateWithPreferences can change the time pattern later; timeRenderer serves
   * both the start and end columns, and these two instances are used only by the timesheet table,
   * while the other tables get their own DurationRenderer.
   */
  private TimeRenderer timeRenderer = new TimeRenderer();
  private DurationRenderer durationRenderer = new DurationRenderer();

  /**
   * Per-user preferences node read for layout, table settings, formats, auto-save interval and the
   * remembered client row.
   */
  private Preferences preferences = Preferences.userRoot().node("/stopwatch");
  /**
   * The auto-save preference is in seconds and the Timer wants milliseconds, so a stored 60 gives
   * a 60000 ms delay; this constructor also uses that value as the initial delay, and the timer
   * first runs when setTimesheet calls restart.
   */
  private Timer saveTimer = new Timer(preferences.getInt(Prefs.autoSaveKey, Prefs.autoSaveDefault) * 1000, saveTimerAction);
  /**
   * Fires once a second; this class never starts it and exposes it through getWipTimer so the
   * timer actions can start and stop it.
   */
  private Timer wipTimer = new Timer(1000, wipTimerAction);
  private Timer idleTimer = new Timer(1000, idleTimerAction);

  /**
   * Only stored here; other code sets and reads it through setCurrentPeriod and getCurrentPeriod.
   */
  private Period currentPeriod;
  /**
   * The popup is created on every platform, but the tray icon only on Windows, so trayIcon and
   * getTrayIcon stay null elsewhere.
   */
  private TrayPopup trayPopup;
  private TrayIcon trayIcon;

  public ApplicationFrame() {
    setTitle("Stopwatch");
    ImageIcon icon = (ImageIcon) IconResources.getIcon("stopwatch_48.png");
    setIconImage(icon.getImage());
    // Closing does nothing on its own; the window listener below routes it to this_windowClosing,
    // which saves the layout and then exits or hides.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setJMenuBar(createMenuBar());
    add(createToolBar(), BorderLayout.NORTH);
    // Clients sit above projects in the vertical pane, and that pane becomes the left half of the
    // horizontal split.
    vsplitPane.addPane(createClientsFrame());
    vsplitPane.addPane(createProjectsFrame());
    vsplitPane.setProportionalLayout(true);
    // With two panes there is one divider, so a single proportion read from preferences places it.
    vsplitPane.setProportions(new double[]{preferences.getDouble(Prefs.layoutVSplit, Prefs.vSplitDefault)});
    vsplitPane.setDividerSize(7);
    hsplitPane.addPane(vsplitPane);
    hsplitPane.addPane(createTimesheetFrame());
    hsplitPane.setProportionalLayout(true);
    hsplitPane.setProportions(new double[]{preferences.getDouble(Prefs.layoutHSplit, Prefs.hSplitDefault)});
    hsplitPane.setDividerSize(7);
    add(hsplitPane, BorderLayout.CENTER);
    // Restores saved bounds, falling back to a centered 1024 by 768 window when none are stored.
    WindowUtils.restoreWindowBoundsFromPrefs(this, preferences, new Dimension(1024, 768), SwingConstants.CENTER);

    addWindowListener(new WindowAdapter() {
      public void windowIconified(WindowEvent e) {
        ApplicationFrame.this.this_windowIconified(e);
      }

      public void windowClosing(WindowEvent e) {
        ApplicationFrame.this.this_windowClosing(e);
      }

      // Gives keyboard focus to the clients table as soon as the window first appears.
      public void windowOpened(WindowEvent e) {
        clientsTable.requestFocusInWindow();
      }
    });

    // On macOS the application menu's About, Quit and Preferences items are routed to one handler
    // bound to this frame.
    if (SwingUtils.IS_OS_MAC) {
      OSXHandler osxHandler = new OSXHandler(this);
      Desktop.getDesktop().setAboutHandler(osxHandler);
      Desktop.getDesktop().setQuitHandler(osxHandler);
      Desktop.getDesktop().setPreferencesHandler(osxHandler);
    }

    // setTimesheet passes the timesheet to trayPopup, so the popup must exist before the
    // constructor's final call.
    trayPopup = new TrayPopup();
    trayPopup.setApplicationFrame(this);

    // Windows only: clicking the tray icon runs RestoreAction, and it shows the same popup menu as
    // the tray popup object; if adding it to the tray fails, the stack trace is printed and
    // construction continues.
    if (SwingUtils.IS_OS_WINDOWS) {
      trayIcon = new TrayIcon(((ImageIcon) IconResources.getIcon("stopwatch_16.png")).getImage());
      trayIcon.setImageAutoSize(true);
      trayIcon.setToolTip("Stopwatch");
      trayIcon.addActionListener(new RestoreAction(this));
      trayIcon.setPopupMenu(trayPopup.getPopupMenu());

      try {
        SystemTray.getSystemTray().add(trayIcon);
      } catch (AWTException e) {
        e.printStackTrace();
      }
    }

    // Registers this frame with the EventBus for StatusEvent objects, which arrive through
    // onEvent.
    EventBus.subscribe(StatusEvent.class, this);

    // Must do this after above statements or will get null pointer exceptions
    setTimesheet(new Timesheet());
  }

  /**
   * Menus appear left to right in this order.
   */
  private JMenuBar createMenuBar() {
    JMenuBar menuBar = JideUtils.createMenuBar();
    menuBar.add(createFileMenu());
    menuBar.add(createClientMenu());
    menuBar.add(createProjectMenu());
    menuBar.add(createTaskMenu());
    menuBar.add(createPeriodMenu());
    menuBar.add(createToolsMenu());
    menuBar.add(createHelpMenu());
    return menuBar;
  }

  /**
   * Builds the Help menu; F1 opens the help set contents, and the license and about items are
   * added whether or not the help set loads.
   */
  private JMenu createHelpMenu() {
    JMenu helpMenu = new JideMenu(Messages.getString("ApplicationFrame.helpMenuText"));
    helpMenu.setMnemonic('H');

    // The contents item is added before the help set is loaded, so if a HelpSetException is thrown
    // it stays in the menu without an action listener.
    try {
      JMenuItem contentsMenuItem = new JMenuItem(Messages.getString("ApplicationFrame.helpContentsMenuItemText"));
      contentsMenuItem.setMnemonic('C');
      contentsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
      helpMenu.add(contentsMenuItem);

      ClassLoader cl = Application.class.getClassLoader();
      URL hsURL = HelpSet.findHelpSet(cl, "helpset.hs");
      HelpSet hs = new HelpSet(null, hsURL);
      hs.setTitle("Stopwatch");
      HelpBroker hb = hs.createHelpBroker("presentation");
      // Binds the frame's help key to the Introduction topic of the help set.
      hb.enableHelpKey(this, "Introduction", null);
      contentsMenuItem.addActionListener(new CSH.DisplayHelpFromSource(hb));
    } catch (HelpSetException e) {
      e.printStackTrace();
    }

    helpMenu.add(SwingUtils.createMenuItem(importLicenseAction));
    helpMenu.add(SwingUtils.createMenuItem(aboutAction));
    return helpMenu;
  }

  private JMenu createToolsMenu() {
    JMenu toolsMenu = new JideMenu(Messages.getString("ApplicationFrame.toolsMenuText"));
    // 'O' keeps this mnemonic distinct from the Task menu's 'T'.
    toolsMenu.setMnemonic('O');
    toolsMenu.add(SwingUtils.createMenuItem(reportAction));
    toolsMenu.add(SwingUtils.createMenuItem(optionsAction));
    return toolsMenu;
  }

  private JMenu createPeriodMenu() {
    JMenu periodMenu = new JideMenu(Messages.getString("ApplicationFrame.periodMenuText"));
    // 'E' keeps this mnemonic distinct from the Project menu's 'P'.
    periodMenu.setMnemonic('E');
    periodMenu.add(SwingUtils.createMenuItem(addPeriodAction));
    periodMenu.add(SwingUtils.createMenuItem(editPeriodAction));
    periodMenu.add(SwingUtils.createMenuItem(movePeriodAction));
    periodMenu.add(SwingUtils.createMenuItem(deletePeriodAction));
    periodMenu.addSeparator();
    periodMenu.add(SwingUtils.createMenuItem(startWipTimerAction));
    periodMenu.add(SwingUtils.createMenuItem(stopWipTimerAction));
    return periodMenu;
  }

  private JMenu createTaskMenu() {
    JMenu taskMenu = new JideMenu(Messages.getString("ApplicationFrame.taskMenuText"));
    taskMenu.setMnemonic('T');
    taskMenu.add(SwingUtils.createMenuItem(addTaskAction));
    taskMenu.add(SwingUtils.createMenuItem(editTaskAction));
    taskMenu.add(SwingUtils.createMenuItem(moveTaskAction));
    taskMenu.add(SwingUtils.createMenuItem(deleteTaskAction));
    return taskMenu;
  }

  private JMenu createProjectMenu() {
    JMenu projectMenu = new JideMenu(Messages.getString("ApplicationFrame.projectMenuText"));
    projectMenu.setMnemonic('P');
    projectMenu.add(SwingUtils.createMenuItem(addProjectAction));
    projectMenu.add(SwingUtils.createMenuItem(editProjectAction));
    projectMenu.add(SwingUtils.createMenuItem(deleteProjectAction));
    return projectMenu;
  }

  private JMenu createClientMenu() {
    JMenu clientMenu = new JideMenu(Messages.getString("ApplicationFrame.clientMenuText"));
    clientMenu.setMnemonic('C');
    clientMenu.add(SwingUtils.createMenuItem(addClientAction));
    clientMenu.add(SwingUtils.createMenuItem(editClientAction));
    clientMenu.add(SwingUtils.createMenuItem(deleteClientAction));
    return clientMenu;
  }

  private JMenu createFileMenu() {
    JMenu fileMenu = new JideMenu(Messages.getString("ApplicationFrame.fileMenuText"));
    fileMenu.setMnemonic('F');
    fileMenu.add(SwingUtils.createMenuItem(saveAction));
    fileMenu.addSeparator();
    fileMenu.add(SwingUtils.createMenuItem(importAction));
    fileMenu.add(SwingUtils.createMenuItem(exportAction));
    fileMenu.addSeparator();
    fileMenu.add(SwingUtils.createMenuItem(exitAction));
    return fileMenu;
  }

  /**
   * Toolbar exposes save, the three add actions and the start and stop timer actions.
   */
  private Component createToolBar() {
    JToolBar toolBar = JideUtils.createToolBar();
    toolBar.add(JideUtils.createToolBarButton(saveAction));
    toolBar.add(JideUtils.createToolBarButton(addProjectAction));
    toolBar.add(JideUtils.createToolBarButton(addTaskAction));
    toolBar.add(JideUtils.createToolBarButton(addPeriodAction));
    toolBar.addSeparator();
    toolBar.add(JideUtils.createToolBarButton(startWipTimerAction));
    toolBar.add(JideUtils.createToolBarButton(stopWipTimerAction));
    return toolBar;
  }

  /**
   * Sets up the clients table and its listeners, and wraps it with its filter field in a titled
   * panel.
   */
  private Component createClientsFrame() {
    clientsTable.setRowHeight(22);
    // The projects listener below relies on there being at most one selected client.
    clientsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    clientsTable.setAutoResizeMode(256);
    // Column defaults are set first, and the saved table preference applied after them overrides
    // them when one exists.
    clientsTable.getColumnModel().getColumn(ClientsTableModel.WORK_TIME_COL).setCellRenderer(new DurationRenderer());
    clientsTable.getColumnModel().getColumn(ClientsTableModel.COST_COL).setCellRenderer(new CostRenderer());
    clientsTable.getColumnModel().getColumn(ClientsTableModel.NAME_COL).setPreferredWidth(100);
    clientsTable.getColumnModel().getColumn(ClientsTableModel.WORK_TIME_COL).setPreferredWidth(75);
    clientsTable.getColumnModel().getColumn(ClientsTableModel.COST_COL).setPreferredWidth(75);
    String pref = preferences.get(Prefs.clientsTablePrefs, null);

    if (pref != null) {
      TableUtils.setTablePreferenceByName(clientsTable, pref);
    }

    // These actions listen to the client selection, and addProjectAction is among them because
    // projects are added to the selected client.
    clientsTable.getSelectionModel().addListSelectionListener(editClientAction);
    clientsTable.getSelectionModel().addListSelectionListener(deleteClientAction);
    clientsTable.getSelectionModel().addListSelectionListener(addProjectAction);
    clientsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Events marked as adjusting are skipped, so preferences and the projects model are
        // updated once per finished selection change.
        if (e.getValueIsAdjusting()) {
          return;
        }

        int row = clientsTable.getSelectedRow();
        // Stores the view row, or -1 when nothing is selected; setTimesheet only restores a value
        // that is zero or more and within the row count, so a stored -1 selects nothing.
        preferences.putInt(Prefs.clientsTableSelectedRow, row);

        // With no client selected, the projects tree is emptied.
        if (row == -1) {
          projectsTreeTableModel.setClient(null);
        } else {
          // Maps the filtered or sorted view row to the model row; for example, if filtering
          // leaves only the fourth client visible, view row 0 maps to model row 3.
          int actualRow = TableModelWrapperUtils.getActualRowAt(clientsTable.getModel(), row);

          // It's a filter table so no need to reset the model if row is same
          if (timesheet.getClient(actualRow).equals(projectsTreeTableModel.getClient())) {
            return;
          }

          projectsTreeTableModel.setClient(timesheet.getClient(actualRow));
        }
      }
    });

    // Popup menu offering the client add, edit and delete actions.
    final JPopupMenu popupMenu = new JPopupMenu();

    popupMenu.add(SwingUtils.createMenuItem(addClientAction));
    popupMenu.add(SwingUtils.createMenuItem(editClientAction));
    popupMenu.add(SwingUtils.createMenuItem(deleteClientAction));

    clientsTable.add(popupMenu);
    clientsTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          // A double-click runs the edit client action directly, passing a null event.
          editClientAction.actionPerformed(null);
        }
      }

      public void mousePressed(MouseEvent e) {
        // The popup trigger comes on press on some platforms and on release on others, so both
        // handlers check it, and a right button press counts as well; the row under the pointer is
        // selected first so the actions apply to it, and a click below the last row (row -1) keeps
        // the current selection.
        if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
          int row = clientsTable.rowAtPoint(e.getPoint());
          if (row != -1) clientsTable.setRowSelectionInterval(row, row);
          popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
      }

      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
          int row = clientsTable.rowAtPoint(e.getPoint());
          if (row != -1) clientsTable.setRowSelectionInterval(row, row);
          popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    });

    // The filter field sits above the table and narrows the rows shown through the display model.
    clientsQuickTableFilterField.setHintText("Type here to filter table");
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(SwingUtils.createScrollPane(clientsTable), BorderLayout.CENTER);
    panel.add(clientsQuickTableFilterField, BorderLayout.NORTH);
    return new TitledPanel(Messages.getString("ApplicationFrame.clientsFrameTitleText"), panel);
  }

  /**
   * Sets up the projects tree table in the same way as the clients table, adds task and period
   * actions, and wraps it with its filter field.
   */
  private Component createProjectsFrame() {
    projectsTreeTable.setRowHeight(22);
    projectsTreeTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    projectsTreeTable.setAutoResizeMode(256);
    projectsTreeTable.getColumnModel().getColumn(ProjectsTreeTableModel.WORK_TIME_COL).setCellRenderer(new DurationRenderer());
    projectsTreeTable.getColumnModel().getColumn(ProjectsTreeTableModel.COST_COL).setCellRenderer(new CostRenderer());
    projectsTreeTable.getColumnModel().getColumn(ProjectsTreeTableModel.NODE_COL).setPreferredWidth(100);
    projectsTreeTable.getColumnModel().getColumn(ProjectsTreeTableModel.WORK_TIME_COL).setPreferredWidth(75);
    projectsTreeTable.getColumnModel().getColumn(ProjectsTreeTableModel.COST_COL).setPreferredWidth(75);
    String pref = preferences.get(Prefs.projectsTreeTablePrefs, null);

    if (pref != null) {
      TableUtils.setTablePreferenceByName(projectsTreeTable, pref);
    }

    // This runs after the saved table preference is applied, so the description column is hidden
    // at startup even if the saved settings showed it.
    TableColumnChooser.hideColumn(projectsTreeTable, ProjectsTreeTableModel.DESCRIPTION_COL);
    // Project, task and period actions all follow this one selection, since a selected row can be
    // a project or a task.
    projectsTreeTable.getSelectionModel().addListSelectionListener(editProjectAction);
    projectsTreeTable.getSelectionModel().addListSelectionListener(deleteProjectAction);
    projectsTreeTable.getSelectionModel().addListSelectionListener(addTaskAction);
    projectsTreeTable.getSelectionModel().addListSelectionListener(editTaskAction);
    projectsTreeTable.getSelectionModel().addListSelectionListener(deleteTaskAction);
    projectsTreeTable.getSelectionModel().addListSelectionListener(moveTaskAction);
    projectsTreeTable.getSelectionModel().addListSelectionListener(startWipTimerAction);
    projectsTreeTable.getSelectionModel().addListSelectionListener(addPeriodAction);

    // Popup menu grouped into project, task and period actions by separators.
    final JPopupMenu popupMenu = new JPopupMenu();
    popupMenu.add(SwingUtils.createMenuItem(addProjectAction));
    popupMenu.add(SwingUtils.createMenuItem(editProjectAction));
    popupMenu.add(SwingUtils.createMenuItem(deleteProjectAction));
    popupMenu.addSeparator();
    popupMenu.add(SwingUtils.createMenuItem(addTaskAction));
    popupMenu.add(SwingUtils.createMenuItem(editTaskAction));
    popupMenu.add(SwingUtils.createMenuItem(moveTaskAction));
    popupMenu.add(SwingUtils.createMenuItem(deleteTaskAction));
    popupMenu.addSeparator();
    popupMenu.add(SwingUtils.createMenuItem(addPeriodAction));
    popupMenu.add(SwingUtils.createMenuItem(startWipTimerAction));

    projectsTreeTable.add(popupMenu);
    projectsTreeTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // A double-click edits a task only while the edit task action is enabled.
        if (e.getClickCount() == 2 && editTaskAction.isEnabled()) {
          editTaskAction.actionPerformed(null);
        }
      }

      public void mousePressed(MouseEvent e) {
        // Both press and release are checked because the platform popup trigger differs, and the
        // row under the pointer is selected before the menu shows.
        if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
          int row = projectsTreeTable.rowAtPoint(e.getPoint());
          if (row != -1) projectsTreeTable.setRowSelectionInterval(row, row);
          popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
      }

      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
          int row = projectsTreeTable.rowAtPoint(e.getPoint());
          if (row != -1) projectsTreeTable.setRowSelectionInterval(row, row);
          popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    });

    projectsQuickTableFilterField.setHintText("Type here to filter table");
    // Any key press in the filter text clears the selection and expands every node, so nested
    // matches become visible.
    projectsQuickTableFilterField.getTextField().addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        projectsTreeTable.clearSelection();
        projectsTreeTable.expandAll();
      }
    });

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(SwingUtils.createScrollPane(projectsTreeTable), BorderLayout.CENTER);
    panel.add(projectsQuickTableFilterField, BorderLayout.NORTH);
    return new TitledPanel(Messages.getString("ApplicationFrame.projectsFrameTitleText"), panel);
  }

  /**
   * Sets up the timesheet tree table with its search bar in a titled panel.
   */
  private Component createTimesheetFrame() {
    // Sorting is off here, and several rows may be selected at once.
    timesheetTreeTable.setSortable(false);
    timesheetTreeTable.setRowHeight(22);
    timesheetTreeTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    timesheetTreeTable.setAutoResizeMode(256);
    timesheetTreeTable.getColumnModel().getColumn(TimesheetTreeTableModel.NODE_COL).setPreferredWidth(200);
    timesheetTreeTable.getColumnModel().getColumn(TimesheetTreeTableModel.START_COL).setPreferredWidth(70);
    timesheetTreeTable.getColumnModel().getColumn(TimesheetTreeTableModel.END_COL).setPreferredWidth(70);
    timesheetTreeTable.getColumnModel().getColumn(TimesheetTreeTableModel.WORK_TIME_COL).setPreferredWidth(70);
    timesheetTreeTable.getColumnModel().getColumn(TimesheetTreeTableModel.COST_COL).setPreferredWidth(70);
    timesheetTreeTable.getColumnModel().getColumn(TimesheetTreeTableModel.DESCRIPTION_COL).setPreferredWidth(200);
    // Start and end share timeRenderer, so a new time pattern set by updateWithPreferences reaches
    // both columns.
    timesheetTreeTable.getColumnModel().getColumn(TimesheetTreeTableModel.START_COL).setCellRenderer(timeRenderer);
    timesheetTreeTable.getColumnModel().getColumn(TimesheetTreeTableModel.END_COL).setCellRenderer(timeRenderer);
    timesheetTreeTable.getColumnModel().getColumn(TimesheetTreeTableModel.WORK_TIME_COL).setCellRenderer(durationRenderer);
    timesheetTreeTable.getColumnModel().getColumn(TimesheetTreeTableModel.COST_COL).setCellRenderer(new CostRenderer());
    String pref = preferences.get(Prefs.timesheetTreeTablePrefs, null);

    if (pref != null) {
      TableUtils.setTablePreferenceByName(timesheetTreeTable, pref);
    }

    // Period edit, delete and move actions follow the timesheet selection.
    timesheetTreeTable.getSelectionModel().addListSelectionListener(editPeriodAction);
    timesheetTreeTable.getSelectionModel().addListSelectionListener(deletePeriodAction);
    timesheetTreeTable.getSelectionModel().addListSelectionListener(movePeriodAction);
    // The day pattern comes from preferences here and is applied again in updateWithPreferences.
    timesheetTreeTableModel.setDayFormatPattern(preferences.get(Prefs.dateFormatKey, Prefs.dateFormatDefault));

    final JPopupMenu popupMenu = new JPopupMenu();
    popupMenu.add(SwingUtils.createMenuItem(addPeriodAction));
    popupMenu.add(SwingUtils.createMenuItem(editPeriodAction));
    popupMenu.add(SwingUtils.createMenuItem(movePeriodAction));
    popupMenu.add(SwingUtils.createMenuItem(deletePeriodAction));

    timesheetTreeTable.add(popupMenu);
    timesheetTreeTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // A double-click edits a period only while the edit period action is enabled.
        if (e.getClickCount() == 2 && editPeriodAction.isEnabled()) {
          editPeriodAction.actionPerformed(null);
        }
      }

      public void mousePressed(MouseEvent e) {
        // Both press and release are checked because the platform popup trigger differs, and the
        // row under the pointer is selected before the menu shows.
        if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
          int row = timesheetTreeTable.rowAtPoint(e.getPoint());
          if (row != -1) timesheetTreeTable.setRowSelectionInterval(row, row);
          popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
      }

      public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger() || SwingUtilities.isRightMouseButton(e)) {
          int row = timesheetTreeTable.rowAtPoint(e.getPoint());
          if (row != -1) timesheetTreeTable.setRowSelectionInterval(row, row);
          popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
      }
    });

    // Search is keyed on column 0, wraps around when repeating, looks into child nodes, and is not
    // limited to matches at the start of the text.
    TreeTableSearchable searchable = new TreeTableSearchable(timesheetTreeTable);
    searchable.setMainIndex(0);
    searchable.setRepeats(true);
    searchable.setRecursive(true);
    searchable.setFromStart(false);
    SearchableBar searchableBar = new SearchableBar(searchable);
    searchableBar.setCompact(true);
    searchableBar.setVisibleButtons(SearchableBar.SHOW_NAVIGATION | SearchableBar.SHOW_MATCHCASE | SearchableBar.SHOW_REPEATS);
    // Glue after the buttons takes the leftover width of the bar.
    searchableBar.add(Box.createHorizontalGlue(), "vary");

    JPanel panel = new JPanel(new BorderLayout());
    panel.add(SwingUtils.createScrollPane(timesheetTreeTable), BorderLayout.CENTER);
    panel.add(searchableBar, BorderLayout.NORTH);
    return new TitledPanel(Messages.getString("ApplicationFrame.timesheetFrameTitleText"), panel);
  }

  /**
   * Only on Windows, and only when the minimize-to-tray preference equals
   * minimizeToTrayInsteadOfTaskBar, the frame is hidden, leaving the tray icon as the way back.
   */
  public void this_windowIconified(WindowEvent e) {
    if (SwingUtils.IS_OS_WINDOWS && preferences.get(Prefs.minimizeToTrayKey, Prefs.minimizeToTrayDefault).equals(Prefs.minimizeToTrayInsteadOfTaskBar)) {
      setVisible(false);
    }
  }

  /**
   * Split proportions and window bounds are saved first on every path, before the frame exits or
   * hides.
   */
  public void this_windowClosing(WindowEvent e) {
    // Index 0 is the single divider of each two-pane split.
    preferences.putDouble(Prefs.layoutVSplit, vsplitPane.getProportions()[0]);
    preferences.putDouble(Prefs.layoutHSplit, hsplitPane.getProportions()[0]);
    WindowUtils.saveWindowBoundsToPrefs(this, preferences);

    // On Windows the minimize-to-tray preference decides between running the exit action and
    // hiding the frame; other systems always run the exit action.
    if (SwingUtils.IS_OS_WINDOWS) {
      if (preferences.get(Prefs.minimizeToTrayKey, Prefs.minimizeToTrayDefault).equals(Prefs.minimizeToTrayInsteadOfTaskBar)) {
        exitAction.actionPerformed(null);
      } else {
        setVisible(false);
      }
    } else {
      exitAction.actionPerformed(null);
    }
  }

  /**
   * Reapplies preferences to a running window: formats, auto-save interval and look and feel.
   */
  public void updateWithPreferences() {
    timeRenderer.setPattern(preferences.get(Prefs.timeFormatKey, Prefs.timeFormatDefault));
    timesheetTreeTableModel.setDayFormatPattern(preferences.get(Prefs.dateFormatKey, Prefs.dateFormatDefault));
    // The model is refreshed after both patterns change so existing rows are shown in the new
    // formats.
    timesheetTreeTableModel.refresh();
    // Delay and initial delay are both set before restart, so the next save is one full interval
    // away; a stored 300 gives 300000 ms.
    saveTimer.setDelay(preferences.getInt(Prefs.autoSaveKey, Prefs.autoSaveDefault) * 1000);
    saveTimer.setInitialDelay(saveTimer.getDelay());
    saveTimer.restart();
    Application.setLookAndFeel(preferences);
    // After the look and feel changes, the component tree is redrawn, and both filter fields are
    // also updated directly.
    SwingUtilities.updateComponentTreeUI(this);
    clientsQuickTableFilterField.updateUI();
    projectsQuickTableFilterField.updateUI();
  }

  public void onEvent(Object event) {
  }

  /**
   * The work-in-progress timer, which the timer actions start and stop.
   */
  public Timer getWipTimer() {
    return wipTimer;
  }

  public Timesheet getTimesheet() {
    return timesheet;
  }

  /**
   * Loads a timesheet into every model and the tray popup, restores the selections, and restarts
   * the timers; the constructor's call is what first starts them.
   */
  public void setTimesheet(Timesheet timesheet) {
    this.timesheet = timesheet;
    clientsTableModel.setTimesheet(timesheet);
    // The projects client is cleared before the client row is restored, because selecting a row
    // fires the clients listener, which then sets the client.
    projectsTreeTableModel.setClient(null);
    timesheetTreeTableModel.setTimesheet(timesheet);
    trayPopup.setTimesheet(timesheet);
    // Defaults to row 0 when nothing was stored; for example, a stored 2 with five clients selects
    // the third row, while a stored 7 with three clients selects nothing and the projects tree
    // stays empty.
    int row = preferences.getInt(Prefs.clientsTableSelectedRow, 0);

    if (clientsTable.getRowCount() > 0 && row >= 0 && row < clientsTable.getRowCount()) {
      clientsTable.setRowSelectionInterval(row, row);
    }

    if (timesheetTreeTable.getRowCount() > 0) {
      // Selects the last flattened row, then clears the selection straight away, so no period is
      // left selected.
      List flattenedRows = timesheetTreeTableModel.getRows(true);
      timesheetTreeTable.setSelectedRow((Row) flattenedRows.get(flattenedRows.size() - 1));
      timesheetTreeTable.clearSelection();
    }

    // Restarting the timers makes each interval count from when this timesheet was loaded.
    saveTimer.restart();
    idleTimer.restart();
  }

  public StartWipTimerAction getStartTimerAction() {
    return startWipTimerAction;
  }

  public StopWipTimerAction getStopTimerAction() {
    return stopWipTimerAction;
  }

  public Period getCurrentPeriod() {
    return currentPeriod;
  }

  public void setCurrentPeriod(Period currentPeriod) {
    this.currentPeriod = currentPeriod;
  }

  public SortableTable getClientsTable() {
    return clientsTable;
  }

  public ClientsTableModel getClientsTableModel() {
    return clientsTableModel;
  }

  public TreeTable getProjectsTreeTable() {
    return projectsTreeTable;
  }

  public ProjectsTreeTableModel getProjectsTreeTableModel() {
    return projectsTreeTableModel;
  }

  public TreeTable getTimesheetTreeTable() {
    return timesheetTreeTable;
  }

  public TimesheetTreeTableModel getTimesheetTreeTableModel() {
    return timesheetTreeTableModel;
  }

  public AboutAction getAboutAction() {
    return aboutAction;
  }

  public OptionsAction getOptionsAction() {
    return optionsAction;
  }

  public ExitAction getExitAction() {
    return exitAction;
  }

  /**
   * Null on every platform except Windows, where the constructor creates the icon.
   */
  public TrayIcon getTrayIcon() {
    return trayIcon;
  }

  public TrayPopup getTrayPopup() {
    return trayPopup;
  }
}

/*
 * Builds the tray's AWT popup menu from the timesheet: a submenu per client, nested submenus per
 * project and one item per task that moves the timer to that task, then the frame's stop, start,
 * restore and exit items. refresh rebuilds the whole menu and is called by setTimesheet but not by
 * setApplicationFrame, so the frame must be set before the timesheet (or refresh called again) for
 * the frame items to appear.
 */
package stopwatch;

import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.grid.TreeTable;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;

import stopwatch.actions.ExitAction;
import stopwatch.actions.RestoreAction;
import stopwatch.domain.Client;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;

public class TrayPopup {
	private PopupMenu popupMenu = new PopupMenu();
	private ApplicationFrame appFrame;
	private Timesheet timesheet;
		
	public PopupMenu getPopupMenu() {
		return popupMenu;
	}
	
	public ApplicationFrame getAppFrame() {
		return appFrame;
	}
	
	public void setApplicationFrame(ApplicationFrame appFrame) {
		this.appFrame = appFrame;
	}
	
	public void setTimesheet(Timesheet timesheet) {
		this.timesheet = timesheet;
		refresh();
	}
	
	public void refresh() {
		// Emptying the menu first stops repeated refreshes from duplicating entries.
		popupMenu.removeAll();
		if(timesheet != null) {
			for(Iterator clientIterator = timesheet.clientIterator(); clientIterator.hasNext(); ) {
				Client client = (Client) clientIterator.next();
				Menu clientMenu = new Menu(client.getName());
				popupMenu.add(clientMenu);
				for(Iterator projectIterator = client.projectIterator(); projectIterator.hasNext(); ) {
					Project project = (Project) projectIterator.next();
					Menu projectMenu = new Menu(project.getName());
					clientMenu.add(projectMenu);
					for(Iterator taskIterator = project.taskIterator(); taskIterator.hasNext(); ) {
						Task task = (Task) taskIterator.next();
						projectMenu.add(createMenuItem(new StartTaskTimerAction(task)));
					}
				}
			}
			// The separator is added only when task entries exist, dividing them from the frame's
			// items.
			popupMenu.addSeparator();
		}
		if(appFrame != null) {
			popupMenu.add(createMenuItem(appFrame.getStopTimerAction()));
			popupMenu.add(createMenuItem(appFrame.getStartTimerAction()));
			popupMenu.addSeparator();
			popupMenu.add(createMenuItem(new RestoreAction(appFrame)));
			popupMenu.add(createMenuItem(new ExitAction(appFrame)));
		}
	}
	
	private MenuItem createMenuItem(AbstractAction action) {
		// The item's label is the action's NAME, and the action itself listens to the item, so
		// choosing it runs actionPerformed.
		MenuItem item = new MenuItem((String)action.getValue(Action.NAME));
		item.addActionListener(action);
		return item;
	}
	
	class StartTaskTimerAction extends AbstractAction {
		private Task task;
		
		public StartTaskTimerAction(Task task) {
			this.task = task;
			putValue(Action.NAME, task.getName());
		}
		
		public void actionPerformed(ActionEvent e) {
			// The client's model index is mapped to a view row, since the clients table model may
			// be wrapped and its rows reordered.
			int actualRow = timesheet.indexOf(task.getProject().getClient());
      		int row = TableModelWrapperUtils.getRowAt(appFrame.getClientsTable().getModel(), actualRow);
      		appFrame.getClientsTable().setRowSelectionInterval(row, row);
      		TreeTable treeTable = appFrame.getProjectsTreeTable();
      		ProjectsTreeTableModel model = appFrame.getProjectsTreeTableModel();
      		ProjectsTreeTableModel.TreeTableRow taskRow = model.getRowForTask(task);
      		treeTable.setSelectedRow(taskRow);
      		// Stopping before starting ends any running timer before the newly selected task's
      		// timer begins; both actions get a null event.
      		if(appFrame.getStopTimerAction().isEnabled()) {
				appFrame.getStopTimerAction().actionPerformed(null);
			}
      		if(appFrame.getStartTimerAction().isEnabled()) {
				appFrame.getStartTimerAction().actionPerformed(null);
			}
		}
	}
}

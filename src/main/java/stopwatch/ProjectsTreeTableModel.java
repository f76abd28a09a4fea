package stopwatch;

import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.TreeTableModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.eventbus.PeriodEvent;
import stopwatch.eventbus.TaskEvent;
import stopwatch.util.GenericExpandableRow;
import stopwatch.util.ObjectUtils;

/**
 * ProjectsTreeTableModel
 */
public class ProjectsTreeTableModel extends TreeTableModel {

    /**
     * Column definitions.
     */
    public static final int NODE_COL = 0;
    public static final int WORK_TIME_COL = 1;
    public static final int COST_COL = 2;
    public static final int DESCRIPTION_COL = 3;
    /**
     * Indexed by the column constants; TreeTableRow.getValueAt must use the same indices.
     */
    public static final String[] columnNames = new String[4];

    static {
        columnNames[NODE_COL] = Messages.getString("ProjectsTreeTableModel.nodeColumnName");
        columnNames[WORK_TIME_COL] = Messages.getString("ProjectsTreeTableModel.workTimeColumnName");
        columnNames[COST_COL] = Messages.getString("ProjectsTreeTableModel.costColumnName");
        columnNames[DESCRIPTION_COL] = Messages.getString("ProjectsTreeTableModel.descriptionColumnName");
    }

    // Data
    private Client client = null;

    /**
     * Constructor.
     *
     * @param client client whose projects are shown
     */
    public ProjectsTreeTableModel(Client client) {
        // Rows are built before AnnotationProcessor.process, so no event reaches the model before
        // its rows exist.
        setClient(client);
        AnnotationProcessor.process(this);
    }

    /**
     * Set the current client.
     *
     * @param client client to select
     */
    public void setClient(Client client) {
        // A null client becomes an empty Client, so getClient never returns null and the rebuild
        // always has a client to iterate.
        if (client == null)
            client = new Client();
        this.client = client;
        rebuildTreeTableRows();
    }

    /**
     * Rebuild the treetable rows in the model.
     */
    private void rebuildTreeTableRows() {
        // Two levels only: projects at top, each with its tasks as children; periods get no rows.
        List<TreeTableRow> rows = new ArrayList<TreeTableRow>();
        Iterator projectIterator = client.projectIterator();
        while (projectIterator.hasNext()) {

            // Create Project row
            Project project = (Project) projectIterator.next();
            TreeTableRow projectRow = new TreeTableRow(project);
            rows.add(projectRow);

            // Add Task children to Project row
            Iterator taskIterator = project.taskIterator();
            while (taskIterator.hasNext()) {
                Task task = (Task) taskIterator.next();
                TreeTableRow taskRow = new TreeTableRow(task);
                projectRow.addChild(taskRow);
            }
        }
        // Replaces the whole row set at once.
        setOriginalRows(rows);
    }

    /**
     * Get the current client.
     *
     * @return current client
     */
    public Client getClient() {
        return client;
    }

    /**
     * Override TreeTableModel to provide the number of columns.
     *
     * @return number of columns
     */
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Override TreeTableModel to provide the column names.
     *
     * @param columnIndex index of the column to provide the name for
     *
     * @return column name
     */
    @Override
    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    /**
     * Add a new Project to the model.
     *
     * @param project project to add
     */
    public void addProject(Project project) {
        // The new project row has no task children; tasks are added through addTask.
        addRow(new TreeTableRow(project));
        // should I fire an event here as well?
        refresh();
    }

    /**
     * Remove a project from the model.
     *
     * @param project project to remove.
     */
    public void removeProject(Project project) {
        // A project without a row in this model is ignored.
        TreeTableRow treeTableRow = getRowForProject(project);
        if (treeTableRow != null) {
            removeRow(treeTableRow);
            // should I fire an event here as well?
            refresh();
        }
    }

    /**
     * Add a new Task to the model.
     *
     * @param task task to add
     */
    public void addTask(Task task) {
        Project project = task.getProject();
        TreeTableRow projectRow = getRowForProject(project);
        // A task whose project has no row is ignored.
        if (projectRow != null) {
            TreeTableRow taskRow = new TreeTableRow(task);
            projectRow.addChild(taskRow);
            // should I fire an event here as well?
            refresh();
        }
    }

    /**
     * Remove a task from the model.
     *
     * @param task task to remove
     */
    public void removeTask(Task task) {
        Project project = task.getProject();
        TreeTableRow projectRow = getRowForProject(project);
        if (projectRow != null) {
            GenericExpandableRow taskRow = projectRow.findChild(task);
            projectRow.removeChild(taskRow);
            // should I fire an event here as well?
            refresh();
        }
    }

    /**
     * Find the top level row holding a project.
     *
     * @param project project to look for
     *
     * @return row for the project, or null if not found
     */
    public TreeTableRow getRowForProject(Project project) {
        // Searches top-level rows only, so only project rows can match.
        List<TreeTableRow> originalRows = getOriginalRows();
        for (TreeTableRow treeTableRow : originalRows) {
            if (ObjectUtils.equals(treeTableRow.getUserObject(), project)) {
                return treeTableRow;
            }
        }
        return null;
    }

    /**
     * Find the row holding a task.
     *
     * @param task task to look for
     *
     * @return row for the task, or null if not found
     */
    public TreeTableRow getRowForTask(Task task) {
        // Found through its project's row; null when the project has no row here, such as a task
        // of another client.
        TreeTableRow projectRow = getRowForProject(task.getProject());
        if (projectRow != null) {
            return (TreeTableRow) projectRow.findChild(task);
        }
        return null;
    }


    /***************************************************************************
     * ExpandableRow classes.
     **************************************************************************/

    /**
     * Internal class to support adding Timesheet information to TreeTableModel.
     */
    public class TreeTableRow extends GenericExpandableRow {

        /**
         * Constructor.
         *
         * @param userObject object to store in this row.
         */
        public TreeTableRow(Object userObject) {
            super(userObject);
        }

        /**
         * Returns the value of the row either a Project or a Task .
         *
         * @param columnIndex index of column to return
         *
         * @return value of row in specified column
         */
        public Object getValueAt(int columnIndex) {
            // Projects and tasks share one column layout; NODE_COL returns the object itself, not
            // its name.
            if (getUserObject() instanceof Project) {
                Project project = (Project) getUserObject();
                switch (columnIndex) {
                    case NODE_COL:
                        return project;
                    case WORK_TIME_COL:
                        return project.getWorkTime();
                    case COST_COL:
                        return project.getCost();
                    case DESCRIPTION_COL:
                        return project.getDescription();
                    default:
                        return null;
                }
            }
            if (getUserObject() instanceof Task) {
                Task task = (Task) getUserObject();
                switch (columnIndex) {
                    case NODE_COL:
                        return task;
                    case WORK_TIME_COL:
                        return task.getWorkTime();
                    case COST_COL:
                        return task.getCost();
                    case DESCRIPTION_COL:
                        return task.getDescription();
                    default:
                        return null;
                }
            }
            // Any other user object gives empty cells.
            return null;
        }
    }


    /***************************************************************************
     * EventBus Events
     **************************************************************************/

    /**
     * Handle period change events.
     *
     * @param event event to handle
     */
    @EventSubscriber(eventClass = PeriodEvent.class)
    public void onEvent(PeriodEvent event) {
        Period period = event.getPeriod();
        ExpandableRow row = getRowForTask(period.getTask());
        // Tasks of other clients have no row in this model
        while (row != null && row != getRoot()) {
            // Walks from the task row up through its project row, stopping at the root or a null
            // parent, so ancestor totals are redrawn too.
            row.rowUpdated();
            row = (ExpandableRow) row.getParent();
        }
    }

    /**
     * Handle task change events.
     *
     * @param event event to handle
     */
    @EventSubscriber(eventClass = TaskEvent.class)
    public void onEvent(TaskEvent event) {
        Task task = event.getTask();
        ExpandableRow row = getRowForTask(task);
        // Tasks of other clients have no row in this model
        while (row != null && row != getRoot()) {
            // Same walk as for periods: the task row, then its project row.
            row.rowUpdated();
            row = (ExpandableRow) row.getParent();
        }
    }

}

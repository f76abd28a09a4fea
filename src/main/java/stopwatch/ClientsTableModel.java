package stopwatch;

import javax.swing.table.AbstractTableModel;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;
import stopwatch.eventbus.ClientEvent;
import stopwatch.eventbus.PeriodEvent;
import stopwatch.eventbus.ProjectEvent;
import stopwatch.eventbus.TaskEvent;

/**
 * ClientsTableModel class.
 */
public class ClientsTableModel extends AbstractTableModel {

    /**
     * Column definitions.
     */
    public static final int NAME_COL = 0;
    public static final int WORK_TIME_COL = 1;
    public static final int COST_COL = 2;
    /**
     * Indexed by the column constants, and its length is the column count, so a new column needs
     * both a constant and an entry.
     */
    public static final String[] columnNames = new String[3];
    static {
        columnNames[NAME_COL] = Messages.getString("ClientsTableModel.clientColumnName");
        columnNames[WORK_TIME_COL] = Messages.getString("ClientsTableModel.workTimeColumnName");
        columnNames[COST_COL] = Messages.getString("ClientsTableModel.costColumnName");
    }

    // Data
    private Timesheet timesheet = null;

    /**
     * Constructor.
     */
    public ClientsTableModel() {
        // Registers the onEvent methods with the EventBus, so rows refresh when periods, tasks,
        // projects or clients change.
        AnnotationProcessor.process(this);
    }

    /**
     * Get model's timesheet.
     *
     * @return model's timesheet.
     */
    public Timesheet getTimesheet() {
        return timesheet;
    }

    /**
     * Set model's timesheet.
     *
     * @param timesheet model timesheet
     */
    public void setTimesheet(Timesheet timesheet) {
        this.timesheet = timesheet;
        // Tells attached tables that every row and value may have changed.
        fireTableDataChanged();
    }

    /**
     * Get the name of a column.
     *
     * @param column column to query
     *
     * @return column name
     */
    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    /**
     * Get the number of columns.
     *
     * @return the number of columns
     */
    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    /**
     * Get the number of rows.
     *
     * @return the number of rows
     */
    @Override
    public int getRowCount() {
        // With no timesheet the table is empty.
        if (timesheet == null)
            return 0;
        return timesheet.getClientCount();
    }

    /**
     * Get value at location.
     *
     * @param rowIndex    row index
     * @param columnIndex column index
     *
     * @return value at location
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (timesheet == null)
            return null;
        // Row order follows the timesheet's client order.
        Client client = timesheet.getClient(rowIndex);
        switch (columnIndex) {
            case NAME_COL:
                return client.getName();
            case WORK_TIME_COL:
                return client.getWorkTime();
            case COST_COL:
                return client.getCost();
            default:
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
        // A period change is traced up through task and project to its client, whose single row is
        // read again.
        Client client = period.getTask().getProject().getClient();
        int rowIndex = timesheet.indexOf(client);
        // Only the owning client's row is refreshed.
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

    /**
     * Handle task change events.
     *
     * @param event event to handle
     */
    @EventSubscriber(eventClass = TaskEvent.class)
    public void onEvent(TaskEvent event) {
        Task task = event.getTask();
        Client client = task.getProject().getClient();
        // As for periods, only the owning client's row is refreshed.
        int rowIndex = timesheet.indexOf(client);
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

    /**
     * Handle project change events.
     *
     * @param event event to handle
     */
    @EventSubscriber(eventClass = ProjectEvent.class)
    public void onEvent(ProjectEvent event) {
        Project project = event.getProject();
        Client client = project.getClient();
        // As for periods, only the owning client's row is refreshed.
        int rowIndex = timesheet.indexOf(client);
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

    /**
     * Handle client change events.
     *
     * @param event event to handle
     */
    @EventSubscriber(eventClass = ClientEvent.class)
    public void onEvent(ClientEvent event) {
        Client client = event.getClient();
        int rowIndex = timesheet.indexOf(client);
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

}

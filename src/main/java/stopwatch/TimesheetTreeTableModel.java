package stopwatch;

import com.jidesoft.grid.Expandable;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.TreeTableModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.bushe.swing.event.annotation.AnnotationProcessor;
import org.bushe.swing.event.annotation.EventSubscriber;

import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;
import stopwatch.eventbus.PeriodEvent;
import stopwatch.util.GenericExpandableRow;
import stopwatch.util.ObjectUtils;

/**
 * Tree of year, month, day and period rows built from every period of a timesheet. A period that
 * crosses midnight gets one period row under each day it touches. That row's start, end, work time
 * and cost are clipped to its day.
 */
public class TimesheetTreeTableModel extends TreeTableModel {
	// defines the levels in the tree
	public static final int YEAR_LEVEL = 0;
	public static final int MONTH_LEVEL = 1;
	public static final int DAY_LEVEL = 2;
	public static final int PERIOD_LEVEL = 3;
	
	// defines the column indexes
	public static final int NODE_COL = 0;
	public static final int START_COL = 1;
	public static final int END_COL = 2;
	public static final int WORK_TIME_COL = 3;
	public static final int COST_COL = 4;
	public static final int DESCRIPTION_COL = 5;
	// defines the column names
	public static final String[] columnNames = new String[6];
	static {
		columnNames[NODE_COL] = Messages.getString("TimesheetTreeTableModel.nodeColumnName"); //$NON-NLS-1$
		columnNames[START_COL] = Messages.getString("TimesheetTreeTableModel.startColumnName"); //$NON-NLS-1$
		columnNames[END_COL] = Messages.getString("TimesheetTreeTableModel.endColumnName"); //$NON-NLS-1$
		columnNames[WORK_TIME_COL] = Messages.getString("TimesheetTreeTableModel.workTimeColumnName"); //$NON-NLS-1$
		columnNames[COST_COL] = Messages.getString("TimesheetTreeTableModel.costColumnName"); //$NON-NLS-1$
		columnNames[DESCRIPTION_COL] = Messages.getString("TimesheetTreeTableModel.descriptionColumnName"); //$NON-NLS-1$
	}
	
	/**
	 * Static, so every model shares them; setDayFormatPattern changes day labels in all of them.
	 */
	public static SimpleDateFormat monthFormatter = new SimpleDateFormat("MMMM"); //$NON-NLS-1$
	public static SimpleDateFormat dayFormatter = new SimpleDateFormat("dd/MM/yyyy, EEEE"); //$NON-NLS-1$
	
	/**
	 * Maps a period to the period rows addPeriod created for it, one per day spanned. removePeriod
	 * and onEvent use it to find those rows.
	 */
	private HashMap<Period, List<TreeTableRow>> periodTreeTableRowMap = new HashMap<Period, List<TreeTableRow>>();
	
	/**
	 * Constructs a TimesheetTreeTableModel and sets its data.
	 * 
	 * @param timesheet the timesheet data used to populate the model
	 */
	public TimesheetTreeTableModel(Timesheet timesheet) {
		setTimesheet(timesheet);
		// Registers onEvent with the event bus. Rows are built first, so an event arriving right
		// after construction finds them.
		AnnotationProcessor.process(this);
	}
	
	/**
	 * Sets the rows of the model to show the given timesheet data.
	 * 
	 * @param timesheet the timesheet data used to populate the model
	 */
	public void setTimesheet(Timesheet timesheet) {
		// Starts from an empty row list and row map; a null timesheet leaves the model empty.
		setOriginalRows(new ArrayList<TreeTableRow>());
		periodTreeTableRowMap.clear();
		if(timesheet != null) {
			for(Iterator clientIter = timesheet.clientIterator(); clientIter.hasNext(); ) {
				Client client = (Client) clientIter.next();
				for(Iterator projectIter = client.projectIterator(); projectIter.hasNext(); ) {
					Project project = (Project) projectIter.next();
					for(Iterator taskIter = project.taskIterator(); taskIter.hasNext(); ) {
						Task task = (Task) taskIter.next();
						for(Iterator periodIter = task.periodIterator(); periodIter.hasNext(); ) {
							Period period = (Period) periodIter.next();
							addPeriod(period);
						}
					}
				}
			}
		}
	}
	
	/**
	 * This method overrides the method in <code>DefaultTreeTableModel</code>
	 * to return the length of the <code>columnNames</code> array.
	 */
	@Override
	public int getColumnCount() {
		return columnNames.length;
	}
	
	/**
	 * This method overrides the method in <code>DefaultTreeTableModel</code>
	 * to return an element from the <code>columnNames</code> array.
	 */
	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}
	
	/**
	 * Creates any missing year, month and day rows and adds one period row under each day from the
	 * start day to the end day. It then refreshes and records those rows. Years, months and days
	 * come from the default time zone. A period ending before it starts adds no rows and records
	 * an empty list.
	 */
	public void addPeriod(Period period) {
		List<TreeTableRow> addedPeriodRows = new ArrayList<TreeTableRow>();
		
		Calendar periodStart = Calendar.getInstance();
		periodStart.setTimeInMillis(period.getStartTimeInMillis());
		Calendar periodEnd = Calendar.getInstance();
		periodEnd.setTimeInMillis(period.getEndTimeInMillis());
		
		int startYear = periodStart.get(Calendar.YEAR);
		int endYear = periodEnd.get(Calendar.YEAR);
		
		// iterate through the years
		for(int year = startYear; year <= endYear; ++year) {
			// find the node for this year
			TreeTableRow yearRow = getRowForObject(getOriginalRows(), year);
			// check if we found a node for this year
			if(yearRow == null) {
				// didn't find a node, so create a new one
				yearRow = new TreeTableRow(year);
				// find the insertion point for this node
				int insertionPoint = getInsertionPoint(getOriginalRows(), year);
				// add this thing at this insertion point
				if(insertionPoint == 0) {
					addRow(-1, yearRow, true);
				} else if(insertionPoint == getOriginalRows().size()) {
					addRow(yearRow);
				} else {
					addRow(insertionPoint, yearRow, true);
				}
			}
			
			// Truncated to the first of the month so the loop steps one month at a time. For
			// example, a period from 30 January to 2 March visits January, February and March.
			// Rebuilt for each year because the loop advances them in place, which is also why new
			// month rows store a clone.
			Calendar startMonth = new GregorianCalendar(periodStart.get(Calendar.YEAR), periodStart.get(Calendar.MONTH), 1);
			Calendar endMonth = new GregorianCalendar(periodEnd.get(Calendar.YEAR), periodEnd.get(Calendar.MONTH), 1);
			// iterate through the months
			for(Calendar month = startMonth; month.compareTo(endMonth) <= 0; month.add(Calendar.MONTH, 1)) {
				// check if this month falls under this year
				if(month.get(Calendar.YEAR) == year) {
					// find the node for this month
					TreeTableRow monthRow = (TreeTableRow) yearRow.findChild(month);
					// check if we found a node for this month
					if(monthRow == null) {
						// didn't find a node, so create a new one
						monthRow = new TreeTableRow(month.clone());
						// find the insertion point for this node
						int insertionPoint = getInsertionPoint((List) yearRow.getChildren(), month);
						// add this thing at this insertion point
						yearRow.addChild(insertionPoint, monthRow);
					}
					
					// Midnight of the start and end days, rebuilt for each month because the loop
					// mutates them. Only days in the current year and month get rows.
					Calendar startDay = new GregorianCalendar(periodStart.get(Calendar.YEAR), periodStart.get(Calendar.MONTH), periodStart.get(Calendar.DATE));
					Calendar endDay = new GregorianCalendar(periodEnd.get(Calendar.YEAR), periodEnd.get(Calendar.MONTH), periodEnd.get(Calendar.DATE));
					// iterate through the days
					for(Calendar day = startDay; day.compareTo(endDay) <= 0; day.add(Calendar.DATE, 1)) {
						// check if this day falls under this month
						if(day.get(Calendar.YEAR) == year && day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
							// find the node for this day
							TreeTableRow dayRow = (TreeTableRow) monthRow.findChild(day);
							// check if we found a node for this day
							if(dayRow == null) {
								// didn't find a node, so create a new one
								dayRow = new TreeTableRow(day.clone());
								// find the insertion point for this node
								int insertionPoint = getInsertionPoint((List) monthRow.getChildren(), day);
								// add this thing at this insertion point
								monthRow.addChild(insertionPoint, dayRow);
							}
							
							// create a new node for this period
							TreeTableRow periodRow = new TreeTableRow(period);
							// find the insertion point for this node
							int insertionPoint = getInsertionPoint((List) dayRow.getChildren(), period);
							// add this node under this day
							dayRow.addChild(insertionPoint, periodRow);
							// remember this node
							addedPeriodRows.add(periodRow);
						}
					}
				}
			}
		}
		
		// refresh the model to trigger UI updates
		refresh();
		// remember the rows added for the period
		periodTreeTableRowMap.put(period, addedPeriodRows);
	}
	
	/**
	 * Linear search by equality of user object; returns null when no row matches. Year rows hold
	 * the boxed year.
	 */
	private TreeTableRow getRowForObject(List<TreeTableRow> rows, Object userObject) {
		for(TreeTableRow row : rows) {
			if(ObjectUtils.equals(row.getUserObject(), userObject)) {
				return row;
			}
		}
		return null;
	}
	
	/**
	 * Gets the insertion point for an object in a list of children using a linear search.
	 * 
	 * @param rows the <code>List</code> of <code>GenericExpandableRow</code>s
	 * @param userObject the user object
	 * @return the insertion point
	 */
	private int getInsertionPoint(List<TreeTableRow> rows, Object userObject) {
		// Counts rows whose user object is not greater than the new one. An equal key therefore
		// goes after existing ones, and ascending order is kept. For children 2019 and 2021,
		// inserting 2020 gives 1.
		int insertionPoint = 0;
		for(TreeTableRow row : rows) {
			if(ObjectUtils.compareTo(userObject, row.getUserObject()) < 0) {
				break;
			} else {
				++insertionPoint;
			}
		}
		return insertionPoint;
	}
	
	/**
	 * The period must have been added, since an unknown period gives a null list here. After each
	 * period row is removed, ancestors left empty are removed upward, so a childless day, month or
	 * year disappears.
	 */
	public void removePeriod(Period period) {
		List<TreeTableRow> periodRows = periodTreeTableRowMap.get(period);
		for(Iterator iter = periodRows.iterator(); iter.hasNext(); ) {
			// get the period row, and its parent
			Expandable childRow = (TreeTableRow) iter.next();
			Expandable parentRow = childRow.getParent();
			// remove the network of rows from the bottom up
			parentRow.removeChild(childRow);
			// Stops at the first ancestor that still has children or that has no parent.
			while(parentRow.getChildrenCount() == 0) {
				childRow = parentRow;
				parentRow = childRow.getParent();
				if(parentRow != null) {
					parentRow.removeChild(childRow);
				} else {
					break;
				}
			}
		}
		// refresh the model to trigger UI updates
		refresh();
		// remove the mapping between the period and it's row
		periodTreeTableRowMap.remove(period);
	}
	
	/**
	 * Null for a period never added or already removed.
	 */
	public List<TreeTableRow> getTreeTableRows(Period period) {
		return periodTreeTableRowMap.get(period);
	}
	
	/**
	 * A pattern without 'E' gets the weekday appended, e.g. "yyyy-MM-dd" becomes "yyyy-MM-dd,
	 * EEEE". This changes the shared formatter, hence all models.
	 */
	public void setDayFormatPattern(String newPattern) {
		String pattern = newPattern;
		if(pattern.indexOf('E') == -1) {
			pattern = pattern + ", EEEE"; //$NON-NLS-1$
		}
		dayFormatter.applyPattern(pattern);
	}
	
	/**
	 * Represents a row in the <code>TimesheetTreeTable</code>.
	 */
	public class TreeTableRow extends GenericExpandableRow {
		public TreeTableRow(Object userObject) {
			super(userObject);
		}
		
		/**
		 * Only period rows fill start, end and description; work time and cost are summed for
		 * year, month and day rows. Period values are read against the parent row's Calendar, so a
		 * period row must sit under a day row.
		 */
		@Override
		public Object getValueAt(int column) {
			switch(column) {
				case NODE_COL:
					switch(getLevel()) {
						case YEAR_LEVEL:
							return getUserObject();
						case MONTH_LEVEL:
							return monthFormatter.format(((Calendar) getUserObject()).getTime());
						case DAY_LEVEL:
							return dayFormatter.format(((Calendar) getUserObject()).getTime());
						case PERIOD_LEVEL:
							return getUserObject();
						default:
							return null;
					}
				case START_COL:
					switch(getLevel()) {
						case PERIOD_LEVEL:
							// get the userobject for this node, which is a Period
							Period period = (Period) getUserObject();
							// get the userobject for the parent node, which is a Calendar representing the day
							Calendar dayCal = (Calendar) ((TreeTableRow) getParent()).getUserObject();
							// if the start time for the period is before the day start, show the day start
							if(period.getStartTimeInMillis() < dayCal.getTimeInMillis()) {
								// A period begun on an earlier day shows this day's midnight.
								return dayCal.getTimeInMillis();
							} else {
								return period.getStartTimeInMillis();
							}
						default:
							return null;
					}
				case END_COL:
					switch(getLevel()) {
						case PERIOD_LEVEL:
							// get the userobject for this node, which is a Period
							Period period = (Period) getUserObject();
							// get the userobject for the parent node, which is a Calendar representing the day start
							Calendar dayStartCal = (Calendar) ((TreeTableRow) getParent()).getUserObject();
							// make a copy of it, and add a day and subtract a second from the copy to represent the day end
							Calendar dayEndCal = (Calendar) dayStartCal.clone();
							// Calendar arithmetic gives next midnight minus one second, e.g.
							// 00:00:00 on 5 March gives 23:59:59 on 5 March.
							dayEndCal.add(Calendar.DATE, 1);
							dayEndCal.add(Calendar.SECOND, -1);
							// if the end time for the period is after the day end, show the day end
							if(period.getEndTimeInMillis() > dayEndCal.getTimeInMillis()) {
								return dayEndCal.getTimeInMillis();
							} else {
								return period.getEndTimeInMillis();
							}
						default:
							return null;
					}
				case WORK_TIME_COL:
					switch(getLevel()) {
						// sum up the work time of all the children if this is a YEAR_LEVEL node
						case YEAR_LEVEL:
							return getWorkTime(this);
						// sum up the work time of all the children if this is a MONTH_LEVEL node
						case MONTH_LEVEL:
							return getWorkTime(this);
						// sum up the work time of all the children if this is a DAY_LEVEL node
						case DAY_LEVEL:
							return getWorkTime(this);
						// get the period length if this is a PERIOD_LEVEL node
						case PERIOD_LEVEL:
							// get the Calendar representing the day start from the parent node
							Calendar day = (Calendar) ((TreeTableRow) getParent()).getUserObject();
							// get the Period for this node
							Period period = (Period) getUserObject();
							return getWorkTime(day, period);
						default:
							return null;
					}
				case COST_COL:
					// sum up the cost of all the children if this is a YEAR_LEVEL node
					switch(getLevel()) {
						case YEAR_LEVEL:
							return getCost(this);
						case MONTH_LEVEL:
							return getCost(this);
						case DAY_LEVEL:
							return getCost(this);
						case PERIOD_LEVEL:
							// get the Calendar representing the day start from the parent node
							Calendar day = (Calendar) ((TreeTableRow) getParent()).getUserObject();
							// get the Period for this node
							Period period = (Period) getUserObject();
							return getCost(day, period);
						default:
							return null;
					}
				case DESCRIPTION_COL:
					switch(getLevel()) {
						case PERIOD_LEVEL:
							// get the userobject for this node, which is a Period
							Period period = (Period) getUserObject();
							return period.getDescription();
						default:
							return null;
					}
			}
			return null;
		}
		
		/**
		 * Recursive sum down to the period rows; a row with no children gives 0.
		 */
		private long getWorkTime(TreeTableRow row) {
			long workTime = 0;
			switch(row.getLevel()) {
				case YEAR_LEVEL: {
					// iterate through the children (months)
					List<TreeTableRow> monthRows = (List<TreeTableRow>) row.getChildren();
					for(TreeTableRow monthRow : monthRows) {
						// add the time of this child to the total worktime
						workTime += getWorkTime(monthRow);
					}
					} break;
				case MONTH_LEVEL: {
					// iterate through the children (days)
					List<TreeTableRow> dayRows = (List<TreeTableRow>) row.getChildren();
					for(TreeTableRow dayRow : dayRows) {
						// add the time of this child to the total worktime
						workTime += getWorkTime(dayRow);
					}
					} break;
				case DAY_LEVEL: {
					Calendar day = (Calendar) row.getUserObject();
					// iterate through the children (periods)
					List<TreeTableRow> periodRows = (List<TreeTableRow>) row.getChildren();
					for(TreeTableRow periodRow : periodRows) {
						// get the time of this child for the given day and add it to the total
						workTime += getWorkTime(day, (Period) periodRow.getUserObject());
					}
					} break;
				case PERIOD_LEVEL:
					TreeTableRow dayRow = (TreeTableRow) row.getParent();
					Calendar day = (Calendar) dayRow.getUserObject();
					Period period = (Period) row.getUserObject();
					workTime = getWorkTime(day, period);
					break;
			}
			return workTime;
		}
		
		/**
		 * Milliseconds of the period that fall inside the day. The day end is the next calendar
		 * day's start minus 1 ms, so a 23 or 25 hour day keeps its own length. For a period from
		 * 23:00 to 01:30, the row under the second day gets 00:00 to 01:30, i.e. 5,400,000 ms.
		 */
		private long getWorkTime(Calendar day, Period period) {
			// get the millisecond time for the start of the day
			long dayStart = day.getTimeInMillis();
			// get the millisecond time for the end of the day
			Calendar nextDay = (Calendar) day.clone();
			nextDay.add(Calendar.DATE, 1);
			long dayEnd = nextDay.getTimeInMillis() - 1;
			// get the millisecond time for the start of the period
			long periodStart = period.getStartTimeInMillis();
			// check if it's before dayStart, and so reset it to dayStart
			if(periodStart < dayStart) {
				periodStart = dayStart;
			}
			// get the millisecond time for the end of the period
			long periodEnd = period.getEndTimeInMillis();
			// check if it's after dayEnd and so reset it to dayEnd
			if(periodEnd > dayEnd) {
				periodEnd = dayEnd;
			}
			// set the time to the time difference between the start and end for this period within day
			return periodEnd - periodStart;
		}
		
		/**
		 * Recursive sum of per-day costs; a row with no children gives 0.
		 */
		private double getCost(TreeTableRow row) {
			double cost = 0;
			switch(row.getLevel()) {
				case YEAR_LEVEL: {
					// iterate through the children (months)
					List<TreeTableRow> monthRows = (List<TreeTableRow>) row.getChildren();
					for(TreeTableRow monthRow : monthRows) {
						// add the cost of this child to the total cost
						cost += getCost(monthRow);
					}
					} break;
				case MONTH_LEVEL: {
					// iterate through the children (days)
					List<TreeTableRow> dayRows = (List<TreeTableRow>) row.getChildren();
					for(TreeTableRow dayRow : dayRows) {
						// add the cost of this child to the total cost
						cost += getCost(dayRow);
					}
					} break;
				case DAY_LEVEL: {
					Calendar day = (Calendar) row.getUserObject();
					// iterate through the children (periods)
					List<TreeTableRow> periodRows = (List<TreeTableRow>) row.getChildren();
					for(TreeTableRow periodRow : periodRows) {
						// get the cost of this child for the given day and add it to the total
						cost += getCost(day, (Period) periodRow.getUserObject());
					}
					} break;
				case PERIOD_LEVEL:
					TreeTableRow dayRow = (TreeTableRow) row.getParent();
					Calendar day = (Calendar) dayRow.getUserObject();
					Period period = (Period) row.getUserObject();
					cost = getCost(day, period);
					break;
			}
			return cost;
		}
		
		/**
		 * Non-billable periods cost 0. Minutes are rounded up to whole billing increments per day
		 * row, so a period spanning two days is rounded once per day. With 37 minutes, a 15-minute
		 * increment and rate 60: ceil(2.47) = 3 increments, 45 minutes, cost 45.0. A zero
		 * increment yields NaN rather than an exception, as this is double arithmetic.
		 */
		private double getCost(Calendar day, Period period) {
			double cost = 0;
			long workTime = getWorkTime(day, period);
			if(period.isBillable()) {
				double mins = workTime / (1000.0 * 60);
				int billingIncrement = period.getBillingIncrement();
				double numBillingIncrements = Math.ceil(mins / billingIncrement);
				mins = numBillingIncrements * billingIncrement;
				cost = (period.getHourlyRate() * mins) / 60;
			}
			return cost;
		}
	}
	
	/**
	 * Marks each row of the changed period, and every ancestor below the root, as updated so the
	 * summed day, month and year totals repaint. The period must be in the map, or the list is
	 * null.
	 */
	@EventSubscriber(eventClass = PeriodEvent.class)
	public void onEvent(PeriodEvent event) {
		Period period = event.getPeriod();
		List<TreeTableRow> rows = getTreeTableRows(period);
		for(Iterator iterator = rows.iterator(); iterator.hasNext(); ) {
			ExpandableRow row = (ExpandableRow) iterator.next();
			while(row != getRoot()) {
				row.rowUpdated();
				row = (ExpandableRow) row.getParent();
			}
		}
	}
}

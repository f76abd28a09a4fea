package stopwatch.domain;

import java.util.Date;

/**
 * A timed period of a task, from start to end in milliseconds. A billing setting left null means
 * "as the task". Ordered by start time; equals and hashCode are identity, since periods are map
 * keys while their times change.
 */
public class Period implements Comparable<Period> {
	private Task task;
	private long startTime;
	private long endTime;
	private String description;
	private Boolean billable;
	private Double hourlyRate;
	private Integer billingIncrement;

	public Period() {
	}

	public Period(long startMillis, long endMillis) {
		this.startTime = startMillis;
		this.endTime = endMillis;
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public Date getStartTime() {
		return new Date(startTime);
	}

	public Date getEndTime() {
		return new Date(endTime);
	}

	public long getStartTimeInMillis() {
		return startTime;
	}

	public void setStartTimeInMillis(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTimeInMillis() {
		return endTime;
	}

	public void setEndTimeInMillis(long endTime) {
		this.endTime = endTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The period's own setting, null when it follows the task.
	 */
	public Boolean getBillable() {
		return billable;
	}

	public void setBillable(Boolean billable) {
		this.billable = billable;
	}

	public void setHourlyRate(Double hourlyRate) {
		this.hourlyRate = hourlyRate;
	}

	public void setBillingIncrement(Integer billingIncrement) {
		this.billingIncrement = billingIncrement;
	}

	/**
	 * The setting in force: the period's own, else the task's, else not billable.
	 */
	public boolean isBillable() {
		if(billable != null) {
			return billable.booleanValue();
		}
		if(task != null) {
			return task.isBillable();
		}
		return false;
	}

	/**
	 * The rate in force: the period's own, else the task's, else 0.
	 */
	public double getHourlyRate() {
		if(hourlyRate != null) {
			return hourlyRate.doubleValue();
		}
		if(task != null) {
			return task.getHourlyRate();
		}
		return 0.0;
	}

	/**
	 * The increment in force, in minutes: the period's own, else the task's, else 1.
	 */
	public int getBillingIncrement() {
		if(billingIncrement != null) {
			return billingIncrement.intValue();
		}
		if(task != null) {
			return task.getBillingIncrement();
		}
		return 1;
	}

	/**
	 * End minus start, in milliseconds.
	 */
	public long getWorkTime() {
		return endTime - startTime;
	}

	/**
	 * 0 when not billable. Otherwise the minutes are rounded up to whole billing increments and
	 * charged at the hourly rate: 37 minutes with a 15-minute increment and rate 60 bill 45
	 * minutes, cost 45.0.
	 */
	public double getCost() {
		double cost = 0;
		if(isBillable()) {
			double mins = getWorkTime() / (1000.0 * 60);
			int billingIncrement = getBillingIncrement();
			double numBillingIncrements = Math.ceil(mins / billingIncrement);
			mins = numBillingIncrements * billingIncrement;
			cost = (getHourlyRate() * mins) / 60;
		}
		return cost;
	}

	public int compareTo(Period period) {
		return Long.compare(startTime, period.startTime);
	}

	/**
	 * "client / project / task" by name, as far as the parents exist.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		if(task != null) {
			Project project = task.getProject();
			if(project != null) {
				Client client = project.getClient();
				if(client != null) {
					sb.append(client.getName()).append(" / "); //$NON-NLS-1$
				}
				sb.append(project.getName()).append(" / "); //$NON-NLS-1$
			}
			sb.append(task.getName());
		}
		return sb.toString();
	}
}

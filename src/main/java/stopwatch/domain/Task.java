package stopwatch.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A task of a project, holding the timed periods. A billing setting left null means "as the
 * project".
 */
public class Task {
	private Project project;
	private String name;
	private String description;
	private Boolean billable;
	private Double hourlyRate;
	private Integer billingIncrement;
	private List<Period> periods = new ArrayList<Period>();

	public Task() {
	}

	public Project getProject() {
		return project;
	}

	public void setProject(Project project) {
		this.project = project;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Iterator periodIterator() {
		return periods.iterator();
	}

	public int getPeriodCount() {
		return periods.size();
	}

	public Period getPeriod(int i) {
		return periods.get(i);
	}

	public void addPeriod(Period period) {
		periods.add(period);
		period.setTask(this);
	}

	public void removePeriod(Period period) {
		periods.remove(period);
		period.setTask(null);
	}

	/**
	 * The task's own setting, null when it follows the project.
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
	 * The setting in force: the task's own, else the project's, else not billable.
	 */
	public boolean isBillable() {
		if(billable != null) {
			return billable.booleanValue();
		}
		if(project != null) {
			return project.isBillable();
		}
		return false;
	}

	/**
	 * The rate in force: the task's own, else the project's, else 0.
	 */
	public double getHourlyRate() {
		if(hourlyRate != null) {
			return hourlyRate.doubleValue();
		}
		if(project != null) {
			return project.getHourlyRate();
		}
		return 0.0;
	}

	/**
	 * The increment in force, in minutes: the task's own, else the project's, else 1.
	 */
	public int getBillingIncrement() {
		if(billingIncrement != null) {
			return billingIncrement.intValue();
		}
		if(project != null) {
			return project.getBillingIncrement();
		}
		return 1;
	}

	public long getWorkTime() {
		long workTime = 0;
		for(Period period : periods) {
			workTime += period.getWorkTime();
		}
		return workTime;
	}

	public double getCost() {
		double cost = 0;
		for(Period period : periods) {
			cost += period.getCost();
		}
		return cost;
	}

	@Override
	public String toString() {
		return name;
	}
}

package stopwatch.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A client and its projects. Its billing settings are the ones projects, tasks and periods fall
 * back to when they have none of their own.
 */
public class Client {
	private String name;
	private boolean billable = false;
	private double hourlyRate = 0.0;
	/**
	 * In minutes.
	 */
	private int billingIncrement = 1;
	private List<Project> projects = new ArrayList<Project>();

	public Client() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isBillable() {
		return billable;
	}

	public void setBillable(boolean billable) {
		this.billable = billable;
	}

	public double getHourlyRate() {
		return hourlyRate;
	}

	public void setHourlyRate(double hourlyRate) {
		this.hourlyRate = hourlyRate;
	}

	public int getBillingIncrement() {
		return billingIncrement;
	}

	public void setBillingIncrement(int billingIncrement) {
		this.billingIncrement = billingIncrement;
	}

	public Iterator projectIterator() {
		return projects.iterator();
	}

	public int getProjectCount() {
		return projects.size();
	}

	public Project getProject(int i) {
		return projects.get(i);
	}

	public void addProject(Project project) {
		projects.add(project);
		project.setClient(this);
	}

	public void removeProject(Project project) {
		projects.remove(project);
		project.setClient(null);
	}

	/**
	 * Total work time of all periods of all projects, in milliseconds.
	 */
	public long getWorkTime() {
		long workTime = 0;
		for(Project project : projects) {
			workTime += project.getWorkTime();
		}
		return workTime;
	}

	/**
	 * Total cost of all periods of all projects.
	 */
	public double getCost() {
		double cost = 0;
		for(Project project : projects) {
			cost += project.getCost();
		}
		return cost;
	}

	@Override
	public String toString() {
		return name;
	}
}

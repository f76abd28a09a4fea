package stopwatch.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A project of a client, holding tasks. A billing setting left null means "as the client".
 */
public class Project {
	private Client client;
	private String name;
	private String description;
	private Boolean billable;
	private Double hourlyRate;
	private Integer billingIncrement;
	private List<Task> tasks = new ArrayList<Task>();

	public Project() {
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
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

	public Iterator taskIterator() {
		return tasks.iterator();
	}

	public int getTaskCount() {
		return tasks.size();
	}

	public Task getTask(int i) {
		return tasks.get(i);
	}

	public void addTask(Task task) {
		tasks.add(task);
		task.setProject(this);
	}

	public void removeTask(Task task) {
		tasks.remove(task);
		task.setProject(null);
	}

	/**
	 * The project's own setting, null when it follows the client.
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
	 * The setting in force: the project's own, else the client's, else not billable.
	 */
	public boolean isBillable() {
		if(billable != null) {
			return billable.booleanValue();
		}
		if(client != null) {
			return client.isBillable();
		}
		return false;
	}

	/**
	 * The rate in force: the project's own, else the client's, else 0.
	 */
	public double getHourlyRate() {
		if(hourlyRate != null) {
			return hourlyRate.doubleValue();
		}
		if(client != null) {
			return client.getHourlyRate();
		}
		return 0.0;
	}

	/**
	 * The increment in force, in minutes: the project's own, else the client's, else 1.
	 */
	public int getBillingIncrement() {
		if(billingIncrement != null) {
			return billingIncrement.intValue();
		}
		if(client != null) {
			return client.getBillingIncrement();
		}
		return 1;
	}

	public long getWorkTime() {
		long workTime = 0;
		for(Task task : tasks) {
			workTime += task.getWorkTime();
		}
		return workTime;
	}

	public double getCost() {
		double cost = 0;
		for(Task task : tasks) {
			cost += task.getCost();
		}
		return cost;
	}

	@Override
	public String toString() {
		return name;
	}
}

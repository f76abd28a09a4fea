package stopwatch.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Root of the data file: the clients in the order they were added. The dirty and backup flags are
 * transient, so they are not written to the file and read false after a load.
 */
public class Timesheet {
	private List<Client> clients = new ArrayList<Client>();
	private transient boolean dirty;
	private transient boolean backUpCreated;

	public Timesheet() {
	}

	public Client getClient(int i) {
		return clients.get(i);
	}

	public int getClientCount() {
		return clients.size();
	}

	public int indexOf(Client client) {
		return clients.indexOf(client);
	}

	public Iterator clientIterator() {
		return clients.iterator();
	}

	public void addClient(Client client) {
		clients.add(client);
	}

	public void removeClient(Client client) {
		clients.remove(client);
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * True once SaveTimesheetTask has copied the data file to its backup in this run.
	 */
	public boolean isBackUpCreated() {
		return backUpCreated;
	}

	public void setBackUpCreated(boolean backUpCreated) {
		this.backUpCreated = backUpCreated;
	}
}

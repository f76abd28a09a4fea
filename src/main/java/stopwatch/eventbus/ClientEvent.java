package stopwatch.eventbus;

import stopwatch.domain.Client;

/**
 * Published on the EventBus when a client has changed.
 */
public class ClientEvent {
	private Client client;

	public ClientEvent(Client client) {
		this.client = client;
	}

	public Client getClient() {
		return client;
	}
}

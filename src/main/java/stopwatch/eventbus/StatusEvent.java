package stopwatch.eventbus;

/**
 * Published on the EventBus with a status text; an empty text clears the status.
 */
public class StatusEvent {
	private String status;

	public StatusEvent(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}

package stopwatch.eventbus;

import stopwatch.domain.Task;

/**
 * Published on the EventBus when a task has changed.
 */
public class TaskEvent {
	private Task task;

	public TaskEvent(Task task) {
		this.task = task;
	}

	public Task getTask() {
		return task;
	}
}

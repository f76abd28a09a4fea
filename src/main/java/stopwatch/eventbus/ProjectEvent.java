package stopwatch.eventbus;

import stopwatch.domain.Project;

/**
 * Published on the EventBus when a project has changed.
 */
public class ProjectEvent {
	private Project project;

	public ProjectEvent(Project project) {
		this.project = project;
	}

	public Project getProject() {
		return project;
	}
}

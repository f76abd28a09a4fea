package stopwatch.util;

/**
 * A piece of work handed to Worker.post, which runs it off the event dispatch thread.
 */
public abstract class Task {
	public abstract Object run() throws Exception;
}

package stopwatch.util;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;

import javax.swing.SwingUtilities;

/**
 * Runs a Task and hands back its result. On the event dispatch thread the task runs on a new
 * thread while a secondary loop keeps Swing dispatching events, so the UI repaints while the
 * caller waits.
 */
public class Worker {

	/**
	 * Runs the task and returns its result, or throws the exception it threw.
	 */
	public static Object post(final Task task) throws Exception {
		if(!SwingUtilities.isEventDispatchThread()) {
			return task.run();
		}
		final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
		final Object[] result = new Object[1];
		final Throwable[] failure = new Throwable[1];
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					result[0] = task.run();
				} catch(Throwable t) {
					failure[0] = t;
				} finally {
					// If this comes before enter(), enter() returns at once.
					loop.exit();
				}
			}
		}, "Worker"); //$NON-NLS-1$
		thread.start();
		loop.enter();
		if(failure[0] instanceof Exception) {
			throw (Exception) failure[0];
		} else if(failure[0] != null) {
			throw new Exception(failure[0]);
		}
		return result[0];
	}
}

/*
 * Writes a timesheet to the given file as XML through the shared XStream setup; unlike saving, it
 * makes no backup copy and does not touch the timesheet's dirty flag.
 */
package stopwatch.tasks;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileOutputStream;

import stopwatch.domain.Timesheet;
import stopwatch.util.Task;
import stopwatch.util.XStreamUtils;

public class ExportTimesheetTask extends Task {
	private Timesheet timesheet;
	private File file;

	public ExportTimesheetTask(Timesheet timesheet, File file) {
		this.timesheet = timesheet;
		this.file = file;
	}

	public Object run() throws Exception {
		try (FileOutputStream fos = new FileOutputStream(file)) {
			XStream xstream = XStreamUtils.createXStreamInstance();
			xstream.toXML(timesheet, fos);
		}
		// The task has no result to hand back.
		return null;
	}

}

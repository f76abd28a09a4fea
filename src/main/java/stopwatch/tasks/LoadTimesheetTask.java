/*
 * Reads a timesheet from an XML file through the shared XStream setup and returns it as the task
 * result.
 */
package stopwatch.tasks;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;

import stopwatch.domain.Timesheet;
import stopwatch.util.Task;
import stopwatch.util.XStreamUtils;

public class LoadTimesheetTask extends Task {
	private File file;
	public LoadTimesheetTask(File file) {
		this.file = file;
	}

	public Object run() throws Exception {
		try (FileInputStream fis = new FileInputStream(file)) {
			XStream xstream = XStreamUtils.createXStreamInstance();
			// The cast throws ClassCastException if the file's root object is not a Timesheet.
			return (Timesheet)xstream.fromXML(fis);
		}
	}
}

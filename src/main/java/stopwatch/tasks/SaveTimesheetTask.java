/*
 * Saves a timesheet to its file as XML, first copying the existing file to the same path with a
 * trailing tilde when the backup preference is on.
 */
package stopwatch.tasks;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileOutputStream;
import java.util.prefs.Preferences;

import stopwatch.Prefs;
import stopwatch.domain.Timesheet;
import stopwatch.util.FileUtils;
import stopwatch.util.Task;
import stopwatch.util.XStreamUtils;

public class SaveTimesheetTask extends Task {
	private Preferences preferences = Preferences.userRoot().node("/stopwatch");
	private Timesheet timesheet;
	private File file;

	public SaveTimesheetTask(Timesheet timesheet, File file) {
		this.timesheet = timesheet;
		this.file = file;
	}

	public Object run() throws Exception {
		boolean createBackup = preferences.getBoolean(Prefs.createBackupKey, Prefs.createBackupDefault);
		// The backUpCreated flag limits the copy to the first save of this timesheet object that
		// finds an existing file, so later saves keep the older contents in the tilde file.
		if(createBackup && !timesheet.isBackUpCreated() && file.exists()) {
			FileUtils.copyFile(file.getAbsolutePath(), file.getAbsolutePath() + "~");
			timesheet.setBackUpCreated(true);
		}
		try (FileOutputStream fos = new FileOutputStream(file)) {
			XStream xstream = XStreamUtils.createXStreamInstance();
			xstream.toXML(timesheet, fos);
		}
		// Cleared only after the write completes; if opening or writing the file throws, the
		// timesheet stays marked as changed.
		timesheet.setDirty(false);
		return null;
	}

}

/*
 * Shows directories, so the user can still browse, and files whose name ends with the given
 * extension, ignoring case; the description is the filter's label in the chooser.
 */
package stopwatch.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter accepting folders and files with one extension, e.g. ".xml".
 */
public class SimpleFilter extends FileFilter {

	private short type;
	private String extension;
	private String description;

	public SimpleFilter(short type, String extension, String description) {
		this.type = type;
		this.extension = extension;
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		// Both sides are lower-cased, so "NOTES.XML" matches ".xml"; the match is a plain suffix,
		// so include the dot if it matters.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(extension.toLowerCase());
	}

	@Override
	public String getDescription() {
		return description;
	}
}

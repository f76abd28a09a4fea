package stopwatch.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.ArrayList;

import stopwatch.domain.Client;
import stopwatch.domain.Period;
import stopwatch.domain.Project;
import stopwatch.domain.Task;
import stopwatch.domain.Timesheet;

public class XStreamUtils {

	/**
	 * An XStream for the data file. The domain classes get short element names, and only they and
	 * the JDK types they hold (lists, strings, primitives and their boxes) may be read. Parents
	 * are written as references, so they are set again on load.
	 */
	public static XStream createXStreamInstance() {
		XStream xstream = new XStream();
		xstream.alias("timesheet", Timesheet.class); //$NON-NLS-1$
		xstream.alias("client", Client.class); //$NON-NLS-1$
		xstream.alias("project", Project.class); //$NON-NLS-1$
		xstream.alias("task", Task.class); //$NON-NLS-1$
		xstream.alias("period", Period.class); //$NON-NLS-1$
		// NONE clears the default permissions, then only these are allowed
		xstream.addPermission(NoTypePermission.NONE);
		xstream.addPermission(NullPermission.NULL);
		xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xstream.allowTypes(new Class[] { Timesheet.class, Client.class, Project.class, Task.class, Period.class,
				ArrayList.class, String.class });
		return xstream;
	}
}

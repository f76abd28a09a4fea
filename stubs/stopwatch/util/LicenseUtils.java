/*
 * Stand-in for the product's licence verification, whose file format and key are not in these
 * sources. It refuses every file, so what depends on a valid licence (saving, auto-save, export,
 * the save question on exit) stays disabled.
 */
package stopwatch.util;

import java.io.File;

public class LicenseUtils {

    /**
     * Always false: no file, key, setting or date makes a licence valid here.
     */
    public static boolean isValidLicense(File file) {
        return false;
    }
}

/*
 * Decides whether a file dialog lists a file: directories and the "*.*" filter pass everything,
 * otherwise the lowercased extension with its dot must equal the filter.
 */
package de.almedex.forstas.app;

import java.io.File;

public class FileUtils {

    /**
     * Filter that accepts every file.
     */
    public static final String FILTER_ALLOW_ALL = "*.*";

    /**
     * Accept only certain files for a dialog.
     */
    public static boolean accept(File file, String filter) {
        if (filter.compareTo(FILTER_ALLOW_ALL) == 0 || file.isDirectory()) return true;

        int iDot = file.getName().lastIndexOf('.');
        if (iDot == -1) return false;

        // E.g. "Liste.CSV" yields ".csv".
        String fileType = file.getName().substring(iDot).toLowerCase();
        if(fileType.compareTo(filter) == 0) return true;
            
        return false;
    }
}

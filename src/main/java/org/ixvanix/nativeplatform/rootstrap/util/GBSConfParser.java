/*
 * Reads a GBS conf file into sections kept in file order, each holding its keys in file order, and
 * wraps that map in a GBSConfFile, which resolves profiles and their repos from it.
 */
package org.ixvanix.nativeplatform.rootstrap.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses GBS's INI conf file: [section] lines, key = value lines, and # or ; comment lines.
 */
public final class GBSConfParser {

private static final Logger logger = LoggerFactory.getLogger(GBSConfParser.class);

private GBSConfParser() {
}

/**
 * @return the parsed file, or null when it can't be read
 */
public static GBSConfFile parse(File file, IProgressMonitor monitor) {
    monitor.subTask(file.getPath());
    Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();
    Map<String, String> section = null;
    try {
        for (String line : Files.readAllLines(file.toPath())) {
            line = line.trim();
            int equals = line.indexOf('=');
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) { //$NON-NLS-1$ //$NON-NLS-2$
                continue;
            } else if (line.startsWith("[") && line.endsWith("]")) { //$NON-NLS-1$ //$NON-NLS-2$
                // A repeated header reopens its earlier section, and a repeated key overwrites the
                // earlier value.
                section = sections.computeIfAbsent(line.substring(1, line.length() - 1).trim(),
                        name -> new LinkedHashMap<String, String>());
            } else if (section != null && equals > 0) {
                section.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
            }
        }
    } catch (IOException e) {
        // Only a read failure gives null; a readable file with no sections still gives an empty
        // GBSConfFile.
        logger.error("Failed to read " + file + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
        return null;
    }
    return new GBSConfFile(sections);
}

}

package org.ixvanix.nativeplatform.rootstrap.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists the snapshots on a download server's index page.
 */
public final class SnapshotListParser {

private static final Logger logger = LoggerFactory.getLogger(SnapshotListParser.class);

/**
 * A relative link to a sub-folder: not the parent, not a query and not an absolute link.
 */
private static final Pattern FOLDER_LINK = Pattern.compile(
        "href\\s*=\\s*[\"']([^\"'/?:.][^\"'/?:]*)/[\"']", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$

private SnapshotListParser() {
}

/**
 * Reads the index page at the URL over HTTP; the JVM's proxy settings apply.
 *
 * @return the names of its sub-folder links in page order; empty when the page can't be read
 */
public static String[] parse(String url) {
    List<String> snapshots = new ArrayList<String>();
    try (InputStream in = new URL(url).openStream()) {
        Matcher matcher = FOLDER_LINK.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        while (matcher.find()) {
            snapshots.add(matcher.group(1));
        }
    } catch (IOException e) {
        logger.warn("Failed to read the snapshot list at " + url + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
    }
    return snapshots.toArray(new String[0]);
}

}

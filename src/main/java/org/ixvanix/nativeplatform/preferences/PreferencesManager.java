package org.ixvanix.nativeplatform.preferences;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Keeps the plug-in's settings with {@link java.util.prefs}, so they work in and out of the IDE.
 */
public final class PreferencesManager {

private static final String SNAPSHOT_HISTORY = "snapshotHistory"; //$NON-NLS-1$

private static final String SNAPSHOT_LATEST = "snapshotLatest"; //$NON-NLS-1$

private static final Preferences preferences = Preferences.userNodeForPackage(PreferencesManager.class);

private PreferencesManager() {
}

/**
 * @return the searched base URLs, oldest first, each followed by "|"; "" when none is stored
 */
public static String getSnapshotHistory() {
    return preferences.get(SNAPSHOT_HISTORY, ""); //$NON-NLS-1$
}

public static void setSnapshotHistory(String history) {
    put(SNAPSHOT_HISTORY, history);
}

/**
 * @return the base URL searched last; "" when none is stored
 */
public static String getSnapshotLatest() {
    return preferences.get(SNAPSHOT_LATEST, ""); //$NON-NLS-1$
}

public static void setSnapshotLatest(String url) {
    put(SNAPSHOT_LATEST, url);
}

private static void put(String key, String value) {
    preferences.put(key, value);
    try {
        preferences.flush();
    } catch (BackingStoreException e) {
        e.printStackTrace();
    }
}

}

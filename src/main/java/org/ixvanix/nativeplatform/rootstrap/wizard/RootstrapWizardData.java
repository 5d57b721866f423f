package org.ixvanix.nativeplatform.rootstrap.wizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State that the wizard's pages write: the profiles of the loaded GBS conf file, its default
 * profile, and the snapshots, i.e. the repository URLs the wizard hands on.
 */
public final class RootstrapWizardData {

private static String defaultProfile;

private static Map<String, List<String>> profileMap = new HashMap<String, List<String>>();

private static final List<String> snapshots = new ArrayList<String>();

private RootstrapWizardData() {
}

public static String getDefaultProfile() {
    return defaultProfile;
}

public static void setDefaultProfile(String profile) {
    defaultProfile = profile;
}

/**
 * @return the remote repository URLs of each profile, by profile name
 */
public static Map<String, List<String>> getProfileMap() {
    return profileMap;
}

public static void setProfileMap(Map<String, List<String>> map) {
    profileMap = map;
}

public static List<String> getSnapshots() {
    return snapshots;
}

public static void clearSnapshots() {
    snapshots.clear();
}

public static void addSnapshot(String snapshot) {
    snapshots.add(snapshot);
}

}

package org.ixvanix.nativeplatform.rootstrap.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A parsed GBS conf file: its [general] section and its [profile.*] sections, whose repos name
 * [repo.*] sections.
 */
public class GBSConfFile {

private static final String PROFILE_PREFIX = "profile."; //$NON-NLS-1$

/**
 * Every section of the file by name, in file order, each with its keys and values.
 */
private final Map<String, Map<String, String>> sections;

public final GeneralSection generalSection = new GeneralSection();

/**
 * The [profile.*] sections in file order.
 */
public final List<ProfileSection> profileSections = new ArrayList<ProfileSection>();

GBSConfFile(Map<String, Map<String, String>> sections) {
    this.sections = sections;
    for (String name : sections.keySet()) {
        if (name.startsWith(PROFILE_PREFIX)) {
            profileSections.add(new ProfileSection(name));
        }
    }
}

private String getValue(String section, String key) {
    return sections.getOrDefault(section, Map.of()).get(key);
}

public class GeneralSection {

    /**
     * @return the profile section that [general]'s profile names, or null when it names none
     *         that exists
     */
    public ProfileSection getProfileSection() {
        String profile = getValue("general", "profile"); //$NON-NLS-1$ //$NON-NLS-2$
        for (ProfileSection section : profileSections) {
            if (section.getName().equals(profile)) {
                return section;
            }
        }
        return null;
    }
}

public class ProfileSection {

    private final String name;

    ProfileSection(String name) {
        this.name = name;
    }

    /**
     * @return the section's name as [general]'s profile writes it, e.g. profile.NAME
     */
    public String getName() {
        return name;
    }

    /**
     * @return the repository sections that repos names, in that order
     */
    public List<RepositorySection> getRepoSections() {
        List<RepositorySection> repoSections = new ArrayList<RepositorySection>();
        String repos = getValue(name, "repos"); //$NON-NLS-1$
        if (repos != null) {
            for (String repo : repos.split(",")) { //$NON-NLS-1$
                Map<String, String> section = sections.get(repo.trim());
                if (section != null) {
                    repoSections.add(new RepositorySection(section));
                }
            }
        }
        return repoSections;
    }
}

public static class RepositorySection {

    private final Map<String, String> configurations;

    RepositorySection(Map<String, String> configurations) {
        this.configurations = configurations;
    }

    public String getConfiguration(String key) {
        return configurations.get(key);
    }
}

}

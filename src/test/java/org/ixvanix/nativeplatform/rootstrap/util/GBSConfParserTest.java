/*
 * Writes conf text to a temporary file and parses it, then checks the profile list, the profile
 * that [general] picks, its repos, and the cases that give null.
 */
package org.ixvanix.nativeplatform.rootstrap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GBSConfParserTest {

@Rule
public TemporaryFolder folder = new TemporaryFolder();

private GBSConfFile parse(String text) throws IOException {
    File file = folder.newFile();
    Files.writeString(file.toPath(), text);
    return GBSConfParser.parse(file, new NullProgressMonitor());
}

@Test
public void resolvesTheGeneralProfileAndItsReposInOrder() throws IOException {
    // The input has comments, padded keys and values, a commented-out repos line, and a repos list
    // with uneven spacing that names repo.missing, which has no section.
    GBSConfFile conf = parse("# comment\n[general]\n  profile = profile.b  \n[profile.a]\nrepos = repo.x\n"
            + "[profile.b]\n; repos = repo.x\nrepos = repo.y, repo.missing,repo.x\n"
            + "[repo.x]\nurl = http://x/\n[repo.y]\nuser = me\nurl=/local/y\n");
    assertEquals(List.of("profile.a", "profile.b"),
            conf.profileSections.stream().map(GBSConfFile.ProfileSection::getName).toList());
    GBSConfFile.ProfileSection profile = conf.generalSection.getProfileSection();
    assertEquals("profile.b", profile.getName());
    // The order in repos wins over section order, so repo.y comes before repo.x, and repo.missing
    // is skipped.
    assertEquals(List.of("/local/y", "http://x/"),
            profile.getRepoSections().stream().map(repo -> repo.getConfiguration("url")).toList());
}

@Test
public void givesNoProfileOrFileWhenNoneIsThere() throws IOException {
    // Null comes from a missing [general], from a profile name with no matching section, and from
    // a file that can't be read.
    assertNull(parse("[profile.a]\nrepos = repo.x\n").generalSection.getProfileSection());
    assertNull(parse("[general]\nprofile = profile.z\n[profile.a]\n").generalSection.getProfileSection());
    assertNull(GBSConfParser.parse(new File(folder.getRoot(), "missing.conf"), new NullProgressMonitor()));
}

}

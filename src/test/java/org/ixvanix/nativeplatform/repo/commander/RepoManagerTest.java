/*
 * Checks that isLocalUrl treats file: URLs and bare paths as local, and http:, https: and ftp:
 * URLs as remote whatever the scheme's letter case.
 */
package org.ixvanix.nativeplatform.repo.commander;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RepoManagerTest {

@Test
public void isLocalUrlTellsLocalFromRemote() {
    assertTrue(RepoManager.isLocalUrl("file:///home/user/repo"));
    assertTrue(RepoManager.isLocalUrl("/home/user/repo"));
    assertFalse(RepoManager.isLocalUrl("http://host/repo"));
    assertFalse(RepoManager.isLocalUrl("HTTPS://host/repo"));
    assertFalse(RepoManager.isLocalUrl("ftp://host/repo"));
}

}

package org.ixvanix.nativeplatform.repo.commander;

/**
 * Tells local repositories from remote ones.
 */
public final class RepoManager {

private RepoManager() {
}

/**
 * @return true for a local repository (a file: URL or a plain path), false for an http:, https:
 *         or ftp: one
 */
public static boolean isLocalUrl(String url) {
    return !url.matches("(?i)(https?|ftp):.*"); //$NON-NLS-1$
}

}

/*
 * Stand-in for CDT's managed build configuration type, which no registry here serves. The wizard
 * only hands it on; no member of it is called.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IConfiguration {
}

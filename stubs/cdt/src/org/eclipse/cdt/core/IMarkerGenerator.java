/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.core;

/** Creates problem markers from build output. */
public interface IMarkerGenerator {
}

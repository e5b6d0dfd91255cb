/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.core;

/** Parses build console lines. */
public interface IConsoleParser {
	boolean processLine(String line);
}

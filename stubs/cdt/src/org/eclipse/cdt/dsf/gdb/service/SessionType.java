/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.gdb.service;

/** Kinds of GDB session. */
public enum SessionType {
	LOCAL, REMOTE, CORE
}

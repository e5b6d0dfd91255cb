/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

/** Run control service; only its execution context type is used here. */
public interface IRunControl {

	/** A context that can be run, stepped or suspended (a thread or a process). */
	public interface IExecutionDMContext extends IDMContext {
	}
}

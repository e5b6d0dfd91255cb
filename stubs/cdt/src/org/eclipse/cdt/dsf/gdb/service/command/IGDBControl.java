/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.gdb.service.command;

import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;

/** The GDB command control. */
public interface IGDBControl extends ICommandControlService {

	/** The GDB process started by the service. */
	Process getGDBProcess();

	/** Connects GDB to the configured target once the launch is set up. */
	void completeInitialization(RequestMonitor rm);
}

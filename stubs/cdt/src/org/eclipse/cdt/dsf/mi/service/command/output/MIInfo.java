/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.mi.service.command.output;

import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;

/** Result of a GDB command; the stand-in's GDB runs in CLI mode, so it carries the command sent. */
public class MIInfo implements ICommandResult {
	private final String fCommand;

	public MIInfo(String command) {
		fCommand = command;
	}

	public String getCommand() {
		return fCommand;
	}
}

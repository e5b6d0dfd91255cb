/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.debug.service.command;

/** Handle of a queued command. */
public interface ICommandToken {
	ICommand<? extends ICommandResult> getCommand();
}

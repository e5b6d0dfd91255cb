/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.debug.service.command;

/** A command to the debugger back end, giving a result of type V. */
public interface ICommand<V extends ICommandResult> {
}

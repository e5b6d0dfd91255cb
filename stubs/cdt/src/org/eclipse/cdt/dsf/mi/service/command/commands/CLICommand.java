/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.mi.service.command.commands;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;

/** A GDB console (CLI) command. */
public class CLICommand<V extends MIInfo> implements ICommand<V> {
	private final String fOperation;

	/** A command on the context; the stand-in's GDB has a single context. */
	public CLICommand(IDMContext ctx, String oper) {
		fOperation = oper;
	}

	public String getOperation() {
		return fOperation;
	}
}

/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.debug.service.command;

import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.service.IDsfService;

/** The command control as a session service. */
public interface ICommandControlService extends ICommandControl, IDsfService {

	/** The context of a command control: the root of the session's data model. */
	public interface ICommandControlDMContext extends IDMContext {
		String getCommandControlId();
	}

	ICommandControlDMContext getContext();
}

package fr.ac6.mcu.debug.service;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService.ICommandControlDMContext;
import org.eclipse.cdt.dsf.service.IDsfService;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.commands.IDebugCommandRequest;

/**
 * DSF service resetting the target of a debug session.
 */
public interface IGDBResetFunctions extends IDsfService {

	/**
	 * Tells, through <code>rm</code>, whether the target of this context can be reset.
	 */
	void canDoReset(IExecutionDMContext context, DataRequestMonitor<Boolean> rm);

	/**
	 * Resets the target; <code>rm</code> gets the command sent to GDB.
	 */
	void doReset(ICommandControlDMContext context, IDebugCommandRequest request, ILaunch launch, DataRequestMonitor<String> rm);
}

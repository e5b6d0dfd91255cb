/*
 * DSF service that resets the target by queuing a CLI command on the session's GDB control
 * service. initialize must run before the other methods: it creates the services tracker they use
 * to find that control, and it registers the service under the reset interface's name. shutdown
 * disposes the tracker. Both operations report only through their request monitors.
 */
package fr.ac6.mcu.debug.service;

import fr.ac6.mcu.debug.MCUDebugPlugin;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService.ICommandControlDMContext;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.mi.service.command.commands.CLICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.commands.IDebugCommandRequest;

/**
 * Resets the target through GDB: the OpenOCD monitor command that resets and halts the MCU.
 */
public class GDBResetFunctions extends AbstractDsfService implements IGDBResetFunctions {
	public static final String RESET_COMMAND = "monitor reset halt"; //$NON-NLS-1$

	private DsfServicesTracker fTracker;

	public GDBResetFunctions(DsfSession session) {
		super(session);
	}

	@Override
	public void initialize(RequestMonitor rm) {
		fTracker = new DsfServicesTracker(MCUDebugPlugin.getBundleContext(), getSession().getId());
		register(new String[] { IGDBResetFunctions.class.getName() }, null);
		rm.done();
	}

	@Override
	public void shutdown(RequestMonitor rm) {
		fTracker.dispose();
		super.shutdown(rm);
	}

	@Override
	public void canDoReset(IExecutionDMContext context, DataRequestMonitor<Boolean> rm) {
		IGDBControl control = fTracker.getService(IGDBControl.class);
		// Reset is offered only while a GDB control exists and its GDB process is still alive.
		rm.setData(control != null && control.getGDBProcess() != null && control.getGDBProcess().isAlive());
		rm.done();
	}

	@Override
	public void doReset(ICommandControlDMContext context, final IDebugCommandRequest request, ILaunch launch, final DataRequestMonitor<String> rm) {
		IGDBControl control = fTracker.getService(IGDBControl.class);
		// With no GDB control, the error is set on both rm and the debug command request so the
		// caller's UI gets it.
		if (control == null) {
			rm.setStatus(new Status(IStatus.ERROR, MCUDebugPlugin.getUniqueIdentifier(), "No GDB to reset " + launch.getLaunchConfiguration().getName())); //$NON-NLS-1$
			request.setStatus(rm.getStatus());
			rm.done();
			return;
		}
		// The reply monitor runs on this service's executor and has rm as its parent, so rm is
		// completed through the two handlers below.
		control.queueCommand(new CLICommand<MIInfo>(context, RESET_COMMAND), new DataRequestMonitor<MIInfo>(getExecutor(), rm) {
			@Override
			protected void handleSuccess() {
				rm.setData(getData().getCommand());
				rm.done();
			}

			@Override
			protected void handleFailure() {
				// The request gets the failure status first; the parent handler then passes it on
				// to rm.
				request.setStatus(getStatus());
				super.handleFailure();
			}
		});
	}
}

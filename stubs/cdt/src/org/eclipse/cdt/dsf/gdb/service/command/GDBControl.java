/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.gdb.service.command;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.RequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.command.ICommand;
import org.eclipse.cdt.dsf.debug.service.command.ICommandControlService;
import org.eclipse.cdt.dsf.debug.service.command.ICommandResult;
import org.eclipse.cdt.dsf.debug.service.command.ICommandToken;
import org.eclipse.cdt.dsf.mi.service.command.commands.CLICommand;
import org.eclipse.cdt.dsf.mi.service.command.output.MIInfo;
import org.eclipse.cdt.dsf.gdb.launching.LaunchUtils;
import org.eclipse.cdt.dsf.service.AbstractDsfService;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Starts the configured GDB (console mode, commands on its standard input) when initialized,
 * writes the queued CLI commands to it and stops it on shutdown.
 */
public class GDBControl extends AbstractDsfService implements IGDBControl {
	private final ILaunchConfiguration fConfig;
	private final ICommandControlDMContext fContext;
	private Process fProcess;

	public GDBControl(DsfSession session, ILaunchConfiguration config) {
		super(session);
		fConfig = config;
		final String sessionId = session.getId();
		fContext = new ICommandControlDMContext() {
			@Override
			public String getSessionId() {
				return sessionId;
			}

			@Override
			public IDMContext[] getParents() {
				return new IDMContext[0];
			}

			@Override
			public String getCommandControlId() {
				return "gdb[" + sessionId + "]"; //$NON-NLS-1$ //$NON-NLS-2$
			}

			@Override
			public <T> T getAdapter(Class<T> adapter) {
				return adapter.cast(session.getModelAdapter(adapter));
			}
		};
	}

	@Override
	public void initialize(RequestMonitor rm) {
		try {
			// Unlike CDT's GDBControl, which starts GDB with the MI interpreter and parses its
			// replies, this stub runs GDB in plain console mode and never reads its output.
			List<String> cmd = new ArrayList<>(Arrays.asList(DebugPlugin.parseArguments(LaunchUtils.getGDBPath(fConfig))));
			cmd.add("-q"); //$NON-NLS-1$
			cmd.add("-nx"); //$NON-NLS-1$
			File dir = LaunchUtils.getProjectLocation(fConfig);
			fProcess = new ProcessBuilder(cmd).directory(dir).start();
			register(new String[] { IGDBControl.class.getName(), ICommandControlService.class.getName() }, null);
			rm.done();
		} catch (IOException | CoreException e) {
			rm.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", "Error starting GDB process", e)); //$NON-NLS-1$ //$NON-NLS-2$
			rm.done();
		}
	}

	@Override
	public void shutdown(RequestMonitor rm) {
		if (fProcess != null) {
			try {
				// GDB quits at the end of its input
				fProcess.getOutputStream().close();
				if (!fProcess.waitFor(2, TimeUnit.SECONDS)) {
					fProcess.destroy();
				}
			} catch (IOException | InterruptedException e) {
				fProcess.destroy();
			}
		}
		super.shutdown(rm);
	}

	@Override
	public Process getGDBProcess() {
		return fProcess;
	}

	@Override
	public ICommandControlDMContext getContext() {
		return fContext;
	}

	@Override
	public void completeInitialization(RequestMonitor rm) {
		try {
			String host = fConfig.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
			int port = fConfig.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 3333); //$NON-NLS-1$
			write("target extended-remote " + host + ":" + port); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (CoreException | IOException e) {
			rm.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", "Error connecting GDB to the target", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		rm.done();
	}

	/**
	 * The stub writes the command text and completes the monitor at once with an MIInfo holding
	 * that text, not GDB's answer, whereas CDT completes it only after GDB replies; CDT also
	 * accepts MI commands, which here fail the cast to CLICommand and end with an error status.
	 */
	@Override
	public <V extends ICommandResult> ICommandToken queueCommand(final ICommand<V> command, DataRequestMonitor<V> rm) {
		try {
			String operation = ((CLICommand<?>) command).getOperation();
			write(operation);
			@SuppressWarnings("unchecked")
			V result = (V) new MIInfo(operation);
			rm.setData(result);
		} catch (IOException | ClassCastException e) {
			rm.setStatus(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", "Command not sent to GDB", e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		rm.done();
		return () -> command;
	}

	private void write(String cliCommand) throws IOException {
		if (fProcess == null || !fProcess.isAlive()) {
			throw new IOException("GDB is not running"); //$NON-NLS-1$
		}
		OutputStream in = fProcess.getOutputStream();
		in.write((cliCommand + "\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		in.flush();
	}
}

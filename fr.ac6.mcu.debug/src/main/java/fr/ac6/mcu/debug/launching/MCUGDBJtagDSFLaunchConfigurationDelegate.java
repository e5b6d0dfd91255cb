/*
 * Runs a GDB/JTAG debug session together with an OpenOCD process, using the DSF (Debug Services
 * Framework) session of an MCUGdbLaunch. getLaunch builds that launch, and preLaunchCheck checks
 * the OpenOCD binary and script before the superclass checks run. launch then registers a listener
 * that ends every process once GDB terminates, starts OpenOCD, and hands over to the superclass.
 * launchDebugSession runs two blocking phases on the session executor: the services sequence, then
 * control initialization. Any failure or cancellation in either phase goes through cleanupLaunch,
 * and the static helpers create and save default launch configurations for a project or a binary.
 */
package fr.ac6.mcu.debug.launching;

import fr.ac6.mcu.debug.MCUDebugPlugin;
import fr.ac6.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import fr.ac6.mcu.debug.openocd.engine.generator.OpenOCDScriptGenerator;
import fr.ac6.mcu.debug.openocd.engine.interpreter.OpenOCDScriptInterpreter;
import fr.ac6.mcu.debug.openocd.setup.MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode;
import fr.ac6.mcu.debug.openocd.variables.OpenOCDEnvironmentVariableResolver;
import fr.ac6.mcu.debug.service.GDBExtendedDebugServicesFactory;
import fr.ac6.mcu.debug.stlinkclient.STLinkTcpClient;
import fr.ac6.mcu.debug.ui.MCUDebuggerTab;
import fr.ac6.mcu.debug.ui.MCUMainTab;
import fr.ac6.mcu.debug.ui.MCUStartupTab;
import fr.ac6.mcu.ide.utils.CommandLineUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.debug.core.ICDTLaunchConfigurationConstants;
import org.eclipse.cdt.debug.gdbjtag.core.GDBJtagDSFLaunchConfigurationDelegate;
import org.eclipse.cdt.debug.ui.CDebugUIPlugin;
import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.ImmediateExecutor;
import org.eclipse.cdt.dsf.concurrent.Query;
import org.eclipse.cdt.dsf.concurrent.RequestMonitorWithProgress;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.concurrent.ThreadSafe;
import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.launching.GDBProcess;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.launching.LaunchMessages;
import org.eclipse.cdt.dsf.gdb.launching.LaunchUtils;
import org.eclipse.cdt.dsf.gdb.service.SessionType;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;

import tcl.lang.TclException;

@ThreadSafe
public class MCUGDBJtagDSFLaunchConfigurationDelegate extends GDBJtagDSFLaunchConfigurationDelegate {
	/**
	 * OpenOCD process of the most recent launch on this delegate instance; reassigned by every
	 * call to launch and read in its finally block to stop OpenOCD when the launch fails or is
	 * canceled.
	 */
	private IProcess processOpenOCD;
	/**
	 * Launch most recently built by getLaunch; replaced on every call.
	 */
	private MCUGdbLaunch fGdbLaunch;
	/**
	 * Identifier used by getMCULaunchConfigType, and through it by doCreateConfiguration, to look
	 * up the launch configuration type.
	 */
	private static final String LAUNCH_TYPE = "fr.ac6.mcu.debug.config.launchConfigurationType";

	/**
	 * Shuts down the DSF session synchronously; launches that are not GdbLaunch instances are left
	 * untouched.
	 */
	@Override
	protected void cleanupLaunch(ILaunch launch) throws DebugException {
		if (launch instanceof GdbLaunch) {
			final GdbLaunch gdbLaunch = (GdbLaunch) launch;

			Query<Object> launchShutdownQuery = new Query<Object>() {
				@Override
				protected void execute(final DataRequestMonitor<Object> rm) {
					gdbLaunch.shutdownSession(rm);
				}
			};
			// The shutdown is wrapped in a Query and run on the session executor because DSF
			// session calls belong on that executor; the get below makes the caller wait for it.
			gdbLaunch.getSession().getExecutor().execute(launchShutdownQuery);
			try {
				// Blocks until shutdown completes; interruption and failure are both rethrown as
				// DebugException with distinct codes, INTERNAL_ERROR and REQUEST_FAILED.
				launchShutdownQuery.get();						
			} catch (InterruptedException e) {
				throw new DebugException(new Status(IStatus.ERROR, "fr.ac6.mcu.debug", DebugException.INTERNAL_ERROR, "InterruptedException while shutting down debugger launch " + launch, e)); //$NON-NLS-1$
			} catch (ExecutionException e) {
				throw new DebugException(new Status(IStatus.ERROR, "fr.ac6.mcu.debug", DebugException.REQUEST_FAILED, "Error in shutting down debugger launch " + launch, e));				 //$NON-NLS-1$
			}
		}
	}

	@Override
	protected IDsfDebugServicesFactory newServiceFactory(ILaunchConfiguration config, String version) {
		// The configuration is ignored; only the GDB version picks the services the factory
		// creates.
		return new GDBExtendedDebugServicesFactory(version);
	}

	@Override
	public boolean preLaunchCheck(ILaunchConfiguration config, String mode, IProgressMonitor monitor) throws CoreException {
		// The OpenOCD check runs first, and the superclass check is reached only when it returns
		// true, because && short-circuits.
		boolean openocdStatus = preLaunchOpenOCDCheck(config);
		if (openocdStatus && super.preLaunchCheck(config, mode, monitor)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void launchDebugSession(final ILaunchConfiguration config, ILaunch l, IProgressMonitor monitor) throws CoreException {
		// A launch canceled before any work starts still has its session shut down.
		if (monitor.isCanceled()) {
			cleanupLaunch(l);
			return;
		}

		SessionType sessionType = LaunchUtils.getSessionType(config);
		boolean attach = LaunchUtils.getIsAttach(config);

		// The cast requires the launch to be an MCUGdbLaunch, as getLaunch supplies; any other
		// ILaunch fails here with ClassCastException.
		final MCUGdbLaunch launch = (MCUGdbLaunch) l;

		if (sessionType == SessionType.REMOTE) {
			monitor.subTask(LaunchMessages.getString("GdbLaunchDelegate.1")); //$NON-NLS-1$
		} else if (sessionType == SessionType.CORE) {
			monitor.subTask(LaunchMessages.getString("GdbLaunchDelegate.2")); //$NON-NLS-1$
		} else {
			assert sessionType == SessionType.LOCAL : "Unexpected session type: " + sessionType.toString(); //$NON-NLS-1$
			monitor.subTask(LaunchMessages.getString("GdbLaunchDelegate.3")); //$NON-NLS-1$
		}

		// Create, initialize, and start all of the services that make up
		// this debug mode.

		if ( !attach ) {
			// The binary details are checked only for non-attach sessions.
			checkBinaryDetails(config);
		}

		monitor.worked(1);

		String gdbVersion = getGDBVersion(config);

		// The service factory is set before the services sequence is created and run below.
		launch.setServiceFactory(newServiceFactory(config, gdbVersion));

		// Progress ticks: 1 after the binary check, 4 for the services sequence, 1 after the CLI
		// process and 4 for completion, 10 in all.
		IProgressMonitor subMon1 = new SubProgressMonitor(monitor, 4, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
		final Sequence servicesLaunchSequence = getServicesSequence(launch.getSession(), launch, subMon1);
		launch.getSession().getExecutor().execute(servicesLaunchSequence);
		// The flag stays false on every exit except a normal return from get, so the finally block
		// also cleans up on interruption, failure and cancellation; cancellation then returns
		// quietly instead of throwing.
		boolean succeed = false;
		try {
			servicesLaunchSequence.get();
			succeed = true;
		} catch (InterruptedException e) {
			throw new DebugException(new Status(IStatus.ERROR, "fr.ac6.mcu.debug", DebugException.INTERNAL_ERROR, "Interrupted Exception in dispatch thread", e)); //$NON-NLS-1$
		} catch (ExecutionException e) {
			// The cause is unwrapped so the status carries the service error rather than the
			// executor wrapper.
			throw new DebugException(new Status(IStatus.ERROR, "fr.ac6.mcu.debug", DebugException.REQUEST_FAILED, "Error in services launch sequence", e.getCause())); //$NON-NLS-1$
		} catch (CancellationException e) {
			// Launch was canceled.
			return;
		} finally {
			if (!succeed) {
				cleanupLaunch(l);
			}
		}

		// A second cancellation check covers cancellation that arrives while the services start.
		if (monitor.isCanceled()) {
			cleanupLaunch(l);
			return;
		}

		launch.initializeControl();

		// Adds the GDB console process to the launch once control is initialized.
		launch.addCLIProcess("gdb"); //$NON-NLS-1$
		monitor.worked(1);

		// Tell the launch to finish initializing and inform the control service that the initialization sequence is
		// complete. This will trigger starting event processing and resuming if necessary.
		IProgressMonitor subMon2 = new SubProgressMonitor(monitor, 4, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
		Query<Object> completeLaunchQuery = new Query<Object>() {
			@Override
			protected void execute(final DataRequestMonitor<Object> rm) {

				// The tracker is only used to look up the control service and is disposed right
				// away; the service reference stays valid for the call below.
				DsfServicesTracker tracker = new DsfServicesTracker(MCUDebugPlugin.getBundleContext(), launch.getSession().getId());
				final IGDBControl control = tracker.getService(IGDBControl.class);
				tracker.dispose();
				
				// Cancellation of the progress monitor is passed on as a cancel of the query's
				// monitor rather than as a status, which separates it from failure.
				control.completeInitialization(
						new RequestMonitorWithProgress(ImmediateExecutor.getInstance(), subMon2) {
							@Override
							protected void handleCompleted() {
								if (isCanceled()) {
									rm.cancel();
								} else {
									rm.setStatus(getStatus());
								}
								rm.done();
							}
						});
			}
		};
		launch.getSession().getExecutor().execute(completeLaunchQuery);
		// The flag is reset so the second phase gets the same cleanup-on-any-non-success rule as
		// the first.
		succeed = false;
		try {
			completeLaunchQuery.get();
			succeed = true;
		} catch (InterruptedException e) {
			throw new DebugException(new Status(IStatus.ERROR, "fr.ac6.mcu.debug", DebugException.INTERNAL_ERROR, "Interrupted Exception in dispatch thread", e)); //$NON-NLS-1$
		} catch (ExecutionException e) {
			throw new DebugException(new Status(IStatus.ERROR, "fr.ac6.mcu.debug", DebugException.REQUEST_FAILED, "Error in final launch sequence", e.getCause())); //$NON-NLS-1$
		} catch (CancellationException e) {
			// Launch was canceled.
			return;
		} finally {
			if (!succeed) {
				cleanupLaunch(l);
			}
		}
	}

	@Override
	protected Sequence getServicesSequence(DsfSession session, ILaunch launch, IProgressMonitor rm) {
		// Only MCUGdbLaunch gets the extended services sequence; other launches use the superclass
		// sequence.
		if (launch instanceof MCUGdbLaunch) {
			return new GDBExtendedServicesLaunchSequence(session, (MCUGdbLaunch) launch, rm);
		} else {
			return super.getServicesSequence(session, launch, rm);
		}
	}

	@Override
	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		// A listener is added on every launch and removed when the GDB process of that launch
		// terminates; every process of the launch is terminated then too, OpenOCD included.
		DebugPlugin.getDefault().addDebugEventListener(new IDebugEventSetListener() {
			public void handleDebugEvents(final DebugEvent[] events) {
				for (DebugEvent event : events) {
					if (event.getKind() == DebugEvent.TERMINATE) {
						Object source = event.getSource();
						// Comparing the launch by identity ignores GDB terminations from other
						// launches; the listener removes itself before ending the processes, so it
						// fires at most once.
						if (source instanceof GDBProcess && ((GDBProcess) source).getLaunch() == launch) {
							DebugPlugin.getDefault().removeDebugEventListener(this);
							for (IProcess p : ((GDBProcess) source).getLaunch().getProcesses()) {
								try {
									// Each process is terminated separately; an error is printed
									// and the loop goes on to the remaining processes.
									p.terminate();
								} catch (DebugException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
			}
		});

		// Start the OpenOCD process
		processOpenOCD = ((MCUGdbLaunch) launch).addOpenOCDProcess(config, mode);

		// The flag is cleared only after super.launch returns, so an exception or a cancellation
		// leaves OpenOCD stopped, while any exception still propagates to the caller.
		boolean failed = true;
		try {
			super.launch(config, mode, launch, monitor);
			failed = false;
		} finally {
			if (failed || monitor.isCanceled()) {
				if (processOpenOCD != null && !processOpenOCD.isTerminated()) {
					// Launch was canceled: stop OpenOCD
					processOpenOCD.terminate();
				}
			}
		}
	}

	/**
	 * Resolves variables in the OpenOCD command and splits it into arguments, taking the first as
	 * the binary path. It then checks the project description, the binary, and the script in that
	 * order, and finishes with the shareable-device check, whose result does not change the return
	 * value.
	 */
	protected boolean preLaunchOpenOCDCheck(ILaunchConfiguration config) throws CoreException {

		String openocdCmd = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(
				config.getAttribute("fr.ac6.mcu.ide.OPENOCD_NAME", IOPENOCDLaunchConfigurationConstants.defaultOpenOcdCommand));

		IProject project = getProject(config);

		ICProjectDescription projDescription = CoreModel.getDefault().getProjectDescription(project);
		// For example, the command "openocd -d2" gives the binary "openocd", resolved against the
		// working directory because no absolute path is given.
		String[] openocdCmdArgs = CommandLineUtils.argumentsToArray(openocdCmd);

		File openocdBinary = new File(openocdCmdArgs[0]);
		if (projDescription == null) {
			abort("Project no longer exists", null, 0);
			return false;
		}
		if (openocdBinary == null || !openocdBinary.exists()) {
			abort("OpenOCD Binary not found", null, IOPENOCDLaunchConfigurationConstants.ERR_OPENOCD_NOT_FOUND);
			return false;
		}
		// A directory or a non-executable file fails here even though it exists.
		if (!openocdBinary.isFile() || !openocdBinary.canExecute()) {
			abort("OpenOCD Binary cannot be executed", null, IOPENOCDLaunchConfigurationConstants.ERR_OPENOCD_NOT_FOUND);
			return false;
		}

		File scriptFile = null;

		// In automated-build mode the script is regenerated from the configuration on every check;
		// otherwise the configured script path is resolved.
		if (OpenOCDScriptingMode.AUTOMATED_BUILD.equals(
				OpenOCDScriptingMode.fromConfigurationAttributeKey(config.getAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT_CHOICE", "")))) {
			scriptFile = new OpenOCDScriptGenerator(config).generate();
		} else {
			scriptFile = OpenOCDEnvironmentVariableResolver.resolveOpenOCDScriptPath(config);
		}

		// A null, missing or unreadable script is rejected.
		if (scriptFile == null || !scriptFile.exists() || !scriptFile.canRead()) {
			abort("OpenOCD Script not found (or not support yet): \n", null, IOPENOCDLaunchConfigurationConstants.ERR_SCRIPT_NOT_FOUND);
			return false;
		}

		preLaunchShareableDeviceCheck(config, scriptFile);

		return true;
	}
	
	/**
	 * Interprets the OpenOCD script to learn whether a shareable device is enabled. When it is and
	 * the configuration allows sharing, an ST-LINK TCP client is constructed. No outcome stops the
	 * launch: interpreter errors return early, and a CoreException from the client is only logged.
	 */
	private void preLaunchShareableDeviceCheck(ILaunchConfiguration launchConfig, File openOCDScriptFile) {
		OpenOCDScriptInterpreter openOcdScriptInterpreter = new OpenOCDScriptInterpreter(launchConfig, openOCDScriptFile);
		
		try {
			openOcdScriptInterpreter.run();
		} catch (TclException | IOException | CoreException e) {
			// suppress; the script is checked again by the generic launch checks
			return;
		}
		
		if (openOcdScriptInterpreter.isShareableDeviceEnabled()) {
			// Test connectivity to ST-LINK-Server 
			try {
				String attribute = launchConfig.getAttribute("fr.ac6.mcu.ide.DBG_DEVICE_SHAREABLE_ALLOWED", "");
				
				// Only the exact string "true" enables the client.
				if (!attribute.isEmpty() && attribute.equals("true")) {
					new STLinkTcpClient();
				}
				
			} catch (CoreException e) {
				MCUDebugPlugin.log(e.getStatus());
				return;
			}
			
		}
	}

	@Override
	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException {
		// The launch starts with a null source locator, which is set once the launch has been
		// initialized and its session can be read.
		fGdbLaunch = createMCUGdbLaunch(configuration, mode, null);
		fGdbLaunch.initialize();
		fGdbLaunch.setSourceLocator(getSourceLocator(configuration, fGdbLaunch.getSession()));
		return fGdbLaunch;
	}

	/**
	 * Hook for subclasses that need another MCUGdbLaunch subtype.
	 */
	protected MCUGdbLaunch createMCUGdbLaunch(ILaunchConfiguration configuration, String mode, ISourceLocator locator) throws CoreException {
		return new MCUGdbLaunch(configuration, mode, locator);
	}

	/**
	 * Returns launch manager. Convenience method
	 * @return Launch manager
	 */
	public static ILaunchManager getLaunchManager() {
		return DebugPlugin.getDefault().getLaunchManager();
	}


	/**
	 * Get the MCU launch configuration type
	 * @return launch configuration type
	 */
	public static ILaunchConfigurationType getMCULaunchConfigType() {
		return getLaunchManager().getLaunchConfigurationType(LAUNCH_TYPE);
	}

	/**
	 * Get the project for a given launch configuration
	 * 
	 * @param configuration
	 * @return project
	 */
	public static IProject getProject(ILaunchConfiguration configuration) {
		// Returns null when the project name attribute is missing or empty, or when reading it
		// fails.
		try {
			String projectName = configuration.getAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_NAME, ""); //$NON-NLS-1$
			if (projectName != null && !projectName.isEmpty()) {
				return MCUDebugPlugin.getIProject(projectName);
			}
		} catch (CoreException ce) {
			return null;
		}
		return null;
	}

	/**
	 * Creates a default configuration for the binary's project, then stores the binary's
	 * project-relative path as the program name. If saving fails the error is logged and the
	 * unmodified configuration is returned; if creating fails, null is returned.
	 */
	public static ILaunchConfiguration createConfiguration(IBinary bin, String mode) {
		IProject project = bin.getCProject().getProject();
		ILaunchConfiguration config = doCreateConfiguration(project, mode);
		// Fails with null when doCreateConfiguration saved nothing, for example with a null
		// project.
		if (config == null) {
			return null;
		}
		String binaryName = bin.getResource().getProjectRelativePath().toString();

		try {
			ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();
			wc.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, binaryName);
			config = wc.doSave();
		} catch (CoreException ce) {
			CDebugUIPlugin.log(ce);
		}
		return config;
	}

	/**
	 * The program name stays the project name, which doCreateConfiguration sets.
	 */
	public static ILaunchConfiguration createConfiguration(IProject project, String mode) {
		return doCreateConfiguration(project, mode);
	}
	
	/**
	 * Builds a working copy with the main, startup and debugger defaults, saves it, and generates
	 * the OpenOCD script when automated-build mode is selected. The mode must be non-empty,
	 * because substring(0, 1) throws on an empty string. For example, project "blinky" with mode
	 * "debug" gives the name "blinky Debug", made unique by the launch manager.
	 */
	private static ILaunchConfiguration doCreateConfiguration(IProject project, String mode) {
		ILaunchConfiguration config;
		config = null;
		if (project != null) {
			try {
				String projectName = project.getName();

				ILaunchConfigurationType configType = getMCULaunchConfigType();
				ILaunchConfigurationWorkingCopy wc = configType.newInstance(null, 
						getLaunchManager().generateLaunchConfigurationName(
								project.getName() + " " + mode.substring(0, 1).toUpperCase() + mode.substring(1)));
				MCUMainTab.doSetMainDefaults(project, wc);
				MCUStartupTab.doSetStartupDefaults(wc);
				MCUDebuggerTab.doSetDebuggerDefaults(wc);
				wc.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROGRAM_NAME, projectName);
				wc.setAttribute(ICDTLaunchConfigurationConstants.ATTR_BUILD_BEFORE_LAUNCH, ICDTLaunchConfigurationConstants.BUILD_BEFORE_LAUNCH_USE_WORKSPACE_SETTING);
				// The active build configuration id is stored when a project description exists;
				// otherwise the id is stored as an empty string.
				ICProjectDescription projDes = CCorePlugin.getDefault().getProjectDescription(project);
				if (projDes != null) {
					String buildConfigID = projDes.getActiveConfiguration().getId();
					wc.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_BUILD_CONFIG_ID, buildConfigID);
				}
				else {
					wc.setAttribute(ICDTLaunchConfigurationConstants.ATTR_PROJECT_BUILD_CONFIG_ID, ""); //$NON-NLS-1$
				}

				// The configuration is saved before the script is generated, and the generator
				// reads the saved configuration.
				config = wc.doSave();

				if (OpenOCDScriptingMode.AUTOMATED_BUILD.equals(
						OpenOCDScriptingMode.fromConfigurationAttributeKey(config.getAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT_CHOICE", "")))) {
					new OpenOCDScriptGenerator(config).generate();
				}
			} catch (CoreException ce) {
				// Logging is the only handling, so the result is null when the failure came before
				// the save and the saved configuration when it came during generation.
				CDebugUIPlugin.log(ce);
			}
		}
		return config;
	}

	/**
	 * Sets the MCU GDB process factory on the launch configuration.
	 * @throws CoreException 
	 */
	@Override
	protected void setDefaultProcessFactory(ILaunchConfiguration config) throws CoreException {
		// The working copy is saved so the process factory id persists in the stored
		// configuration.
		ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();
		wc.setAttribute(DebugPlugin.ATTR_PROCESS_FACTORY_ID, "fr.ac6.mcu.debug.launching.MCUGdbProcessFactory");
		wc.doSave();
	}

	@Override
	protected String getPluginID() {
		// Same identifier as the plug-in id in the statuses built above.
		return "fr.ac6.mcu.debug";
	}
}

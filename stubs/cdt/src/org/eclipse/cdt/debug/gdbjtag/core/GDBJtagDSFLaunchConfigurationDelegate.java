/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.debug.gdbjtag.core;

import java.io.File;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.dsf.concurrent.Sequence;
import org.eclipse.cdt.dsf.debug.service.IDsfDebugServicesFactory;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.cdt.dsf.gdb.launching.LaunchUtils;
import org.eclipse.cdt.dsf.gdb.launching.ServicesLaunchSequence;
import org.eclipse.cdt.dsf.gdb.service.GdbDebugServicesFactory;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.ISourceLocator;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;

/**
 * Launch delegate of a GDB hardware debugging session. Debug mode runs launchDebugSession; run
 * mode starts no GDB in the stand-in.
 */
public abstract class GDBJtagDSFLaunchConfigurationDelegate extends LaunchConfigurationDelegate {

	@Override
	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException {
		GdbLaunch launch = new GdbLaunch(configuration, mode, null);
		launch.initialize();
		launch.setSourceLocator(getSourceLocator(configuration, launch.getSession()));
		return launch;
	}

	@Override
	public boolean preLaunchCheck(ILaunchConfiguration config, String mode, IProgressMonitor monitor) throws CoreException {
		setDefaultProcessFactory(config);
		return true;
	}

	@Override
	public void launch(ILaunchConfiguration config, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		if (ILaunchManager.DEBUG_MODE.equals(mode)) {
			launchDebugSession(config, launch, monitor != null ? monitor : new NullProgressMonitor());
		}
	}

	protected abstract void launchDebugSession(ILaunchConfiguration config, ILaunch l, IProgressMonitor monitor) throws CoreException;

	protected void cleanupLaunch(ILaunch launch) throws DebugException {
		// This stub only removes the launch from the launch manager, while CDT's version first
		// shuts down the launch's DSF session.
		DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
	}

	protected IDsfDebugServicesFactory newServiceFactory(ILaunchConfiguration config, String version) {
		return new GdbDebugServicesFactory(version);
	}

	protected Sequence getServicesSequence(DsfSession session, ILaunch launch, IProgressMonitor rm) {
		return new ServicesLaunchSequence(session, (GdbLaunch) launch, rm);
	}

	/** Checks that the program to debug exists, in the project or as an absolute path. */
	protected IPath checkBinaryDetails(ILaunchConfiguration config) throws CoreException {
		IPath program = CDebugUtils.getProgramPath(config);
		File location = LaunchUtils.getProjectLocation(config);
		if (program == null || !(program.isAbsolute() ? program.toFile() : new File(location, program.toOSString())).exists()) {
			abort("Program file does not exist", null, 0); //$NON-NLS-1$
		}
		return program;
	}

	protected String getGDBVersion(ILaunchConfiguration config) throws CoreException {
		return LaunchUtils.getGDBVersion(config);
	}

	protected ISourceLocator getSourceLocator(ILaunchConfiguration configuration, DsfSession session) throws CoreException {
		// This stub ignores the session and always starts from default source containers, while
		// CDT builds a DSF source lookup director on the session and restores a saved source
		// lookup memento when the configuration has one.
		ISourceLookupDirector locator = (ISourceLookupDirector) DebugPlugin.getDefault().getLaunchManager().newSourceLocator("org.eclipse.cdt.debug.core.sourceLocator"); //$NON-NLS-1$
		locator.initializeDefaults(configuration);
		return locator;
	}

	protected void setDefaultProcessFactory(ILaunchConfiguration config) throws CoreException {
		if (!config.hasAttribute(DebugPlugin.ATTR_PROCESS_FACTORY_ID)) {
			ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();
			wc.setAttribute(DebugPlugin.ATTR_PROCESS_FACTORY_ID, "org.eclipse.cdt.dsf.gdb.GdbProcessFactory"); //$NON-NLS-1$
			wc.doSave();
		}
	}

	protected String getPluginID() {
		return "org.eclipse.cdt.debug.gdbjtag.core"; //$NON-NLS-1$
	}

	protected void abort(String message, Throwable exception, int code) throws CoreException {
		throw new CoreException(new Status(IStatus.ERROR, getPluginID(), code, message, exception));
	}
}

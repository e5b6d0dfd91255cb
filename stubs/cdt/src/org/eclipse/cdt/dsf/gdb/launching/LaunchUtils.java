/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.gdb.launching;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.dsf.gdb.service.SessionType;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;

/** Reads the GDB settings of a launch configuration. */
public class LaunchUtils {
	private static final String START_MODE = "org.eclipse.cdt.launch.DEBUGGER_START_MODE"; //$NON-NLS-1$

	public static SessionType getSessionType(ILaunchConfiguration config) throws CoreException {
		String mode = config.getAttribute(START_MODE, "run"); //$NON-NLS-1$
		if ("core".equals(mode)) { //$NON-NLS-1$
			return SessionType.CORE;
		}
		if ("remote".equals(mode) || config.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget", false)) { //$NON-NLS-1$ //$NON-NLS-2$
			return SessionType.REMOTE;
		}
		return SessionType.LOCAL;
	}

	public static boolean getIsAttach(ILaunchConfiguration config) throws CoreException {
		return "attach".equals(config.getAttribute(START_MODE, "run")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The GDB command of the configuration, variables substituted. */
	public static String getGDBPath(ILaunchConfiguration config) throws CoreException {
		// Returns a String here, where CDT's version returns an IPath.
		String defaultGdb = Platform.getPreferencesService().getString("org.eclipse.cdt.dsf.gdb", "defaultGdbCommand", "gdb", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String gdb = config.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", defaultGdb); //$NON-NLS-1$
		return VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(gdb);
	}

	/** The folder of the configuration's project, or null. */
	public static File getProjectLocation(ILaunchConfiguration config) throws CoreException {
		String name = config.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""); //$NON-NLS-1$ //$NON-NLS-2$
		IProject project = name.isEmpty() ? null : ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		return project != null && project.getLocation() != null ? project.getLocation().toFile() : null;
	}

	/** Runs "gdb --version" and returns the version number it prints; fails when GDB can't run. */
	public static String getGDBVersion(ILaunchConfiguration config) throws CoreException {
		String[] cmd = DebugPlugin.parseArguments(getGDBPath(config));
		try {
			Process process = new ProcessBuilder(cmd[0], "--version").redirectErrorStream(true).start(); //$NON-NLS-1$
			String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			process.waitFor();
			Matcher matcher = Pattern.compile("(\\d+(\\.\\d+)+)").matcher(output.split("\n")[0]); //$NON-NLS-1$ //$NON-NLS-2$
			if (matcher.find()) {
				return matcher.group(1);
			}
			throw new IOException("Could not determine GDB version after sending: " + cmd[0] + " --version, response: " + output); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (IOException | InterruptedException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.dsf.gdb", "Error with command: " + cmd[0] + " --version", e)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}
}

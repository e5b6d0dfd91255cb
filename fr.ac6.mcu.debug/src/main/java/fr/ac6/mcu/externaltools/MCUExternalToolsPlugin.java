package fr.ac6.mcu.externaltools;

import fr.ac6.mcu.externaltools.os.MCUOSToolsPlugin;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Where the external tools are. OpenOCD is found in the folder named by the system property
 * <code>fr.ac6.mcu.openocd.dir</code>, else on the PATH.
 */
public class MCUExternalToolsPlugin {
	public static final String OPENOCD_DIR_PROPERTY = "fr.ac6.mcu.openocd.dir"; //$NON-NLS-1$

	/**
	 * @return the folder holding the OpenOCD binary.
	 * @throws CoreException if OpenOCD is neither configured nor on the PATH.
	 */
	public static File getOpenOcdDir() throws CoreException {
		// An empty property counts as unset, so PATH is searched. A set folder is returned
		// unchecked, even if it does not exist or lacks the binary.
		String dir = System.getProperty(OPENOCD_DIR_PROPERTY, ""); //$NON-NLS-1$
		if (!dir.isEmpty()) {
			return new File(dir);
		}
		// A missing PATH gives one empty entry, which is skipped like any empty entry. The first
		// folder in PATH order holding an executable binary wins.
		for (String path : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) { //$NON-NLS-1$ //$NON-NLS-2$
			if (!path.isEmpty() && new File(path, MCUOSToolsPlugin.getOpenOcdBinName()).canExecute()) {
				return new File(path);
			}
		}
		throw new CoreException(new Status(IStatus.ERROR, "fr.ac6.mcu.debug", //$NON-NLS-1$
				"OpenOCD not found: put it on the PATH or set the system property " + OPENOCD_DIR_PROPERTY)); //$NON-NLS-1$
	}

	/**
	 * OpenOCD finds its scripts by itself, beside its binary or where it was built for, except in
	 * distributions that keep them in a scripts folder beside the bin folder: those need
	 * OPENOCD_SCRIPTS.
	 *
	 * @return the <code>KEY=VALUE</code> environment entry the configured OpenOCD needs, or
	 *         <code>null</code>.
	 */
	public static String getOpenOcdEnvp() throws CoreException {
		// For /opt/openocd/bin this checks /opt/openocd/scripts. The folder is made absolute
		// first, since a relative "bin" has no parent.
		File scripts = new File(getOpenOcdDir().getAbsoluteFile().getParentFile(), "scripts"); //$NON-NLS-1$
		return scripts.isDirectory() ? "OPENOCD_SCRIPTS=" + scripts.getAbsolutePath() : null; //$NON-NLS-1$
	}
}

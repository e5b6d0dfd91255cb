package fr.ac6.mcu.debug.openocd.variables;

import fr.ac6.mcu.debug.launching.MCUGDBJtagDSFLaunchConfigurationDelegate;
import fr.ac6.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import fr.ac6.mcu.debug.openocd.engine.generator.OpenOCDScriptGenerator;
import fr.ac6.mcu.debug.openocd.setup.MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Turns the script path stored in a launch configuration into a file and back. A stored path may
 * hold string variables; a relative one is taken from the project's folder.
 */
public class OpenOCDEnvironmentVariableResolver {

	/**
	 * @return the script the configuration runs OpenOCD with: the generated one in automated
	 *         mode, else the stored one (<code>null</code> when none is stored).
	 */
	public static File resolveOpenOCDScriptPath(ILaunchConfiguration configuration) throws CoreException {
		// An unknown or null mode is not automated, so the stored path is used.
		if (OpenOCDScriptingMode.AUTOMATED_BUILD.equals(OpenOCDScriptingMode.fromConfigurationAttributeKey(configuration.getAttribute(
				IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPTING_MODE, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_SCRIPTING_MODE)))) {
			// null when the configuration has no project.
			return OpenOCDScriptGenerator.getLocalScriptFile(configuration);
		}
		String scriptPath = configuration.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT, IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_SCRIPT);
		// Only an empty stored path gives null; a blank one goes on to give a file that does not
		// exist.
		return scriptPath.isEmpty() ? null : resolveScriptPath(configuration, scriptPath);
	}

	/**
	 * @return the file of a script path, its variables substituted; an empty path gives a file
	 *         that does not exist.
	 */
	public static File resolveScriptPath(ILaunchConfiguration configuration, String scriptPath) {
		if (scriptPath.trim().isEmpty()) {
			return new File(""); //$NON-NLS-1$
		}
		String path = scriptPath.trim();
		try {
			// Substituted before the relative check, so a variable that expands to an absolute
			// path is used as is.
			path = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(path);
		} catch (CoreException e) {
			// an unknown variable stays as written, and the file is then not found
		}
		File file = new File(path);
		IProject project = MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(configuration);
		// A relative path without a project stays relative to the working folder.
		if (!file.isAbsolute() && project != null && project.getLocation() != null) {
			file = new File(project.getLocation().toFile(), path);
		}
		return file;
	}

	/**
	 * @return the path to store for a script file: relative to the project's folder when the file
	 *         is inside it, else absolute; <code>null</code> for no file.
	 */
	public static String getOpenOCDScriptFilePath(ILaunchConfiguration configuration, File scriptFile) {
		if (scriptFile == null) {
			return null;
		}
		IProject project = MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(configuration);
		if (project != null && project.getLocation() != null) {
			// Both paths are normalized so ".." segments cannot fool startsWith, which compares
			// whole name elements: project "/ws/p" and script "/ws/p/cfg/x.cfg" give "cfg/x.cfg",
			// while "/ws/p2/x.cfg" stays absolute.
			java.nio.file.Path projectPath = project.getLocation().toFile().toPath().toAbsolutePath().normalize();
			java.nio.file.Path scriptPath = scriptFile.toPath().toAbsolutePath().normalize();
			if (scriptPath.startsWith(projectPath)) {
				return projectPath.relativize(scriptPath).toString();
			}
		}
		return scriptFile.getAbsolutePath();
	}
}

package fr.ac6.mcu.debug.openocd.engine.interpreter;

import fr.ac6.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import fr.ac6.mcu.ide.utils.CommandLineUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Interprets an OpenOCD configuration script with Tcl to read its options. Tcl runs for real and
 * sourced scripts are found like OpenOCD finds them, but OpenOCD's own commands do nothing, except
 * the ST-LINK backend command, whose "tcp" choice turns the shareable device on.
 */
public class OpenOCDScriptInterpreter {
	private final ILaunchConfiguration configuration;
	private final File scriptFile;
	private final boolean isLegacyScript;
	private boolean isShareableDeviceEnabled;

	public OpenOCDScriptInterpreter(ILaunchConfiguration configuration, File scriptFile) {
		this(configuration, scriptFile, false);
	}

	/**
	 * @param isLegacyScript a script written for the older OpenOCD <code>hla</code> driver, whose
	 *                       ST-LINK backend command is <code>hla_stlink_backend</code>.
	 */
	public OpenOCDScriptInterpreter(ILaunchConfiguration configuration, File scriptFile, boolean isLegacyScript) {
		this.configuration = configuration;
		this.scriptFile = scriptFile;
		this.isLegacyScript = isLegacyScript;
	}

	/**
	 * @throws IOException  if the script cannot be read.
	 * @throws TclException if the script is not valid Tcl.
	 * @throws CoreException if the OpenOCD command of the configuration cannot be resolved.
	 */
	public void run() throws TclException, IOException, CoreException {
		if (scriptFile == null) {
			throw new IOException("No OpenOCD script"); //$NON-NLS-1$
		}
		final String script = new String(Files.readAllBytes(scriptFile.toPath()), StandardCharsets.UTF_8);
		final File scriptsDir = getOpenOcdScriptsDir();
		// Cleared on each run so a previous script's answer does not remain.
		isShareableDeviceEnabled = false;

		Interp interp = new Interp();
		try {
			// Any OpenOCD command does nothing and answers 0
			interp.createCommand("unknown", (i, argv) -> i.setResult(0)); //$NON-NLS-1$
			interp.createCommand("find", (i, argv) -> i.setResult(find(scriptsDir, argv))); //$NON-NLS-1$
			Command backend = new Command() {
				@Override
				public void cmdProc(Interp i, TclObject[] argv) throws TclException {
					// argv[0] is the command name: "st-link backend tcp" has its choice at index
					// 2, "hla_stlink_backend tcp" at index 1.
					int choice = "st-link".equals(argv[0].toString()) ? 2 : 1; //$NON-NLS-1$
					// Other "st-link" subcommands leave the flag unchanged.
					if (choice == 1 || (argv.length > 1 && "backend".equals(argv[1].toString()))) { //$NON-NLS-1$
						isShareableDeviceEnabled = argv.length > choice && "tcp".equals(argv[choice].toString()); //$NON-NLS-1$
					}
				}
			};
			interp.createCommand("st-link", backend); //$NON-NLS-1$
			// Without the legacy flag this command falls to "unknown" and is ignored.
			if (isLegacyScript) {
				interp.createCommand("hla_stlink_backend", backend); //$NON-NLS-1$
			}
			interp.eval(script);
		} finally {
			// Disposed even when the script fails.
			interp.dispose();
		}
	}

	public boolean isShareableDeviceEnabled() {
		return isShareableDeviceEnabled;
	}

	/**
	 * Like OpenOCD's find: the file as given, beside the script, or in OpenOCD's scripts folder.
	 */
	private String find(File scriptsDir, TclObject[] argv) throws TclException {
		if (argv.length != 2) {
			throw new TclException(null, "wrong # args: should be \"find file\""); //$NON-NLS-1$
		}
		String name = argv[1].toString();
		// The first regular file found wins: as given (relative names from the working folder),
		// then beside the script, then in the scripts folder.
		for (File file : new File[] { new File(name), new File(scriptFile.getAbsoluteFile().getParentFile(), name), new File(scriptsDir, name) }) {
			if (file.isFile()) {
				return file.getAbsolutePath();
			}
		}
		throw new TclException(null, "Can't find " + name); //$NON-NLS-1$
	}

	/**
	 * The scripts folder of the configuration's OpenOCD: share/openocd/scripts beside its bin folder,
	 * or scripts beside it.
	 */
	private File getOpenOcdScriptsDir() throws CoreException {
		String command = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(configuration.getAttribute(
				IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, IOPENOCDLaunchConfigurationConstants.defaultOpenOcdCommand));
		String[] args = CommandLineUtils.argumentsToArray(command);
		// The folder above the executable's: "/opt/openocd/bin/openocd" gives root "/opt/openocd"
		// and scripts "/opt/openocd/share/openocd/scripts".
		File root = new File(args.length > 0 ? args[0] : "").getAbsoluteFile().getParentFile().getParentFile(); //$NON-NLS-1$
		File scripts = new File(root, "share" + File.separator + "openocd" + File.separator + "scripts"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The fallback is returned without checking that it exists.
		return scripts.isDirectory() ? scripts : new File(root, "scripts"); //$NON-NLS-1$
	}
}

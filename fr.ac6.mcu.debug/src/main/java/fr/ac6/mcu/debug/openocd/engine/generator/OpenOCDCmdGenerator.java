package fr.ac6.mcu.debug.openocd.engine.generator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * The OpenOCD arguments of each use of a configuration's script: a debug session, a run, and
 * programming or erasing the chip.
 */
public class OpenOCDCmdGenerator {
	/**
	 * Every command starts with -f and this file's absolute path.
	 */
	private final File scriptFile;

	/**
	 * @param configuration the launch configuration the script was made for.
	 */
	public OpenOCDCmdGenerator(ILaunchConfiguration configuration, File scriptFile) {
		this.scriptFile = scriptFile;
	}

	private List<String> getScriptCmd(String[] options) {
		List<String> cmd = new ArrayList<>(Arrays.asList("-f", scriptFile.getAbsolutePath())); //$NON-NLS-1$
		if (options != null) {
			cmd.addAll(Arrays.asList(options));
		}
		return cmd;
	}

	/**
	 * The script, the GDB port when there is one, then the user's options.
	 */
	public List<String> getDebugCmd(IPath programPath, String port, String[] options) {
		// Options are kept out of the script part so they come after the port, for example -f
		// /p/s.cfg -c "gdb_port 3333" -d3.
		List<String> cmd = getScriptCmd(null);
		if (port != null && !port.isEmpty()) {
			cmd.add("-c"); //$NON-NLS-1$
			cmd.add("gdb_port " + port); //$NON-NLS-1$
		}
		if (options != null) {
			cmd.addAll(Arrays.asList(options));
		}
		return cmd;
	}

	/**
	 * The script and the user's options, then programming the ELF (project relative or absolute):
	 * verify, reset and exit.
	 */
	public List<String> getRunCmd(IPath programPath, String[] options) {
		List<String> cmd = getScriptCmd(options);
		if (programPath != null) {
			// toPortableString writes the path with forward slashes, for example Debug/blink.elf.
			cmd.addAll(getProgramCommand(programPath.toPortableString(), true));
		}
		return cmd;
	}

	public List<String> getProgramCmd(String program, boolean reset) {
		// No user options are added to programming commands.
		List<String> cmd = getScriptCmd(null);
		cmd.addAll(getProgramCommand(program, reset));
		return cmd;
	}

	/**
	 * Erases every sector of the first flash bank, then exits.
	 */
	public List<String> getEraseCmd() {
		List<String> cmd = getScriptCmd(null);
		// reset halt stops the core before the erase, and the range 0 to last covers every sector
		// of bank 0.
		cmd.addAll(Arrays.asList("-c", "init", "-c", "reset halt", "-c", "flash erase_sector 0 0 last", "-c", "shutdown")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		return cmd;
	}

	private static List<String> getProgramCommand(String program, boolean reset) {
		// Braces quote the path for OpenOCD's Tcl; double quotes would be stripped from the command line
		return Arrays.asList("-c", "program {" + program + "} verify" + (reset ? " reset" : "") + " exit"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}

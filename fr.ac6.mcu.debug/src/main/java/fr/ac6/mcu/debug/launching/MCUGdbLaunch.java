/*
 * Extends the CDT GDB launch in two ways: adapter requests go to the plugin's adapter factory when
 * one exists, and the launch can start an OpenOCD server as one of its own processes.
 * addOpenOCDProcess tags the new process with the OpenOCD creation type and wraps the system
 * process built by createOpenOCDProcess. That method reads the launch configuration (extra
 * options, port, script, command), asks OpenOCDCmdGenerator for the arguments for the current
 * mode, normalises every argument and starts the program through ExternalProcessBuilder.
 */
package fr.ac6.mcu.debug.launching;

import fr.ac6.mcu.debug.IMCUDebugConstants;
import fr.ac6.mcu.debug.MCUDebugPlugin;
import fr.ac6.mcu.debug.dsf.MCUAdapterFactory;
import fr.ac6.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import fr.ac6.mcu.debug.openocd.engine.generator.OpenOCDCmdGenerator;
import fr.ac6.mcu.debug.openocd.variables.OpenOCDEnvironmentVariableResolver;
import fr.ac6.mcu.debug.utils.externalprocess.ExternalProcessBuilder;
import fr.ac6.mcu.debug.utils.externalprocess.ExternalProcessConstants;
import fr.ac6.mcu.externaltools.MCUExternalToolsPlugin;
import fr.ac6.mcu.ide.utils.CommandLineUtils;
import fr.ac6.mcu.utils.strings.StringUtils;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.dsf.concurrent.ThreadSafeAndProhibitedFromDsfExecutor;
import org.eclipse.cdt.dsf.gdb.launching.GdbLaunch;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ISourceLocator;

@SuppressWarnings("restriction")
public class MCUGdbLaunch extends GdbLaunch {

	public MCUGdbLaunch(ILaunchConfiguration launchConfiguration, String mode, ISourceLocator locator) {
		super(launchConfiguration, mode, locator);
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {

		// The superclass answers only when the plugin has no factory; otherwise every adapter
		// request, whatever its type, goes to the factory.
		MCUAdapterFactory adapterFactory = MCUDebugPlugin.getAdapterFactory();

		if (adapterFactory != null)
			return adapterFactory.getAdapter(this, adapter);
		else
			return super.getAdapter(adapter);
	}

	@ThreadSafeAndProhibitedFromDsfExecutor("getDsfExecutor()")
	public IProcess addOpenOCDProcess(ILaunchConfiguration configuration, String mode) throws CoreException {

		try {
			Map<String, String> attributes = new HashMap<>();

			// The process factory keys on this attribute to wrap the process as an
			// OpenOCDRuntimeProcess instead of a plain RuntimeProcess.
			attributes.put("org.eclipse.cdt.dsf.gdb.createProcessType", IMCUDebugConstants.OPENOCD_PROCESS_CREATION_VALUE);

			Process openOCDProcess = createOpenOCDProcess(configuration, mode);
			return DebugPlugin.newProcess(this, openOCDProcess, "openocd", attributes);

		} catch (final RejectedExecutionException e) {
			// A rejected task means the debugger's executor is already gone, so this becomes a
			// launch error; the other failures are only printed, and the method then returns null.
			throw new CoreException(new Status(IStatus.ERROR, "fr.ac6.mcu.debug", 0,
					"Debugger shut down before launch was completed.", e)); //$NON-NLS-1$
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Catching InterruptedException clears the thread's interrupt flag, so it is set again
			// here for callers further up.
			Thread.currentThread().interrupt();
		}

		return null;
	}

	private Process createOpenOCDProcess(ILaunchConfiguration configuration, String mode)
			throws IOException, CoreException, URISyntaxException, InterruptedException {

		// Same key as ATTR_OPENOCD_OTHER_OPTIONS; a missing attribute gives an empty string, which
		// leaves options null.
		String openocdOptions = configuration.getAttribute("fr.ac6.mcu.ide.OPENOCD_OTHER_OPTIONS", "");

		IPath programPath = CDebugUtils.getProgramPath(configuration);

		String options[] = null;

		if ((openocdOptions != null) && (!openocdOptions.isEmpty())) {

			ArrayList<String> listOpt = new ArrayList<>();

			// Split on whitespace, keeping double-quoted groups together
			Matcher matcher = Pattern.compile("([^\"]\\S*|\".+?\")\\s*").matcher(openocdOptions);
			// Each match is one token: a run of non-space characters that does not start with a
			// quote, or a whole quoted group. For -d3 "-c init" the tokens are -d3 and "-c init";
			// the quotes are removed later from the assembled command.
			while (matcher.find())
				listOpt.add(matcher.group(1));

			// Converts the collected Object[] into the String[] the generator expects.
			options = Arrays.copyOf(listOpt.toArray(), listOpt.toArray().length, String[].class);
		}

		// A configuration without a stored port gets 3333.
		int storedPort = configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber",
				IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_PORT);

		IProject project = MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(configuration);

		// generate fully qualified path to script from elements in the launch config
		File scriptFile = OpenOCDEnvironmentVariableResolver.resolveOpenOCDScriptPath(configuration);

		// Without an existing script no process is started, and the caller receives null.
		if ((scriptFile == null) || (!scriptFile.exists())) {
			return null;
		}

		// Variables such as ${openstm32_openocd_path} in the stored or default command are
		// expanded before the command is split into words.
		String openocdCmd = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(configuration.getAttribute(
				IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, IOPENOCDLaunchConfigurationConstants.defaultOpenOcdCommand));
		// Out-of-range values become an empty string: 3333 gives "3333", while 0 or 70000 give "".
		String openocdPort = (storedPort <= 0 || storedPort > 65535) ? "": Integer.valueOf(storedPort).toString();

		String[] openocdCmdArgs = CommandLineUtils.argumentsToArray(openocdCmd);

		List<String> args = new ArrayList<String>();

		OpenOCDCmdGenerator openOcdCmdGenerator = new OpenOCDCmdGenerator(configuration, scriptFile);

		// Other modes add no arguments, so only the OpenOCD command words remain.
		if (mode.equals(ILaunchManager.DEBUG_MODE))
			args.addAll(openOcdCmdGenerator.getDebugCmd(programPath, openocdPort, options));
		else if (mode.equals(ILaunchManager.RUN_MODE))
			args.addAll(openOcdCmdGenerator.getRunCmd(programPath, options));

		// The command words come first, followed by the generator's arguments.
		String[] cmdarray = StringUtils.join(openocdCmdArgs,
				args.toArray(new String[args.size()]));

		for (int i = 0; i < cmdarray.length; i++) {
			// On Windows every backslash in every argument becomes a forward slash, so
			// C:\tools\openocd.exe becomes C:/tools/openocd.exe.
			if (System.getProperty("os.name").startsWith("Windows"))
				cmdarray[i] = cmdarray[i].replace('\\', '/');

			// Remove the double quotes
			if (cmdarray[i].contains("\""))
				cmdarray[i] = cmdarray[i].replace("\"", "");
		}

		String[] envps = null;
		// At most one environment entry is passed to the process.
		if (MCUExternalToolsPlugin.getOpenOcdEnvp() != null)
			envps = new String[] { MCUExternalToolsPlugin.getOpenOcdEnvp() };

		if (envps != null) {
			System.out.println("Environment variables for OpenOCD:");
			for (String envp : envps)
				System.out.println(envp);
			System.out.println();
		}

		// The full command line is echoed to standard output, together with the mode and the
		// script's directory.
		System.out.println(String.format("OpenOCD %s command (run in %s):",
				(mode.equals(ILaunchManager.RUN_MODE) ? "program" : "launch"), scriptFile.getParentFile().getAbsolutePath()));
		for (String arg : cmdarray)
			System.out.print(arg + " ");
		System.out.println();

		// Run mode, which only programs the target, works in the project directory; debug mode
		// works in the script's directory.
		ExternalProcessBuilder epb = new ExternalProcessBuilder(cmdarray, envps,
				mode.equals(ILaunchManager.RUN_MODE) ? new File(project.getLocation().toOSString()) : scriptFile.getParentFile());
		return epb.start("fr.ac6.mcu.debug", IMCUDebugConstants.OPENOCD_EXCEPTION_CODE, IStatus.ERROR, ExternalProcessConstants.StreamType.STDERR);
	}

}

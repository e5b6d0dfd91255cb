/*
 * Runs OpenOCD from an MCU launch configuration to erase or program the chip, and removes the
 * per-configuration OpenOCD script. doFlashMcu writes a temporary script, either copied from a
 * user script or generated, and builds OpenOCD arguments for the chosen mode. It runs the command
 * through a CDT build runner into the CDT console, then deletes its temporary files and refreshes
 * the project. doFlashSelectedProject wraps it in a user job for the selected project's
 * configuration, with the mode passed in by the caller.
 */
package fr.ac6.mcu.debug.commands;

import fr.ac6.mcu.debug.launching.MCUGDBJtagDSFLaunchConfigurationDelegate;
import fr.ac6.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import fr.ac6.mcu.debug.openocd.engine.generator.OpenOCDCmdGenerator;
import fr.ac6.mcu.debug.openocd.engine.generator.OpenOCDScriptGenerator;
import fr.ac6.mcu.debug.openocd.setup.MCUDebugOpenOCDCommonSetupManager;
import fr.ac6.mcu.debug.openocd.variables.OpenOCDEnvironmentVariableResolver;
import fr.ac6.mcu.debug.ui.LaunchMessages;
import fr.ac6.mcu.debug.ui.MCULaunchShortcut;
import fr.ac6.mcu.externaltools.MCUExternalToolsPlugin;
import fr.ac6.mcu.ide.utils.CommandLineUtils;
import fr.ac6.mcu.utils.files.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.ICommandLauncher;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.debug.core.CDebugUtils;
import org.eclipse.cdt.internal.core.BuildRunnerHelper;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Abstract class that defines a flash handler for this plug-in.
 */
public abstract class FlashHandler extends AbstractHandler {
	
	/** Flash operation mode. */
	public enum FlashMode {
		/**
		 * ERASE runs the generator's erase command; PROGRAM runs its program command on the launch
		 * configuration's program path.
		 */
		PROGRAM,
		ERASE
	}
	
	/**
	 * Flash the MCU using OpenOCD.
	 * 
	 * @param configuration : the current running configuration.
	 * @param mode : flash mode, ERASE or PROGRAM.
	 * @param hasToReset : boolean true = reset MCU after the operation.
	 * @param monitor : progress monitor.
	 * @return flash operation status.
	 */
	public static int doFlashMcu(final ILaunchConfiguration configuration, 
			final FlashMode mode, final boolean hasToReset, IProgressMonitor monitor) {
		
		IProject project = null;
		File scriptFile = null;
		File tmpScriptFile = null;
		// Set only when the ELF path needs a whitespace-free copy, and deleted in the finally
		// block.
		File tmpElf = null;
		int status = 0;
		
		// Returns -1 without a project or when an exception is caught below. It stays 0 when no
		// script or OpenOCD command is available; otherwise it holds the build result.
		project = MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(configuration);
		if (project == null) {
			return -1;
		}
		// Created before the try so the finally block can close it on every path.
		BuildRunnerHelper buildRunnerHelper = new BuildRunnerHelper(project);
		
		try {
			// The temporary script lands in the project root as stm32.flash.<random>.cfg and is
			// deleted in the finally block, even when scriptFile is set to null below.
			scriptFile = File.createTempFile("stm32.flash.", ".cfg", project.getLocation().toFile());   //$NON-NLS-1$ //$NON-NLS-2$
			tmpScriptFile = scriptFile;
			
			// The scripting mode is read from the configuration, falling back to the default mode
			// when the attribute is unset.
			MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode scriptingMode = MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode.fromConfigurationAttributeKey(
                    configuration.getAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT_CHOICE", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_SCRIPTING_MODE) //$NON-NLS-1$
               );

			if (MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode.END_USER_PROVIDED.equals(scriptingMode)) {
                // The user script is copied into the temp file's folder under the temp file's
                // name. A missing script or a failed copy clears scriptFile and skips the run.
                final File endUserScriptFile = OpenOCDEnvironmentVariableResolver.resolveOpenOCDScriptPath(configuration); 
                if (endUserScriptFile != null && endUserScriptFile.exists()) {
                    boolean copiedOk = FileUtils.copyFileInto(
                    		endUserScriptFile, 
                    		scriptFile.getName(), 
                    		scriptFile.getParentFile()
                     );

                    if (!copiedOk) {
                        scriptFile = null;
                    }
                } else {
                    scriptFile = null;
                }
            } else {
                // In any other mode the generator writes the script into the temp file. Its return
                // value replaces scriptFile and is checked for null below.
                scriptFile = new OpenOCDScriptGenerator(configuration, scriptFile).generate();
            }
			
			if (scriptFile != null && scriptFile.exists()) {
				// Launch variables in the OpenOCD command are expanded. An undefined variable
				// throws, and the catch turns that into status -1.
				String openocdCmd = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(
						configuration.getAttribute("fr.ac6.mcu.ide.OPENOCD_NAME", IOPENOCDLaunchConfigurationConstants.defaultOpenOcdCommand)); //$NON-NLS-1$
				
				List<String> args = new ArrayList<String>();
				OpenOCDCmdGenerator openOcdCmdGenerator = new OpenOCDCmdGenerator(configuration, scriptFile);
				// A PROGRAM run with no program path leaves args empty, and OpenOCD still runs
				// below without arguments.
				if (mode.equals(FlashMode.ERASE)) {
					args.addAll(openOcdCmdGenerator.getEraseCmd());
				} else if (mode.equals(FlashMode.PROGRAM)) {
					IPath programPath = CDebugUtils.getProgramPath(configuration);
					if (programPath != null) {
						String program = programPath.toPortableString();
						// work on a temporary copy of the ELF when its path contains whitespace
						if (CommandLineUtils.containsWhitespace(program)) {
							// The program path is resolved against the project location; if that
							// file is missing, the original path is kept.
							File srcElf = new File(project.getLocation().toFile(), programPath.toOSString());
							if (srcElf != null && srcElf.exists()) {
								// The copy sits next to the original ELF; deleteOnExit is a
								// fallback to the delete in the finally block.
								tmpElf = File.createTempFile(".sw4stm32.", ".elf.tmp", srcElf.getParentFile());
								if (tmpElf != null && tmpElf.exists()) {
									tmpElf.deleteOnExit();
									if (FileUtils.copyContentFolderInto(srcElf, tmpElf)) {
										// Passes the copy as a path relative to the project root.
										// For a project at /work/demo and program Debug/my
										// app.elf, the copy /work/demo/Debug/.sw4stm32.42.elf.tmp
										// becomes Debug/.sw4stm32.42.elf.tmp, which has no space.
										// A failed copy keeps the original path.
										program = new File(project.getLocation().toFile().getAbsolutePath()).toURI().relativize(new File(tmpElf.getAbsolutePath()).toURI()).getPath();
									}
								}
							}
						}
						args.addAll(openOcdCmdGenerator.getProgramCmd(program, hasToReset));
					}
				} 
				
				String[] envp = null;
				// The environment gets the single entry supplied by the external tools plug-in;
				// envp stays null when the plug-in supplies none.
				if (MCUExternalToolsPlugin.getOpenOcdEnvp() != null) {
					envp = new String[] { MCUExternalToolsPlugin.getOpenOcdEnvp() };
				}
				
				// A null monitor is replaced so the task calls and the sub-monitors below have a
				// target.
				if (monitor == null) {
					monitor = new NullProgressMonitor();
				}
				if (mode.equals(FlashMode.ERASE)) {
					monitor.beginTask(LaunchMessages.EraseHandler_Erase_Message_Text, IProgressMonitor.UNKNOWN);
				} else if (mode.equals(FlashMode.PROGRAM)) {
					monitor.beginTask(LaunchMessages.ProgramHandler_ProgramminChip_Message_Text, IProgressMonitor.UNKNOWN);
				}
				IConsole console = CCorePlugin.getDefault().getConsole();
				console.start(project);
				ICommandLauncher launcher = new CommandLauncher();
				
				// When the command string gives no path, OpenOCD is not run and status stays 0.
				IPath openOCDCommand = CommandLineUtils.commandStringToIPath(openocdCmd);
				if (openOCDCommand != null) {
					// OpenOCD runs with the project location as its working directory, and its
					// output goes to the CDT console started for the project.
					buildRunnerHelper.setLaunchParameters(launcher, openOCDCommand, args.toArray(new String[0]), project.getLocationURI(), envp);
					buildRunnerHelper.prepareStreams(new ErrorParserManager(project, project.getLocationURI(), null, null), null, console, new SubProgressMonitor(monitor, 100, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
					if (mode.equals(FlashMode.ERASE)) {
						buildRunnerHelper.greeting(LaunchMessages.EraseHandler_Erase_Message_Text);
					} else if (mode.equals(FlashMode.PROGRAM)) {
						buildRunnerHelper.greeting(String.format(LaunchMessages.ProgramHandler_ProgrammingProject_Message_Text, project.getName()));
					}
					// The result of build becomes the returned status; the command line and
					// arguments are then echoed to standard output.
					status =  buildRunnerHelper.build(new SubProgressMonitor(monitor, 100, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
					System.out.println("cmd : " + launcher.getCommandLine().trim());   //$NON-NLS-1$
					for (String arg : launcher.getCommandArgs()) {
						System.out.println("arg : " + arg); //$NON-NLS-1$
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		} finally {
			// Cleanup runs on every path, including caught exceptions. Refreshing at depth one
			// covers the temporary script, which sits directly in the project folder.
			try {
				buildRunnerHelper.close();
			} catch (IOException e) {}
			if (tmpScriptFile != null && tmpScriptFile.exists()) {
				try {
					FileUtils.delete(tmpScriptFile.toPath());
				} catch (IOException e) {}
			}
			if (tmpElf != null && tmpElf.exists()) {
				try {
					FileUtils.delete(tmpElf.toPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (project != null) {
				try {
					project.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
				} catch (CoreException e) {}
			}
			if (monitor != null) {
				monitor.done();
			}
		}
		return status;
	}
	
	/**
	 * Runs doFlashMcu, resetting after, in a job for the MCU launch configuration of the selected
	 * project; the job's status reports OpenOCD's exit status.
	 */
	protected Object doFlashSelectedProject(ExecutionEvent event, final FlashMode mode) {
		IResource resource = Adapters.adapt(HandlerUtil.getCurrentStructuredSelection(event).getFirstElement(), IResource.class);
		// The first selected element is adapted to a resource. Without one, or without an MCU
		// launch configuration for its project, nothing is scheduled and null is returned.
		final ILaunchConfiguration configuration = resource == null ? null : MCULaunchShortcut.getLaunchConfiguration(resource.getProject());
		if (configuration == null) {
			return null;
		}
		// The job is titled with the erase or programming message and always asks doFlashMcu to
		// reset after the operation.
		Job job = Job.create(mode.equals(FlashMode.ERASE) ? LaunchMessages.EraseHandler_Erase_Message_Text : LaunchMessages.ProgramHandler_ProgramminChip_Message_Text, monitor -> {
			int status = doFlashMcu(configuration, mode, true, monitor);
			// Status 0 is success. Any other value, including -1 from doFlashMcu, becomes an error
			// carrying that code; for example, 1 gives "OpenOCD ended with exit status 1".
			return status == 0 ? Status.OK_STATUS
					: new Status(IStatus.ERROR, "fr.ac6.mcu.debug", status, "OpenOCD ended with exit status " + status, null); //$NON-NLS-1$ //$NON-NLS-2$
		});
		job.setUser(true);
		job.schedule();
		// The job is returned as the handler result while it may still be running.
		return job;
	}

	/**
	 * Remove the local OpenOCD script associated to the launch (finally).
	 * 
	 * @param configuration : the current running configuration.
	 */
	public static void doRemoveOpenOcdScript(final ILaunchConfiguration configuration) {
		// Deletes the script file the generator keeps for this configuration's name in the
		// project, then refreshes the project one level down so the workspace drops it. A project
		// that does not exist is skipped.
		IProject project = MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(configuration);
		if (project != null && project.exists()) {
			File openOcdScriptFile = OpenOCDScriptGenerator.getLocalScriptFile(project, configuration.getName());
			if (openOcdScriptFile != null && openOcdScriptFile.exists()) {
				// delete it
				try {
					FileUtils.delete(openOcdScriptFile.toPath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				project.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
			} catch (CoreException e) {}
		}
	}
}

/*
 * Tests the Program chip and Erase chip commands by running the flash handlers on a project whose
 * OpenOCD command is wrapped by a recording command from TestProjects. That command writes its
 * working directory and each argument to openocd.args, one per line, and then runs
 * /usr/bin/openocd, which exits with status 1 when no probe is attached. configuration creates a
 * fresh project and sets the project and record fields that runCommand and the assertions read, so
 * it must be called first in each test.
 */
package fr.ac6.mcu.debug.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.mcu.debug.commands.EraseHandler;
import fr.ac6.mcu.debug.commands.FlashHandler;
import fr.ac6.mcu.debug.commands.FlashHandler.FlashMode;
import fr.ac6.mcu.debug.commands.ProgramHandler;
import fr.ac6.mcu.debug.launching.MCUGDBJtagDSFLaunchConfigurationDelegate;
import fr.ac6.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import fr.ac6.mcu.debug.openocd.engine.generator.OpenOCDScriptGenerator;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.ISources;
import org.junit.jupiter.api.Test;

/**
 * Program chip and Erase chip.
 */
public class FlashTest {
	private IProject project;
	private File record;

	ILaunchConfigurationWorkingCopy configuration(String elf) throws Exception {
		project = TestProjects.create("");
		// The new project comes with Debug/blink.elf; any other ELF name is produced by moving
		// that file.
		if (!elf.equals("Debug/blink.elf")) {
			project.getFile("Debug/blink.elf").move(project.getFile(elf).getFullPath(), true, null);
		}
		// CoreModel turns the ELF file into the IBinary that createConfiguration takes.
		IBinary binary = (IBinary) CoreModel.getDefault().create(project.getFile(elf));
		ILaunchConfigurationWorkingCopy wc = MCUGDBJtagDSFLaunchConfigurationDelegate.createConfiguration(binary, ILaunchManager.DEBUG_MODE).getWorkingCopy();
		record = new File(project.getLocation().toFile(), "openocd.args");
		// Replaces the OpenOCD command with the recording wrapper around /usr/bin/openocd.
		wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, TestProjects.recordingCommand(project.getLocation().toFile(), record, "/usr/bin/openocd").getPath());
		return wc;
	}

	/** Runs the command's handler on the project selection and returns OpenOCD's arguments. */
	List<String> runCommand(FlashHandler handler) throws Exception {
		EvaluationContext context = new EvaluationContext(null, new Object());
		// The handlers find the project through the current selection, so the context carries it
		// as the one selected element.
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(project));
		// execute returns the Job it scheduled; joining waits for OpenOCD to finish before the
		// record is read.
		Job job = (Job) handler.execute(new ExecutionEvent(null, Collections.emptyMap(), null, context));
		job.join();
		assertEquals(1, job.getResult().getCode(), "OpenOCD's exit status without a probe");
		// The first recorded line is the working directory, then each argument in order.
		return Arrays.asList(TestProjects.read(record).split("\n"));
	}

	@Test
	public void programRunsOpenOcdOnATemporaryScript() throws Exception {
		configuration("Debug/blink.elf").doSave();
		List<String> args = runCommand(new ProgramHandler());
		assertEquals(project.getLocation().toOSString(), args.get(0));
		assertEquals("-f", args.get(1));
		// The script given with -f is a temporary file named stm32.flash.*, deleted once the run
		// ends.
		assertTrue(new File(args.get(2)).getName().startsWith("stm32.flash."), args.get(2));
		assertFalse(new File(args.get(2)).exists());
		assertEquals(Arrays.asList("-c", "program {Debug/blink.elf} verify reset exit"), args.subList(3, 5));
	}

	@Test
	public void eraseRunsTheEraseCommand() throws Exception {
		configuration("Debug/blink.elf").doSave();
		List<String> args = runCommand(new EraseHandler());
		// Arguments 3 to 10 are the four -c commands of an erase, after the working directory and
		// the -f script.
		assertEquals(Arrays.asList("-c", "init", "-c", "reset halt", "-c", "flash erase_sector 0 0 last", "-c", "shutdown"), args.subList(3, 11));
	}

	@Test
	public void programCopiesAnElfWhosePathHasASpace() throws Exception {
		ILaunchConfiguration config = configuration("Debug/my blink.elf").doSave();
		// Called directly rather than through a handler; with this flag the recorded program line
		// ends in "verify exit", without reset.
		assertEquals(1, FlashHandler.doFlashMcu(config, FlashMode.PROGRAM, false, null));
		List<String> args = Arrays.asList(TestProjects.read(record).split("\n"));
		String program = args.get(args.size() - 1);
		// An ELF path with a space is replaced by a temporary copy named
		// .sw4stm32.<digits>.elf.tmp in the same Debug folder.
		assertTrue(program.matches("program \\{Debug/\\.sw4stm32\\.\\d+\\.elf\\.tmp\\} verify exit"), program);
		// substring(9) skips the nine characters of "program {", giving the copy's path, which
		// must be gone after the run.
		assertFalse(new File(project.getLocation().toFile(), program.substring(9, program.indexOf('}'))).exists());
	}

	@Test
	public void nothingIsFlashedWithoutScriptOrProject() throws Exception {
		ILaunchConfigurationWorkingCopy wc = configuration("Debug/blink.elf");
		wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPTING_MODE, "user_defined");
		wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT, "missing.cfg");
		// A missing user script returns 0 and OpenOCD never runs, so nothing is recorded.
		assertEquals(0, FlashHandler.doFlashMcu(wc, FlashMode.ERASE, true, null));
		assertFalse(record.exists());

		// An empty project attribute makes the flash return -1.
		wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
		assertEquals(-1, FlashHandler.doFlashMcu(wc, FlashMode.PROGRAM, true, null));

		ILaunchConfiguration config = configuration("Debug/blink.elf").doSave();
		File script = OpenOCDScriptGenerator.getLocalScriptFile(config);
		assertTrue(script.exists());
		// doRemoveOpenOcdScript deletes the script that saving the configuration generated.
		FlashHandler.doRemoveOpenOcdScript(config);
		assertFalse(script.exists());

		// an OpenOCD command that cannot be resolved fails the flash
		ILaunchConfigurationWorkingCopy unresolved = config.getWorkingCopy();
		unresolved.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, "${no_such_variable}/openocd");
		assertEquals(-1, FlashHandler.doFlashMcu(unresolved, FlashMode.ERASE, true, null));
	}
}

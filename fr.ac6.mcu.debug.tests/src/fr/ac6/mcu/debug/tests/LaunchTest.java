/*
 * Launches configurations end to end with the OpenOCD command wrapped by a recording command, and
 * checks the arguments OpenOCD receives, the processes added to a launch, that OpenOCD stops when
 * GDB ends or the launch fails or is cancelled, the pre-launch checks and the process factory.
 * ErrorDialog.AUTOMATED_MODE is turned off for the class so the OpenOCD failure report opens as a
 * real shell, found by its title. After each test every launch is terminated and every open report
 * closed. The widget-tree search find is shared with DebuggerTabTest.
 */
package fr.ac6.mcu.debug.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.mcu.debug.IMCUDebugConstants;
import fr.ac6.mcu.debug.launching.MCUGDBJtagDSFLaunchConfigurationDelegate;
import fr.ac6.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import fr.ac6.mcu.debug.openocd.processanalyzer.logger.OpenOCDRuntimeProcess;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.dsf.gdb.launching.GDBProcess;
import org.eclipse.cdt.dsf.gdb.launching.InferiorRuntimeProcess;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.RuntimeProcess;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The pre-launch check, debug and run launches, the process factory and the OpenOCD
 * failure report.
 */
public class LaunchTest {
	private IProject project;
	private File record;

	/** A debug configuration of the project's ELF whose OpenOCD command records, then runs the command. */
	ILaunchConfigurationWorkingCopy configuration(String openocd) throws Exception {
		project = TestProjects.create("");
		IBinary binary = (IBinary) CoreModel.getDefault().create(project.getFile("Debug/blink.elf"));
		ILaunchConfigurationWorkingCopy wc = MCUGDBJtagDSFLaunchConfigurationDelegate.createConfiguration(binary, ILaunchManager.DEBUG_MODE).getWorkingCopy();
		record = new File(project.getLocation().toFile(), "openocd.args");
		// The wrapped command is /usr/bin/openocd or, in some tests, "sleep 60 ||", whose OpenOCD
		// process is still running when terminatingGdbTerminatesOpenOcd checks it.
		wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, TestProjects.recordingCommand(project.getLocation().toFile(), record, openocd).getPath());
		return wc;
	}

	List<String> recordedLines() throws Exception {
		// OpenOCD starts apart from the launch call, so the record is read only once the file
		// exists.
		TestProjects.waitUntil("OpenOCD to start", () -> record.exists());
		return Arrays.asList(TestProjects.read(record).split("\n"));
	}

	static IProcess process(ILaunch launch, Class<?> type) {
		// Returns the first process of the given type in the launch and throws when there is none.
		return Arrays.stream(launch.getProcesses()).filter(type::isInstance).findFirst().orElseThrow();
	}

	static Shell openOcdReport() {
		// Returns null when no report is open, which ends the closing loop in terminateLaunches.
		return Arrays.stream(Display.getCurrent().getShells()).filter(s -> IMCUDebugConstants.OPENOCD_EXCEPTION_TITLE.equals(s.getText())).findFirst().orElse(null);
	}

	/**
	 * Depth-first search in child order; a matching composite is added before its own descendants
	 * are searched.
	 */
	static <T extends Control> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new java.util.ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Composite) {
				found.addAll(find((Composite) child, type));
			}
		}
		return found;
	}

	@BeforeAll
	public static void showDialogs() {
		// With AUTOMATED_MODE left on, ErrorDialog would not open, and the report tests would find
		// no shell.
		ErrorDialog.AUTOMATED_MODE = false;
	}

	@AfterEach
	public void terminateLaunches() throws Exception {
		for (ILaunch launch : DebugPlugin.getDefault().getLaunchManager().getLaunches()) {
			launch.terminate();
		}
		// getShells is queried again after each close, so the loop ends only when no report
		// remains.
		for (Shell shell = openOcdReport(); shell != null; shell = openOcdReport()) {
			shell.close();
		}
	}

	@Test
	public void debugStartsOpenOcdAndGdbAndReportsTheOpenOcdTrace() throws Exception {
		ILaunchConfigurationWorkingCopy wc = configuration("/usr/bin/openocd");
		// Quotes group "-c init" into one argument, as the expected argument list below shows.
		wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_OTHER_OPTIONS, "-d3 \"-c init\" -f x");
		ILaunch launch = wc.doSave().launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor());

		File script = new File(project.getLocation().toFile(), project.getName() + "_Debug.cfg");
		// OpenOCD gets the project folder as working directory, then -f with the generated script
		// and the gdb port command, and the user options last.
		assertEquals(Arrays.asList(project.getLocation().toOSString(), "-f", script.getPath(), "-c", "gdb_port 3333", "-d3", "-c init", "-f", "x"), recordedLines());
		assertEquals("openocd", process(launch, OpenOCDRuntimeProcess.class).getLabel());
		assertTrue(!process(launch, GDBProcess.class).isTerminated());

		// Waits until some report's details list the open-failure line from the OpenOCD trace.
		TestProjects.waitUntil("the OpenOCD report with its trace", () -> Arrays.stream(Display.getCurrent().getShells())
				.filter(s -> IMCUDebugConstants.OPENOCD_EXCEPTION_TITLE.equals(s.getText())).anyMatch(LaunchTest::showsOpenFailed));
	}

	/** Whether the details of an OpenOCD report show OpenOCD's failure to open the probe. */
	static boolean showsOpenFailed(Shell report) {
		// The details list is only created once Details is pressed, so the button is pressed when
		// no list exists yet.
		if (find(report, org.eclipse.swt.widgets.List.class).isEmpty()) {
			find(report, Button.class).stream().filter(b -> b.getText().startsWith("&Details")).forEach(b -> b.notifyListeners(SWT.Selection, null));
		}
		return find(report, org.eclipse.swt.widgets.List.class).stream().anyMatch(l -> Arrays.stream(l.getItems()).anyMatch(item -> item.startsWith("Error") && item.endsWith("open failed")));
	}

	@Test
	public void terminatingGdbTerminatesOpenOcd() throws Exception {
		ILaunch launch = configuration("sleep 60 ||").doSave().launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor());
		IProcess openocd = process(launch, OpenOCDRuntimeProcess.class);
		assertTrue(!openocd.isTerminated());
		// Ending GDB must also end OpenOCD, which is awaited rather than checked at once.
		process(launch, GDBProcess.class).terminate();
		TestProjects.waitUntil("OpenOCD to end", openocd::isTerminated);
	}

	@Test
	public void runProgramsTheElfFromTheProjectFolder() throws Exception {
		ILaunchConfigurationWorkingCopy wc = configuration("/usr/bin/openocd");
		// a double-quoted OpenOCD command, as the default one is, runs without its quotes
		wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, '"' + wc.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, "") + '"');
		wc.doSave().launch(ILaunchManager.RUN_MODE, new NullProgressMonitor());
		List<String> lines = recordedLines();
		assertEquals(project.getLocation().toOSString(), lines.get(0));
		// A run launch records the program command as its last argument, relative to the project
		// folder.
		assertEquals("program {Debug/blink.elf} verify reset exit", lines.get(lines.size() - 1));
	}

	@Test
	public void failedOrCancelledLaunchesStopOpenOcd() throws Exception {
		ILaunchConfigurationWorkingCopy wc = configuration("sleep 60 ||");
		// A GDB that does not exist makes the launch throw after OpenOCD has started.
		wc.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", "/no/such/gdb");
		assertThrows(CoreException.class, () -> wc.doSave().launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor()));
		// The first process of the first launch is OpenOCD, which must end after the failure.
		IProcess openocd = DebugPlugin.getDefault().getLaunchManager().getLaunches()[0].getProcesses()[0];
		TestProjects.waitUntil("OpenOCD to end after a failure", openocd::isTerminated);

		MCUGDBJtagDSFLaunchConfigurationDelegate delegate = new MCUGDBJtagDSFLaunchConfigurationDelegate();
		ILaunch launch = delegate.getLaunch(wc, ILaunchManager.DEBUG_MODE);
		NullProgressMonitor cancelled = new NullProgressMonitor();
		cancelled.setCanceled(true);
		// Launching with a monitor already cancelled still gives the launch a first process, which
		// must then end.
		delegate.launch(wc, ILaunchManager.DEBUG_MODE, launch, cancelled);
		TestProjects.waitUntil("OpenOCD to end after a cancel", () -> launch.getProcesses()[0].isTerminated());
	}

	@Test
	public void preLaunchCheckAbortsOnMissingOpenOcdOrScript() throws Exception {
		ILaunchConfigurationWorkingCopy wc = configuration("/usr/bin/openocd");
		MCUGDBJtagDSFLaunchConfigurationDelegate delegate = new MCUGDBJtagDSFLaunchConfigurationDelegate();
		wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, "/no/such/openocd");
		// A path that does not exist fails the check with "not found".
		assertEquals("OpenOCD Binary not found", assertThrows(CoreException.class, () -> delegate.preLaunchCheck(wc, ILaunchManager.DEBUG_MODE, null)).getMessage());
		wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, record.getPath());
		TestProjects.write(record, "");
		// An existing file that is not a runnable OpenOCD fails with "cannot be executed" instead.
		assertEquals("OpenOCD Binary cannot be executed", assertThrows(CoreException.class, () -> delegate.preLaunchCheck(wc, ILaunchManager.DEBUG_MODE, null)).getMessage());
		wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, "/usr/bin/openocd");
		wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPTING_MODE, "user_defined");
		wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT, "missing.cfg");
		// With a working OpenOCD, a missing user script is the next check to fail; only the start
		// of its message is fixed.
		assertTrue(assertThrows(CoreException.class, () -> delegate.preLaunchCheck(wc, ILaunchManager.DEBUG_MODE, null)).getMessage().startsWith("OpenOCD Script not found"));
	}

	@Test
	public void processFactoryMakesEachKindOfProcess() throws Exception {
		ILaunchConfigurationWorkingCopy wc = configuration("/usr/bin/openocd");
		// Selects the plugin's own process factory, which DebugPlugin.newProcess uses for this
		// launch.
		wc.setAttribute(DebugPlugin.ATTR_PROCESS_FACTORY_ID, IMCUDebugConstants.DEBUGGER_ATTR_PROCESS_FACTORY_ID_DEFAULT);
		ILaunch launch = new org.eclipse.debug.core.Launch(wc, ILaunchManager.RUN_MODE, null);
		String type = "org.eclipse.cdt.dsf.gdb.createProcessType";
		// The DSF create-process-type attribute set to inferiorProcess yields an
		// InferiorRuntimeProcess.
		assertInstanceOf(InferiorRuntimeProcess.class, DebugPlugin.newProcess(launch, new ProcessBuilder("true").start(), "a", Map.of(type, "org.eclipse.cdt.dsf.gdb.inferiorProcess")));
		// Without attributes the factory returns a plain RuntimeProcess, not a subclass, since the
		// class is compared exactly.
		assertEquals(RuntimeProcess.class, DebugPlugin.newProcess(launch, new ProcessBuilder("true").start(), "b", null).getClass());
	}
}

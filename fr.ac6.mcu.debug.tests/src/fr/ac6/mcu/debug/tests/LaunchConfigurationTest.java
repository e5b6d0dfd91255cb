/*
 * Checks that createConfiguration fills a new launch configuration from the project's board
 * settings and writes the generated OpenOCD script in the project folder, that a real openocd on
 * the PATH accepts every combination of the generator's options, and that a missing project, an
 * unknown board or an unusable output path gives null instead of a configuration or a script.
 */
package fr.ac6.mcu.debug.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.mcu.debug.launching.MCUGDBJtagDSFLaunchConfigurationDelegate;
import fr.ac6.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import fr.ac6.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants.ResetMode;
import fr.ac6.mcu.debug.openocd.engine.generator.OpenOCDScriptGenerator;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.junit.jupiter.api.Test;

/**
 * Creating a launch configuration for a project, and generating its OpenOCD script.
 */
public class LaunchConfigurationTest {

	@Test
	public void createConfigurationSavesTheBoardDefaultsAndGeneratesTheScript() throws Exception {
		// The toolchain prefix given here shows up as the GDB command name, arm-none-eabi-gdb.
		IProject project = TestProjects.create("arm-none-eabi-");
		ILaunchConfiguration config = MCUGDBJtagDSFLaunchConfigurationDelegate.createConfiguration(project, ILaunchManager.DEBUG_MODE);

		// The name is the project name followed by the mode's label, Debug here and Run below.
		assertEquals(project.getName() + " Debug", config.getName());
		assertEquals("STM32F401RETx", config.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_PROJECT_MCU, ""));
		assertEquals("NUCLEO-F401RE", config.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_PROJECT_BOARD, ""));
		assertEquals("swd", config.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE, ""));
		assertEquals("stlink-v2-1", config.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_DEVICE, ""));
		assertEquals("fr.ac6.managedbuild.config.gnu.cross.exe.debug.1", config.getAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", ""));
		assertEquals("arm-none-eabi-gdb", config.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", ""));
		// The script is named <project>_Debug.cfg and lies in the project folder, where it is read
		// back next.
		assertEquals(project.getName() + "_Debug.cfg", config.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT, ""));
		String script = TestProjects.read(new File(project.getLocation().toFile(), project.getName() + "_Debug.cfg"));
		assertTrue(script.contains("source [find interface/stlink.cfg]"), script);
		assertTrue(script.contains("transport select hla_swd"), script);
		assertTrue(script.contains("source [find target/stm32f4x.cfg]"), script);
		assertTrue(script.contains("adapter speed 4000"), script);
		assertTrue(script.contains("reset_config srst_only srst_nogate connect_assert_srst"), script);
	}

	/** Real OpenOCD reads every variant of the script and stops only for want of a probe. */
	@Test
	public void openOcdAcceptsEveryGeneratedScript() throws Exception {
		IProject project = TestProjects.create("");
		ILaunchConfigurationWorkingCopy wc = MCUGDBJtagDSFLaunchConfigurationDelegate.createConfiguration(project, ILaunchManager.DEBUG_MODE).getWorkingCopy();
		File script = new File(project.getLocation().toFile(), "variant.cfg");
		// Covers 2 interfaces times every ResetMode times 2 shareable values; the low-power flag
		// follows the shareable flag, so both are toggled together.
		for (String dbgIf : new String[] { "swd", "jtag" }) {
			for (ResetMode reset : ResetMode.values()) {
				for (boolean shareable : new boolean[] { false, true }) {
					wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE, dbgIf);
					wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_RESET_MODE, reset.getConfigurationAttributeKey());
					wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_DEVICE_SHAREABLE_ALLOWED, Boolean.toString(shareable));
					wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_LOW_POWER_MODE_ALLOWED, Boolean.toString(shareable));
					// When given an output file, generate returns that same file on success.
					assertEquals(script, new OpenOCDScriptGenerator(wc, script).generate());
					// redirectErrorStream merges OpenOCD's error output into the stream read
					// below, where its Error lines appear.
					Process openocd = new ProcessBuilder("openocd", "-f", script.getPath(), "-c", "init").redirectErrorStream(true).start();
					// Reading all output before waitFor keeps OpenOCD from blocking on a full
					// pipe.
					String output = new String(openocd.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
					assertEquals(1, openocd.waitFor(), output);
					String[] errors = output.lines().filter(l -> l.startsWith("Error")).toArray(String[]::new);
					// Exactly one Error line and exit status 1: with shareable set it is the
					// failure to reach the stlink server, otherwise the failure to open a probe,
					// so the script itself raised no error.
					assertEquals(1, errors.length, output);
					assertTrue(errors[0].equals(shareable ? "Error: cannot connect to stlink server, errno: Connection refused" : "Error: open failed"), output);
				}
			}
		}
	}

	@Test
	public void noConfigurationOrScriptWhenTheDataIsMissing() throws Exception {
		// A null project gives no configuration at all.
		assertNull(MCUGDBJtagDSFLaunchConfigurationDelegate.createConfiguration((IProject) null, ILaunchManager.DEBUG_MODE));

		IProject project = TestProjects.create("");
		// Sets the board of the debug build configuration to an unknown name, so no MCU is found.
		new ProjectScope(project).getNode("fr.ac6.mcu.ide").put("prj_debug.board.fr.ac6.managedbuild.config.gnu.cross.exe.debug.1", "NO-SUCH-BOARD");
		ILaunchConfiguration config = MCUGDBJtagDSFLaunchConfigurationDelegate.createConfiguration(project, ILaunchManager.RUN_MODE);
		assertEquals(project.getName() + " Run", config.getName());
		// The MCU attribute is stored as an empty string, so the "?" default is not returned.
		assertEquals("", config.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_PROJECT_MCU, "?"));
		// With no MCU, generate returns null and writes no script file.
		assertNull(new OpenOCDScriptGenerator(config).generate());
		assertTrue(!OpenOCDScriptGenerator.getLocalScriptFile(config).exists());

		ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();
		// Setting the MCU alone is enough for generation to succeed.
		wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_PROJECT_MCU, "STM32F401RETx");
		assertNotNull(new OpenOCDScriptGenerator(wc).generate());
		File notAFolder = new File(project.getLocation().toFile(), "Debug/blink.elf");
		// An output path below a file cannot be created, so generate returns null.
		assertNull(new OpenOCDScriptGenerator(wc, new File(notAFolder, "x.cfg")).generate());
	}
}

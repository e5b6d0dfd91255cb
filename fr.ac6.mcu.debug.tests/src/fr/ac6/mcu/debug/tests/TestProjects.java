package fr.ac6.mcu.debug.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;

/**
 * Test helpers: an MCU project (a .cproject with one build configuration and an ELF file), a
 * stand-in OpenOCD command that records its arguments and folder, and waiting on the UI thread.
 */
public class TestProjects {
	/**
	 * Gives each project a new name (blink0, blink1, …) so tests in one run never collide.
	 */
	private static int counter;

	/** A project with a .cproject whose tool chain has this prefix, and Debug/blink.elf. */
	public static IProject create(String prefix) throws CoreException, IOException {
		// An empty prefix writes an empty prefix option.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("blink" + counter++);
		project.create(null);
		project.open(null);
		File dir = project.getLocation().toFile();
		write(new File(dir, ".cproject"), "<cproject><storageModule moduleId=\"org.eclipse.cdt.core.settings\">"
				+ "<cconfiguration id=\"fr.ac6.managedbuild.config.gnu.cross.exe.debug.1\" name=\"Debug\">"
				+ "<toolChain id=\"tc.2\" superClass=\"fr.ac6.managedbuild.toolchain.gnu.cross.exe.debug\">"
				+ "<option superClass=\"fr.ac6.managedbuild.option.gnu.cross.prefix\" value=\"" + prefix + "\"/>"
				+ "<option superClass=\"fr.ac6.managedbuild.option.gnu.cross.path\" value=\"\"/>"
				+ "</toolChain></cconfiguration></storageModule></cproject>");
		new File(dir, "Debug").mkdir();
		// Only the ELF magic and a few identification bytes, enough for CoreModel to create an
		// IBinary. There is no code in it.
		Files.write(new File(dir, "Debug/blink.elf").toPath(), new byte[] { 0x7f, 'E', 'L', 'F', 1, 1, 1, 0 });
		// The files were written through java.io, so the workspace must be refreshed to see them.
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return project;
	}

	/**
	 * An executable that records its folder and arguments (one per line) in <code>record</code>,
	 * then runs <code>command</code> with the same arguments.
	 */
	public static File recordingCommand(File dir, File record, String command) throws IOException {
		File script = new File(dir, "openocd-recorder");
		// pwd overwrites the record and then each argument is appended on its own line. command is
		// not quoted, so it may hold shell syntax.
		write(script, "#!/bin/sh\npwd > '" + record + "'\nfor a in \"$@\"; do echo \"$a\" >> '" + record + "'; done\nexec " + command + " \"$@\"\n");
		script.setExecutable(true);
		return script;
	}

	public static void write(File file, String text) throws IOException {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** Runs the UI event loop until the condition holds, failing after 30 s. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// The deadline is 30 s from the call.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
			// Must run on the display thread, since getCurrent() returns null elsewhere. Pending
			// UI events are run, and the loop sleeps 20 ms only when none are waiting.
			if (!Display.getCurrent().readAndDispatch()) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
	}
}

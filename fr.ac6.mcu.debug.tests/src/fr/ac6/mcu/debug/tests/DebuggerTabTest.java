/*
 * Drives the Debugger tab of the launch dialog through its SWT widgets, as a user would, and
 * checks what it stores in launch configurations and the OpenOCD scripts generated from them.
 * Before each test a fresh shell holds the tab in a scrolled composite, a fresh project comes from
 * TestProjects, and the ST-LINK location property is cleared, so only tests that call startServer
 * see a server. Widgets are found by walking the shell's tree and matching their text or items, so
 * the lookups depend on the strings in LaunchMessages. Selection events are sent by hand with
 * notifyListeners, because setting a widget's state from code does not fire SWT listeners.
 * startServer runs a separate Java process and points the ST-LINK client at it through system
 * properties; dispose destroys that process after each test.
 */
package fr.ac6.mcu.debug.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.mcu.debug.launching.MCUGDBJtagDSFLaunchConfigurationDelegate;
import fr.ac6.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import fr.ac6.mcu.debug.openocd.engine.generator.OpenOCDScriptGenerator;
import fr.ac6.mcu.debug.stlinkclient.STLinkTcpClient;
import fr.ac6.mcu.debug.ui.LaunchMessages;
import fr.ac6.mcu.debug.ui.MCUDebuggerTab;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Debugger tab, driven through its widgets.
 */
public class DebuggerTabTest {
	/**
	 * Disposed after each test, which also disposes every control of the tab built under it.
	 */
	private Shell shell;
	private MCUDebuggerTab tab;
	private IProject project;
	/**
	 * Null unless startServer ran in this test; dispose destroys the process only when it is set.
	 */
	private Process server;

	@BeforeEach
	public void createTab() throws Exception {
		openTab();
		project = TestProjects.create("");
		// System properties are JVM-wide, so the location set by an earlier test's startServer
		// would otherwise still be seen by this tab.
		System.clearProperty(STLinkTcpClient.LOCATION_PROPERTY);
	}

	/** A new tab as in the launch dialog: in a scrolled composite that fills the window. */
	void openTab() {
		shell = new Shell();
		shell.setLayout(new FillLayout());
		ScrolledComposite scrolled = new ScrolledComposite(shell, SWT.V_SCROLL | SWT.H_SCROLL);
		// Both expand flags let the tab stretch to the scrolled composite's size instead of
		// keeping its preferred size.
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		tab = new MCUDebuggerTab();
		// createControl builds the widgets under the scrolled composite; getControl then returns
		// the tab's root, which must be set as the content below so the scrolled composite sizes
		// and scrolls it.
		tab.createControl(scrolled);
		scrolled.setContent(tab.getControl());
	}

	@AfterEach
	public void dispose() {
		shell.dispose();
		if (server != null) {
			server.destroy();
		}
	}

	/**
	 * Creates a debug-mode configuration for the test project and returns it as a working copy, so
	 * tests can change attributes without saving.
	 */
	ILaunchConfigurationWorkingCopy configuration() throws Exception {
		return MCUGDBJtagDSFLaunchConfigurationDelegate.createConfiguration(project, ILaunchManager.DEBUG_MODE).getWorkingCopy();
	}

	/** A saved configuration running a script of the user, opened for editing as the dialog does. */
	ILaunchConfigurationWorkingCopy userScript(String name, String script) throws Exception {
		// The script is always written as user.cfg, while the configuration may name another file
		// such as missing.cfg, giving a configuration that points at a script that does not exist.
		TestProjects.write(new File(project.getLocation().toFile(), "user.cfg"), script);
		ILaunchConfigurationWorkingCopy wc = configuration();
		wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPTING_MODE, "user_defined");
		wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_SCRIPT, name);
		// Saving and then taking a new working copy matches how the dialog opens a stored
		// configuration.
		return wc.doSave().getWorkingCopy();
	}

	<T> T widget(Class<T> type, java.util.function.Predicate<T> which) {
		// Collects every control under the shell depth-first with LaunchTest.find, keeps those of
		// the requested type and returns the first one the predicate accepts; when none matches,
		// orElseThrow fails the test at the lookup, and when several match, the first in child
		// order wins, which is what the t -> true table lookups rely on.
		return LaunchTest.find(shell, org.eclipse.swt.widgets.Control.class).stream().filter(type::isInstance).map(type::cast).filter(which).findFirst().orElseThrow();
	}

	Button button(String text) {
		return widget(Button.class, b -> b.getText().equals(text));
	}

	Combo combo(String item) {
		// Matches a combo by one of its items rather than its current text, so combo("SWD") finds
		// the interface combo whichever entry is selected.
		return widget(Combo.class, c -> Arrays.asList(c.getItems()).contains(item));
	}

	static void select(Combo combo, String item) {
		// indexOf gives -1 for an item the combo lacks, and Combo.select ignores an out-of-range
		// index, so the old selection then stays.
		combo.select(combo.indexOf(item));
		// select does not fire Selection, so the event is sent here for the tab to react as to a
		// user's choice.
		combo.notifyListeners(SWT.Selection, null);
	}

	static void click(Button button, boolean selection) {
		button.setSelection(selection);
		button.notifyListeners(SWT.Selection, null);
	}

	/**
	 * True only when the label with this exact text and every ancestor up to the shell are visible
	 * and the layout gave the label a non-empty area; a label with no such text throws from
	 * widget.
	 */
	boolean shows(String labelText) {
		Label label = widget(Label.class, l -> l.getText().equals(labelText));
		// getVisible reports only the control's own flag, so each ancestor has to be checked to
		// know the label can really be seen.
		for (org.eclipse.swt.widgets.Control c = label; c != shell; c = c.getParent()) {
			if (!c.getVisible()) {
				return false;
			}
		}
		// and laid out, with room
		return !label.getBounds().isEmpty();
	}

	/** Starts the ST-LINK server stand-in with two probes. */
	void startServer() throws Exception {
		int port;
		// Port 0 lets the system pick a free port; the socket is closed before the server starts
		// so the child process can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		File stub = new File("../stubs/stlink-server/STLinkServer.java");
		// Runs the Java source file directly with the same JDK as the tests; the two trailing
		// arguments describe the two probes that the tab's table later lists.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfr.ac6.mcu.stlinkserver.port=" + port, stub.getPath(),
				"A1:usb1:NUCLEO-F401RE", "B2:usb2:STM32F4DISCOVERY").start();
		// Blocks until the process writes its first output line, so the tests go on only once the
		// server has started.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		// STLinkTcpClient reads these two properties to find the server; the location is absolute
		// because the file path above is relative to the working directory.
		System.setProperty(STLinkTcpClient.LOCATION_PROPERTY, stub.getAbsolutePath());
		System.setProperty(STLinkTcpClient.PORT_PROPERTY, Integer.toString(port));
	}

	@Test
	public void editAndApplyRegeneratesTheScript() throws Exception {
		ILaunchConfigurationWorkingCopy wc = configuration();
		tab.initializeFrom(wc);
		// Sizing the shell after initializeFrom lays the tab out, so the bounds checks below see
		// real sizes.
		shell.setSize(1000, 1500);
		// The command field is the first text containing "openocd"; its whole value must then
		// equal the default command.
		assertEquals(IOPENOCDLaunchConfigurationConstants.defaultOpenOcdCommand, widget(Text.class, t -> t.getText().contains("openocd")).getText());
		assertEquals("SWD", combo("SWD").getText());
		assertEquals("4 MHz", combo("4 MHz").getText());
		assertTrue(tab.isValid(wc));

		Button show = button(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_ShowGeneratorOption_Button_Label);
		// One click on Show switches the button to Hide and reveals the generator options group.
		show.notifyListeners(SWT.Selection, null);
		assertEquals(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_HideGeneratorOption_Button_Label, show.getText());
		Group options = widget(Group.class, g -> g.getText().equals(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_GeneratorOption_Group_Label));
		Rectangle shown = options.getBounds();
		// The group must have an area and end within its parent's client area, so it both appears
		// and fits without scrolling.
		assertTrue(!shown.isEmpty() && shown.y + shown.height <= options.getParent().getClientArea().height, "the generator options appear");
		select(combo("SWD"), "JTAG");
		// Choosing JTAG changes the frequency combo's selection from 4 MHz to 9 MHz.
		assertEquals("9 MHz", combo("9 MHz").getText());
		select(combo("Hardware reset"), "Hardware reset");
		click(button(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Mode_EnableDebugInLowPower_Text), false);
		// The first multi-line text is taken as the OpenOCD options field.
		widget(Text.class, t -> (t.getStyle() & SWT.MULTI) != 0).setText("-d3");
		// a cleared port is reported; the apply keeps the stored port and applies the rest
		widget(Text.class, t -> t.getText().equals("3333")).setText("");
		assertFalse(tab.isValid(wc));
		assertEquals(LaunchMessages.LaunchConfigurationDebuggerTab_PortNumber_Invalid_Error_Text, tab.getErrorMessage());

		tab.performApply(wc);
		// The stored port keeps its old value of 3333 because the empty field is not applied.
		assertEquals(3333, wc.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", 0));
		// Regenerates the local script file from the attributes just applied.
		tab.updateDefaultLocalOpenOcdScript(wc);
		assertEquals("jtag", wc.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE, ""));
		// The frequency is stored as a kHz string: 9 MHz gives "9000.0", which the script writes
		// as adapter speed 9000.
		assertEquals("9000.0", wc.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_INTERFACE_FREQUENCY, ""));
		assertEquals("hard", wc.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_RESET_MODE, ""));
		assertEquals("-d3", wc.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_OTHER_OPTIONS, ""));
		assertTrue(wc.getAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_GENERATOR_OPTION, false));
		String script = TestProjects.read(OpenOCDScriptGenerator.getLocalScriptFile(wc));
		// Each expected line is followed by the platform line separator, so this also checks the
		// generator's line endings.
		for (String line : new String[] { "transport select hla_jtag", "adapter speed 9000", "reset_config srst_only srst_nogate", "\tmmw 0xE0042004 0 0x00000007" }) {
			assertTrue(script.contains(line + System.lineSeparator()), script);
		}

		// The generated file survives saving and is removed when the configuration is deleted.
		ILaunchConfiguration saved = wc.doSave();
		File generated = OpenOCDScriptGenerator.getLocalScriptFile(saved);
		assertTrue(generated.exists());
		saved.delete();
		assertFalse(generated.exists());
	}

	@Test
	public void userScriptIsCheckedForExistenceAndTcl() throws Exception {
		// Names missing.cfg while only user.cfg exists in the project folder.
		ILaunchConfigurationWorkingCopy wc = userScript("missing.cfg", "");
		tab.initializeFrom(wc);
		shell.setSize(1000, 1500);
		// initializeFrom itself sets the missing-file error, before any isValid call.
		assertEquals(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_InvalidFile_Error_Msg, tab.getErrorMessage());
		assertFalse(tab.isValid(wc));
		assertFalse(tab.canSave());
		assertTrue(shows(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_InvalidFile_Error_Text));

		// The script exists but has an unclosed brace, so the tab accepts it and only warns that
		// it cannot interpret it.
		tab.initializeFrom(userScript("user.cfg", "source [find interface/stlink.cfg]\nproc broken {"));
		// isValid is given the first copy, which still names missing.cfg, yet passes: the result
		// follows the script now held in the tab's widgets.
		assertTrue(tab.isValid(wc));
		assertFalse(shows(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_InvalidFile_Error_Text));
		assertTrue(shows(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_nonInterpretableFile_Warning_Text));
		// the user names a missing script: the error row takes the warning row's place
		widget(Text.class, t -> t.getText().endsWith("user.cfg")).setText("missing.cfg");
		assertTrue(shows(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_InvalidFile_Error_Text));
		ScrolledComposite scrolled = (ScrolledComposite) tab.getControl().getParent();
		// The scrolled composite's minimum size must equal the tab's preferred size after the row
		// swap, or part of the tab could not be scrolled to.
		assertEquals(tab.getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT), new Point(scrolled.getMinWidth(), scrolled.getMinHeight()), "the whole tab can be scrolled to");
	}

	@Test
	public void userScriptSharingTheStLinkListsTheServerProbes() throws Exception {
		// The server must be running before initializeFrom so the tab finds the probes when it
		// loads.
		startServer();
		// A user script that selects the tcp backend makes the tab tick the shareable box and
		// disable it, since the script decides; this script also raises no interpretation warning.
		tab.initializeFrom(userScript("user.cfg", "source [find interface/stlink-dap.cfg]\nst-link backend tcp\nsource [find target/stm32f4x.cfg]\n"));
		Button shareable = button(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_EnableShareableDevice_CheckBtn_Text);
		assertTrue(shareable.getSelection());
		assertFalse(shareable.getEnabled());
		assertFalse(shows(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_nonInterpretableFile_Warning_Text));
		assertEquals(2, widget(Table.class, t -> true).getItemCount());
	}

	@Test
	public void shareableStLinkSendsTheCheckedProbeToTheServer() throws Exception {
		startServer();
		ILaunchConfigurationWorkingCopy wc = configuration();
		// The shareable flag is stored as the string "true", not a boolean attribute.
		wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_DEVICE_SHAREABLE_ALLOWED, "true");
		tab.initializeFrom(wc);
		Table table = widget(Table.class, t -> true);
		assertEquals(2, table.getItemCount());
		// With probes listed but none checked, the tab is invalid and asks for one.
		assertFalse(tab.isValid(wc));
		assertEquals(LaunchMessages.LaunchConfigurationDebuggerTab_STLinkClient_No_STLink_Selected_Text, tab.getErrorMessage());

		// setChecked fires no event, so a Selection with detail CHECK and the item is sent as SWT
		// does for a user's tick.
		table.getItem(1).setChecked(true);
		Event check = new Event();
		check.item = table.getItem(1);
		check.detail = SWT.CHECK;
		table.notifyListeners(SWT.Selection, check);
		assertTrue(tab.isValid(wc));
		tab.performApply(wc);
		// Applying stores the checked probe's identifier and tells the server, which writes the
		// chosen probe's usb name as its next output line.
		assertEquals("B2", wc.getAttribute("fr.ac6.mcu.debug.launch.debuggerTab.STLINK", ""));
		assertEquals("chosen usb2", new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());

		// the dialog opened again on the saved configuration: a new tab checks its probe
		shell.dispose();
		openTab();
		ILaunchConfigurationWorkingCopy reopened = wc.doSave().getWorkingCopy();
		tab.initializeFrom(reopened);
		assertTrue(widget(Table.class, t -> true).getItem(1).getChecked());
		assertTrue(tab.isValid(reopened));

		// unchecking it is told to the dialog, which checks the tab again
		tab.setLaunchConfigurationDialog((ILaunchConfigurationDialog) Proxy.newProxyInstance(ILaunchConfigurationDialog.class.getClassLoader(),
				new Class<?>[] { ILaunchConfigurationDialog.class }, (proxy, method, args) -> {
					if (method.getName().equals("updateButtons")) {
						tab.isValid(reopened);
					}
					return null;
				}));
		table = widget(Table.class, t -> true);
		table.getItem(1).setChecked(false);
		// The event is reused with an item of the new tab's table, since the old one was disposed
		// with the first shell.
		check.item = table.getItem(1);
		table.notifyListeners(SWT.Selection, check);
		// The error comes only through the proxy's updateButtons calling isValid after the
		// uncheck.
		assertEquals(LaunchMessages.LaunchConfigurationDebuggerTab_STLinkClient_No_STLink_Selected_Text, tab.getErrorMessage());
	}

	@Test
	public void shareableStLinkNeedsAnInstalledAndRunningServer() throws Exception {
		ILaunchConfigurationWorkingCopy wc = configuration();
		wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_DEBUG_DEVICE_SHAREABLE_ALLOWED, "true");
		tab.initializeFrom(wc);
		// Without server properties the tab reports no installed server and leaves the shareable
		// box unticked.
		assertTrue(shows("STLink server not installed on this machine"));
		assertFalse(button(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_EnableShareableDevice_CheckBtn_Text).getSelection());

		System.setProperty(STLinkTcpClient.LOCATION_PROPERTY, "/opt/st/stlink-server");
		System.setProperty(STLinkTcpClient.PORT_PROPERTY, "1");
		// With a location set, the not-installed label goes away; with no server started by this
		// test, the tab reports that no boards are connected.
		tab.initializeFrom(wc);
		assertFalse(shows("STLink server not installed on this machine"));
		assertFalse(tab.isValid(wc));
		assertEquals("No boards connected", tab.getErrorMessage());
	}
}

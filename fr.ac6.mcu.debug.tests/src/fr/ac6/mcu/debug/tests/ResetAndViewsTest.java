/*
 * Tests the target reset path and the per-session view-model adapter against a live GDB debug
 * launch. debugLaunch builds a test project, makes a debug configuration for its ELF, sets the
 * OpenOCD command to a recording script and launches it. The launch is kept in a field so
 * terminate() can end it after each test. Request is a bare enabled-state request that the reset
 * handler fills in, and thread() wraps a DM context in a Debug view element that takes its
 * adapters from that context. Every wait goes through TestProjects.waitUntil, which pumps
 * Display.getCurrent(), so the tests must run on a thread that has a current Display.
 */
package fr.ac6.mcu.debug.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac6.mcu.debug.IMCUDebugConstants;
import fr.ac6.mcu.debug.MCUDebugPlugin;
import fr.ac6.mcu.debug.commands.DsfResetHandler;
import fr.ac6.mcu.debug.commands.IResetHandler;
import fr.ac6.mcu.debug.launching.MCUGDBJtagDSFLaunchConfigurationDelegate;
import fr.ac6.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import fr.ac6.mcu.debug.ui.viewmodel.MCUViewModelAdapter;
import fr.ac6.mcu.debug.ui.viewmodel.PeriphRegisterVMProvider;

import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.debug.service.IRunControl.IExecutionDMContext;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.modules.ModulesVMProvider;
import org.eclipse.cdt.dsf.debug.ui.viewmodel.register.RegisterVMProvider;
import org.eclipse.cdt.dsf.gdb.internal.ui.viewmodel.GdbExpressionVMProvider;
import org.eclipse.cdt.dsf.gdb.internal.ui.viewmodel.GdbVariableVMProvider;
import org.eclipse.cdt.dsf.gdb.internal.ui.viewmodel.breakpoints.GdbBreakpointVMProvider;
import org.eclipse.cdt.dsf.gdb.internal.ui.viewmodel.launch.LaunchVMProvider;
import org.eclipse.cdt.dsf.gdb.launching.GDBProcess;
import org.eclipse.cdt.dsf.gdb.service.command.IGDBControl;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;
import org.eclipse.cdt.dsf.ui.viewmodel.IVMAdapter;
import org.eclipse.cdt.dsf.ui.viewmodel.datamodel.IDMVMContext;
import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.commands.IEnabledStateRequest;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.internal.ui.viewers.model.provisional.PresentationContext;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.contexts.AbstractDebugContextProvider;
import org.eclipse.debug.ui.contexts.IDebugContextProvider;
import org.eclipse.debug.ui.contexts.IDebugContextService;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Resetting the target during a debug session, and the debug views' providers.
 */
@SuppressWarnings("restriction")
public class ResetAndViewsTest {
	private ILaunch launch;

	/** A command request on the given elements. */
	static class Request implements IEnabledStateRequest {
		private final Object[] elements;
		private IStatus status = Status.OK_STATUS;
		/**
		 * Both flags are volatile because the handler may set them on another thread while
		 * waitUntil polls them on the UI thread.
		 */
		volatile boolean enabled;
		volatile boolean done;

		Request(Object... elements) {
			this.elements = elements;
		}

		@Override
		public Object[] getElements() {
			return elements;
		}

		@Override
		public void setEnabled(boolean result) {
			enabled = result;
		}

		@Override
		public void done() {
			done = true;
		}

		/**
		 * Cancelling does nothing, and isCanceled below always answers false, so the handler
		 * always treats the request as live.
		 */
		@Override
		public void cancel() {
		}

		@Override
		public boolean isCanceled() {
			return false;
		}

		@Override
		public IStatus getStatus() {
			return status;
		}

		@Override
		public void setStatus(IStatus status) {
			this.status = status;
		}
	}

	/** A Debug view element: it asks its DM context for adapters. */
	interface Element extends IDMVMContext, IAdaptable {
		@Override
		default <T> T getAdapter(Class<T> adapter) {
			// With this default, DebugPlugin.getAdapter on an element finds whatever its DM
			// context adapts to, and that is how the test reaches the session's reset handler.
			return getDMContext().getAdapter(adapter);
		}
	}

	/** A selected debug view element: a thread of the session's command control, asking it for adapters. */
	static Element thread(final IDMContext parent) {
		// The thread context has the given context as its only parent and passes every adapter
		// lookup up to it. A session-level model adapter, such as the reset handler registered by
		// MCUAdapterFactory, is therefore found through the parent.
		IExecutionDMContext thread = new IExecutionDMContext() {
			@Override
			public String getSessionId() {
				return parent.getSessionId();
			}

			@Override
			public IDMContext[] getParents() {
				return new IDMContext[] { parent };
			}

			@Override
			public <T> T getAdapter(Class<T> adapter) {
				return parent.getAdapter(adapter);
			}
		};
		// The lambda works as an Element because getDMContext is the only abstract method left
		// once getAdapter has a default.
		return () -> thread;
	}

	ILaunch debugLaunch() throws Exception {
		org.eclipse.core.resources.IProject project = TestProjects.create("");
		IBinary binary = (IBinary) CoreModel.getDefault().create(project.getFile("Debug/blink.elf"));
		ILaunchConfigurationWorkingCopy wc = MCUGDBJtagDSFLaunchConfigurationDelegate.createConfiguration(binary, ILaunchManager.DEBUG_MODE).getWorkingCopy();
		// The recording script writes its folder and arguments to openocd.args in the project and
		// then runs sleep 60, so the launch has an OpenOCD process that never serves GDB.
		wc.setAttribute(IOPENOCDLaunchConfigurationConstants.ATTR_OPENOCD_NAME, TestProjects.recordingCommand(project.getLocation().toFile(),
				new java.io.File(project.getLocation().toFile(), "openocd.args"), "sleep 60 ||").getPath());
		// no OpenOCD listens for GDB here: let GDB give up connecting after a second
		wc.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", "gdb -iex \"set tcp connect-timeout 1\"");
		// doSave stores the configuration before it is launched in debug mode.
		launch = wc.doSave().launch(ILaunchManager.DEBUG_MODE, new NullProgressMonitor());
		return launch;
	}

	@AfterEach
	public void terminate() throws Exception {
		if (launch != null) {
			launch.terminate();
		}
	}

	@Test
	public void resetSendsTheResetCommandToGdb() throws Exception {
		ILaunch launch = debugLaunch();
		IProcess gdb = LaunchTest.process(launch, GDBProcess.class);
		DsfSession session = ((org.eclipse.cdt.dsf.gdb.launching.GdbLaunch) launch).getSession();
		// The tracker is only needed to look up IGDBControl. It is disposed right after, because
		// the element keeps the context and not the service.
		DsfServicesTracker tracker = new DsfServicesTracker(MCUDebugPlugin.getBundleContext(), session.getId());
		Element thread = thread(tracker.getService(IGDBControl.class).getContext());
		tracker.dispose();
		// The lookup goes from Element.getAdapter to the control context, which finds the handler
		// that was registered for this session.
		DsfResetHandler handler = assertInstanceOf(DsfResetHandler.class, DebugPlugin.getAdapter(thread, IResetHandler.class));

		// The element here is the launch itself, not a DSF element. execute must answer false and
		// still call done, or a caller waiting on the request would hang.
		Request notDsf = new Request(launch);
		assertFalse(handler.execute(notDsf));
		assertTrue(notDsf.done);

		// the Reset command, with the element as the window's debug context
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IDebugContextService contexts = DebugUITools.getDebugContextManager().getContextService(window);
		// This provider makes the thread the active debug context of the window's active part,
		// which the Reset command's enablement and handler then see.
		IDebugContextProvider provider = new AbstractDebugContextProvider(window.getActivePage().getActivePart()) {
			@Override
			public ISelection getActiveContext() {
				return new StructuredSelection(thread);
			}
		};
		contexts.addDebugContextProvider(provider);
		StringBuilder gdbErrors = new StringBuilder();
		// GDB's error stream is collected because, with no target connected, GDB's answer to the
		// reset arrives there.
		gdb.getStreamsProxy().getErrorStreamMonitor().addListener((text, monitor) -> gdbErrors.append(text));
		try {
			Command reset = window.getService(ICommandService.class).getCommand("fr.ac6.mcu.debug.commands.reset");
			// Enablement is computed asynchronously, so the command is only run once it reports
			// enabled.
			TestProjects.waitUntil("the Reset command to be enabled", reset::isEnabled);
			window.getService(IHandlerService.class).executeCommand(reset.getId(), null);
			// GDB's error text about a "monitor" command shows that the reset request reached GDB.
			TestProjects.waitUntil("GDB's answer to the reset", () -> gdbErrors.toString().contains("\"monitor\" command"));
		} finally {
			// The provider is removed even on failure, so later tests do not see this thread as
			// the window's debug context.
			contexts.removeDebugContextProvider(provider);
		}

		launch.terminate();
		TestProjects.waitUntil("the session to end", () -> !session.isActive());
		// Once the session ends, the factory disposes the session's adapter set and unregisters
		// the model adapter, so the same element no longer adapts to a reset handler.
		assertNull(DebugPlugin.getAdapter(thread, IResetHandler.class));
	}

	@Test
	public void resetIsDisabledWithoutTheResetService() throws Exception {
		// This session is started by hand with its own executor and has no reset service
		// registered, and the handler is given no launch.
		DsfSession session = DsfSession.startSession(new DefaultDsfExecutor("test"), "test");
		DsfResetHandler handler = new DsfResetHandler(session, null);
		// The element's context has no parents and adapts to nothing, so the handler can find no
		// reset service through it.
		Request request = new Request(thread(new IDMContext() {
			@Override
			public String getSessionId() {
				return session.getId();
			}

			@Override
			public IDMContext[] getParents() {
				return new IDMContext[0];
			}

			@Override
			public <T> T getAdapter(Class<T> adapter) {
				return null;
			}
		}));
		// The flag is set to true first so that the assertion proves the handler actually wrote
		// false.
		request.enabled = true;
		handler.canExecute(request);
		// canExecute answers asynchronously, so the test waits for done before reading enabled.
		TestProjects.waitUntil("the enabled state", () -> request.done);
		assertFalse(request.enabled);
		handler.dispose();
		DsfSession.endSession(session);
	}

	@Test
	public void viewModelAdapterGivesEachViewItsProviderUntilTheSessionEnds() throws Exception {
		// Adapting the launch to IVMAdapter goes through MCUAdapterFactory, which creates the
		// session's adapter set on this first request.
		MCUViewModelAdapter adapter = assertInstanceOf(MCUViewModelAdapter.class, debugLaunch().getAdapter(IVMAdapter.class));
		// The expected provider class for each presentation context ID. The expression hover
		// shares the expression view's provider, and both register views use
		// PeriphRegisterVMProvider.
		Map<String, Class<?>> providers = Map.of(IDebugUIConstants.ID_DEBUG_VIEW, LaunchVMProvider.class,
				IDebugUIConstants.ID_VARIABLE_VIEW, GdbVariableVMProvider.class,
				IDebugUIConstants.ID_REGISTER_VIEW, RegisterVMProvider.class,
				IDebugUIConstants.ID_EXPRESSION_VIEW, GdbExpressionVMProvider.class,
				"org.eclipse.cdt.dsf.ui.expression_hover", GdbExpressionVMProvider.class,
				IDebugUIConstants.ID_MODULE_VIEW, ModulesVMProvider.class,
				IDebugUIConstants.ID_BREAKPOINT_VIEW, GdbBreakpointVMProvider.class,
				IMCUDebugConstants.ID_PERIPH_REGISTER_VIEW, PeriphRegisterVMProvider.class,
				IMCUDebugConstants.ID_IO_REGISTER_VIEW, PeriphRegisterVMProvider.class);
		// The view ID is passed as the assertion message so a failure names the view.
		providers.forEach((id, type) -> assertEquals(type, adapter.getVMProvider(new PresentationContext(id)).getClass(), id));
		// A view the adapter does not know gets no provider.
		assertNull(adapter.getVMProvider(new PresentationContext("some.other.view")));

		launch.terminate();
		// Ending the launch ends the session, and sessionEnded then disposes the adapter. The wait
		// fails after 30 s if that never happens.
		TestProjects.waitUntil("the session's adapters to be disposed", adapter::isDisposed);
	}
}

/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.core;

import java.io.OutputStream;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;

/** The CDT core plug-in: project descriptions and the build console. */
public class CCorePlugin {
	private static final CCorePlugin INSTANCE = new CCorePlugin();

	public static CCorePlugin getDefault() {
		return INSTANCE;
	}

	public ICProjectDescription getProjectDescription(IProject project) {
		return CoreModel.getDefault().getProjectDescription(project);
	}

	/** A console writing to the Console view's "CDT Build Console". */
	public IConsole getConsole() {
		return new IConsole() {
			private MessageConsole fConsole;

			@Override
			public void start(IProject project) {
				IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
				for (org.eclipse.ui.console.IConsole console : manager.getConsoles()) {
					if ("CDT Build Console".equals(console.getName()) && console instanceof MessageConsole) { //$NON-NLS-1$
						fConsole = (MessageConsole) console;
					}
				}
				if (fConsole == null) {
					fConsole = new MessageConsole("CDT Build Console", null); //$NON-NLS-1$
					manager.addConsoles(new org.eclipse.ui.console.IConsole[] { fConsole });
				}
			}

			@Override
			public OutputStream getOutputStream() {
				return fConsole.newMessageStream();
			}

			@Override
			public OutputStream getErrorStream() {
				// Errors get an ordinary message stream, the same as normal output, so unlike
				// CDT's build console they are not shown apart.
				return fConsole.newMessageStream();
			}
		};
	}
}

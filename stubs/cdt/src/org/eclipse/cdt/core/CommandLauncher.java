/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.core;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** Starts a command as a process; a non-null environment replaces the inherited one. */
public class CommandLauncher implements ICommandLauncher {
	private String[] fCommandArgs = new String[0];

	@Override
	public Process execute(IPath commandPath, String[] args, String[] env, IPath workingDirectory, IProgressMonitor monitor) throws CoreException {
		fCommandArgs = new String[args.length + 1];
		fCommandArgs[0] = commandPath.toOSString();
		System.arraycopy(args, 0, fCommandArgs, 1, args.length);
		try {
			return Runtime.getRuntime().exec(fCommandArgs, env, workingDirectory != null ? workingDirectory.toFile() : null);
		} catch (IOException e) {
			throw new CoreException(new Status(IStatus.ERROR, "org.eclipse.cdt.core", "Error launching " + getCommandLine(), e)); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public String getCommandLine() {
		return String.join(" ", fCommandArgs) + System.lineSeparator(); //$NON-NLS-1$
	}

	@Override
	public String[] getCommandArgs() {
		return fCommandArgs;
	}
}

/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.internal.core;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.core.ICommandLauncher;
import org.eclipse.cdt.core.IConsoleParser;
import org.eclipse.cdt.core.resources.IConsole;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/** Runs a build command in a folder, copies its output to the build console, returns its exit code. */
public class BuildRunnerHelper implements Closeable {
	private final IProject fProject;
	private ICommandLauncher fLauncher;
	private IPath fCommand;
	private String[] fArgs;
	private URI fWorkingDirectoryURI;
	private String[] fEnvp;
	private OutputStream fStdout;
	private OutputStream fStderr;

	public BuildRunnerHelper(IProject project) {
		fProject = project;
	}

	public void setLaunchParameters(ICommandLauncher launcher, IPath buildCommand, String[] args, URI workingDirectoryURI, String[] envp) {
		fLauncher = launcher;
		fCommand = buildCommand;
		fArgs = args;
		fWorkingDirectoryURI = workingDirectoryURI;
		fEnvp = envp;
	}

	/**
	 * The error parser manager, output parsers and monitor are ignored, so output goes straight to
	 * the console streams, whereas CDT's helper passes it through the error parsers, which create
	 * problem markers.
	 */
	public void prepareStreams(ErrorParserManager epm, List<IConsoleParser> buildOutputParsers, IConsole con, IProgressMonitor monitor) throws CoreException {
		fStdout = con.getOutputStream();
		fStderr = con.getErrorStream();
	}

	public void greeting(String msg) {
		print(fStdout, msg + System.lineSeparator());
	}

	/** Runs the command to its end and returns its exit code. */
	public int build(IProgressMonitor monitor) throws CoreException, IOException {
		print(fStdout, fProject.getName() + ": " + fCommand.toOSString() + " " + String.join(" ", fArgs) + System.lineSeparator()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Process process = fLauncher.execute(fCommand, fArgs, fEnvp, IPath.fromFile(new java.io.File(fWorkingDirectoryURI)), monitor);
		Thread err = copy(process.getErrorStream(), fStderr);
		Thread out = copy(process.getInputStream(), fStdout);
		try {
			int status = process.waitFor();
			err.join();
			out.join();
			return status;
		} catch (InterruptedException e) {
			process.destroy();
			throw new IOException(e);
		}
	}

	private static Thread copy(final InputStream from, final OutputStream to) {
		Thread thread = new Thread(() -> {
			try {
				from.transferTo(to);
			} catch (IOException e) {
				// the process ended
			}
		}, "Build output"); //$NON-NLS-1$
		thread.start();
		return thread;
	}

	private static void print(OutputStream stream, String text) {
		try {
			stream.write(text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			// console closed
		}
	}

	@Override
	public void close() throws IOException {
		if (fStdout != null) {
			fStdout.close();
		}
		if (fStderr != null) {
			fStderr.close();
		}
	}
}

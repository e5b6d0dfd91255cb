/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

/** Runs each command at once on the calling thread. */
public class ImmediateExecutor implements Executor {
	private static final ImmediateExecutor INSTANCE = new ImmediateExecutor();

	public static Executor getInstance() {
		return INSTANCE;
	}

	@Override
	public void execute(Runnable command) {
		command.run();
	}
}

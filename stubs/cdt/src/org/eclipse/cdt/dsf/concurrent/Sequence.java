/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Runs its steps one after the other on the executor; the first failure or a cancelled progress
 * monitor ends the sequence, which get() then reports.
 */
public abstract class Sequence extends DsfRunnable implements java.util.concurrent.Future<Object> {

	/** One asynchronous step of a sequence. */
	public abstract static class Step {
		public abstract void execute(RequestMonitor rm);
	}

	private final DsfExecutor fExecutor;
	private final IProgressMonitor fProgressMonitor;
	private final CompletableFuture<Object> fFuture = new CompletableFuture<>();

	public Sequence(DsfExecutor executor, IProgressMonitor pm) {
		fExecutor = executor;
		fProgressMonitor = pm;
	}

	public abstract Step[] getSteps();

	@Override
	public void run() {
		executeStep(getSteps(), 0);
	}

	private void executeStep(final Step[] steps, final int index) {
		if (fProgressMonitor != null && fProgressMonitor.isCanceled()) {
			fFuture.cancel(false);
		} else if (index == steps.length) {
			fFuture.complete(null);
		} else {
			steps[index].execute(new RequestMonitor(fExecutor, null) {
				@Override
				protected void handleSuccess() {
					executeStep(steps, index + 1);
				}

				@Override
				protected void handleFailure() {
					// Steps that already ran are not rolled back here; CDT's Sequence rolls them
					// back in reverse order.
					fFuture.completeExceptionally(new CoreException(getStatus()));
				}
			});
		}
	}

	@Override
	public Object get() throws InterruptedException, ExecutionException {
		return fFuture.get();
	}

	@Override
	public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
		return fFuture.get(timeout, unit);
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return fFuture.cancel(mayInterruptIfRunning);
	}

	@Override
	public boolean isCancelled() {
		return fFuture.isCancelled();
	}

	@Override
	public boolean isDone() {
		return fFuture.isDone();
	}
}

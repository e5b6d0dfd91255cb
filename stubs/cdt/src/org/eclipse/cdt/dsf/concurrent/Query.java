/*
 * Stand-in for Eclipse CDT (not the real CDT): a plain replacement holding only the members the plug-in calls.
 */
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.CoreException;

/**
 * Runs execute() on the executor it is submitted to; get() blocks another thread until the
 * request monitor is done.
 */
public abstract class Query<V> extends DsfRunnable implements java.util.concurrent.Future<V> {
	private final CompletableFuture<V> fFuture = new CompletableFuture<>();

	@Override
	public void run() {
		execute(new DataRequestMonitor<V>(ImmediateExecutor.getInstance(), null) {
			@Override
			protected void handleCompleted() {
				if (isCanceled()) {
					fFuture.cancel(false);
				} else if (isSuccess()) {
					fFuture.complete(getData());
				} else {
					fFuture.completeExceptionally(new CoreException(getStatus()));
				}
			}
		});
	}

	protected abstract void execute(DataRequestMonitor<V> rm);

	@Override
	public V get() throws InterruptedException, ExecutionException {
		return fFuture.get();
	}

	@Override
	public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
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

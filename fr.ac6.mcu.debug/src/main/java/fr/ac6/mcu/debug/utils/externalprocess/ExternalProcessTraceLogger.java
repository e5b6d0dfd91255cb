package fr.ac6.mcu.debug.utils.externalprocess;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

import fr.ac6.mcu.debug.utils.externalprocess.ExternalProcessConstants.StreamType;

/**
 * Collect a stream of an external process and report it to the debug status handler.
 */
public class ExternalProcessTraceLogger {
	/**
	 * Added before every line except the first, so the trace has no leading or trailing separator.
	 */
	private static String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * The process we want to log from
	 */
	private ExternalProcess loggedProcess;
	
	/**
	 * The stream to log
	 */
	private StreamType loggedStream;
	
	
    /**
     * A small one-shot callback holder: whichever of setHandler and setResult/setFailure runs last
     * calls the handler. The methods are synchronized, so exactly one of them calls it.
     */
    private class NonBlockingFuture<T> {
        private FutureHandler<T> handler;
        private T result;
        private Throwable failure;
        private boolean isCompleted;
         
        public synchronized void setHandler(FutureHandler<T> handler) throws CoreException { 
            this.handler = handler;
            if (isCompleted) {
                if (failure != null) {
                    handler.onFailure(failure);
                } else {
                    handler.onSuccess(result);
                }
            }
        }
        
        synchronized void setResult(T result) {
            this.result = result;
            this.isCompleted = true;
            if (handler != null)
	            handler.onSuccess(result);
       	}
        
        /**
         * Failure is the path that is expected to carry data: the stream handler ends by throwing
         * its trace.
         */
        synchronized void setFailure(Throwable failure) throws CoreException {
            this.failure = failure;
            this.isCompleted = true;
            if (handler != null)
            	handler.onFailure(failure);
        }
    }
     
    private interface FutureHandler<T> {
        void onSuccess(T result);
        void onFailure(Throwable failure) throws CoreException;
    }
    
	private class NonBlockingExecutor {
        private ExecutorService executor;
        
        public NonBlockingExecutor(ExecutorService executor) {
            this.executor = executor;
        }

        public <T> NonBlockingFuture<T> submitNonBlocking(final Callable<T> userTask) {
            final NonBlockingFuture<T> nonBlockingFuture = new NonBlockingFuture<T>();
            executor.submit(new Callable<T>() {
                @Override
                public T call() throws InterruptedException, CoreException {
                	try {
                        T result = userTask.call();
                        nonBlockingFuture.setResult(result);
                        return result;
                	} catch(Exception e) {
                		nonBlockingFuture.setFailure(e);
                		// Every exception is cast to InterruptedException; other types, such as a
                		// CoreException, cause a ClassCastException inside the executor task.
                		throw (InterruptedException)e; // dirty hack to avoid compiler side errors. We can surely do better...
                	}
                }
            });
            return nonBlockingFuture;
        }
    }
	
	/**
	 * Reads one stream line by line and keeps at most maxTraceSize chars of its tail.
	 */
	private class ExternalProcessErrorStreamHandler implements Callable<Object> {
		
		StringBuilder trace = new StringBuilder();

		/**
		 * Registered when the handler is made, before the logger returns, so the trace starts with
		 * the process's first output.
		 */
		InputStream stream = loggedStream.equals(StreamType.STDOUT) ? loggedProcess.getInputStream() : loggedProcess.getErrorStream();
		
		@Override
		public Object call() throws InterruptedException {
			int maxTraceSize = Integer.MAX_VALUE;
			
			// Limit the memory consumption by limiting the trace size if the limit is enforced by the Prefs.
			ScopedPreferenceStore preferenceStore = new ScopedPreferenceStore(InstanceScope.INSTANCE, IDebugUIConstants.PLUGIN_ID);
			
			if(preferenceStore != null) {
				// Uses the debug UI console-limit preferences; without them the trace is
				// unbounded.
				if(preferenceStore.getBoolean("Console.limitConsoleOutput") && preferenceStore.getInt("Console.lowWaterMark") > 0) {
					maxTraceSize = preferenceStore.getInt("Console.lowWaterMark");
				}
			}
			
			BufferedReader br = null;
			
			if(loggedStream.equals(StreamType.STDOUT)) {
				br = new BufferedReader(new InputStreamReader(stream));
			} else if(loggedStream.equals(StreamType.STDERR)) {
				br = new BufferedReader(new InputStreamReader(stream));
			} if (br == null) {
				// There is nothing to process, leaving.
				return null;
			}
			
			String line;
			boolean isFirstLine = true;
			 
			// Reading the whole buffer...
			try {
				while ((line = br.readLine()) != null) {
					if(isFirstLine) {
						isFirstLine = false;
					} else {
						// The separator counts toward the size limit.
						line = LINE_SEPARATOR + line;
					}
					
					// See above, we limit the logged message is required
					if(line.length() > maxTraceSize) {
						try { 
							// Keep only the end of the line.
							line = line.substring(line.length() - maxTraceSize, line.length());
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}
					
					// Drop the start of the trace if appending the line would exceed the limit.
					int traceOverflow = (maxTraceSize - (trace.length() + line.length())) * -1;
					if(traceOverflow > 0) {
						try {
							trace.delete(0, traceOverflow);
						} catch (StringIndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}

					trace.append(line);
				}
			} catch (IOException e) {
				// Error!
			} finally {
				// Closing the buffer!
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
			// The collected trace is reported through the failure path of the future.
			throw new InterruptedException(trace.toString());
		}
	}

	/** 
	 * 'Real' constructor. 
	 * 
	 * @param loggedProcess - Process to log
	 * @param pluginId - Plugin ID who is initiating the process
	 * @param returnCode - Return code reported in the status.
	 * @param returnSeverity - See in org.eclipse.core.runtime.Status class; should be one of values declared in the IStatus interface (OK, INFO, WARNING, ERROR, CANCEL)
	 * @param loggedStream - The stream to log from.
	 * @throws CoreException
	 */
	protected ExternalProcessTraceLogger(
			ExternalProcess loggedProcess, String pluginId, int returnCode, int returnSeverity, StreamType loggedStream) throws CoreException {
		// Save the process & stream
		this.loggedProcess = loggedProcess;
		this.loggedStream = loggedStream;

		// Each logger gets its own single-thread executor, shut down once its task is submitted so
		// that its thread ends with the task.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		NonBlockingFuture<Object> future = new NonBlockingExecutor(executor).submitNonBlocking(new ExternalProcessErrorStreamHandler());
		executor.shutdown();

		// If the task has already finished, setHandler calls the handler right away on this
		// thread.
		future.setHandler(new FutureHandler<Object>() {
			@Override
			public void onSuccess(Object result) {
					// The result is ignored.
			}

			@Override
			public void onFailure(Throwable failure) throws CoreException {
				// The status handler is looked up by severity, plugin id and code; without a
				// registered handler nothing is reported.
				IStatusHandler handler = DebugPlugin.getDefault().getStatusHandler(new Status(returnSeverity, pluginId, returnCode, null, null));
				if(handler != null) {
					handler.handleStatus(new Status(returnSeverity, pluginId, returnCode, null, new Exception(failure.getMessage())), null);
				}
			}
		});
	}
}

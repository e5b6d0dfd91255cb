package fr.ac6.mcu.debug.utils.externalprocess;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.eclipse.core.runtime.CoreException;

import fr.ac6.mcu.debug.utils.externalprocess.ExternalProcessConstants.StreamType;

/**
 * Builds an ExternalProcess from a command line, KEY=VALUE environment pairs and a working
 * directory.
 */
public class ExternalProcessBuilder {

	private ProcessBuilder pb;
	
	public ExternalProcessBuilder( String[] cmdArray,
			   String[] envVarPairs,
			   File workingDirectory) {
		pb = new ProcessBuilder(cmdArray);
		Map<String, String> env = pb.environment();
		
		// Fill environment variables
		if(envVarPairs != null) {
			for(String envPair: envVarPairs) {
				// The limit of 2 keeps any later '=' inside the value; an entry with no '=' is
				// skipped.
				String[] _envPair = envPair.split("=", 2);
				if(_envPair.length == 2) {
					env.put(_envPair[0], _envPair[1]);
				}
			}
		}
		
		// A null directory leaves the child in the current working directory.
		pb.directory(workingDirectory);
	}
	
	/**
	 *  Call this method to fork an external process.
	 *  This method will 'immediately' returns a Process object.
	 * 
	 * @param loggedStreams - set to StreamType.STDOUT to allow access to the output stream of the external process.
	 * 						 set to StreamType.STDERR ('and optionally STDOUT') to allow async logging to a trace log
	 * 
	 * @return the external process.
	 * @throws CoreException 
	 * @throws RejectedExecutionException - if the task cannot be scheduled for execution
	 * @throws NullPointerException - if command is null
	 * @throws IOException - if an I/O error occurs. Refer to java/lang/ProcessBuilder#start()
	 * @throws SecurityException - Refer to java/lang/ProcessBuilder#start()
	 */
	public ExternalProcess start(String pluginId, int returnCode, int returnSeverity, StreamType... loggedStreams) throws CoreException, RejectedExecutionException, IOException {
		// Duplicate stream types in the arguments have no extra effect; none means neither stream
		// is cloned or logged.
		boolean doLogErrorStream = false;
		boolean doLogOutputStream = false;
		
		// Look what should be logged...
		for(StreamType loggedStream : loggedStreams) {
			if(loggedStream.equals(StreamType.STDERR)) {
				doLogErrorStream = true;
			} else if(loggedStream.equals(StreamType.STDOUT)) {
				doLogOutputStream = true;
			}
		}

		// Let's fork!
		ExternalProcess p = new ExternalProcess(pb.start(), doLogOutputStream, doLogErrorStream);
		
		// Do asynchronous logging to the trace log?
		if(doLogOutputStream) {
			// Loggers are created after the wrapper so they read from cloned pipes rather than the
			// raw streams.
			new ExternalProcessTraceLogger(p, pluginId, returnCode, returnSeverity, StreamType.STDOUT);
		}
		
		if(doLogErrorStream) {
			new ExternalProcessTraceLogger(p, pluginId, returnCode, returnSeverity, StreamType.STDERR);
		} 
		
		return p;
	}
	
	public ExternalProcess start() throws CoreException, RejectedExecutionException, IOException {
		// No cloning, so each stream of the process has a single reader.
		return new ExternalProcess(pb.start(), false, false);
	}
}

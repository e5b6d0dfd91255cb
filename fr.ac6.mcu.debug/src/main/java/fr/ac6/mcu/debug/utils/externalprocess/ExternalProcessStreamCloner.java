package fr.ac6.mcu.debug.utils.externalprocess;

import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;

import fr.ac6.mcu.debug.utils.externalprocess.ExternalProcessConstants.StreamType;

/**
* Clone a stream of the external process by creating 'virtual' stream.
* Very handy to read a process' stream twice, like for example reading an output stream both to write it in a file and log it to the trace log.
*/
public class ExternalProcessStreamCloner {

	/**
	 * Stays null only if the stream type matches neither case; getInputStream would then throw
	 * NullPointerException.
	 */
	private ExternalProcessStreamClonerRunnable streamClonerRunnable;

	private boolean isPumping;
	
	/** 
	 * Dummy constructor, not supported.
	 */
	@SuppressWarnings("unused")
	private ExternalProcessStreamCloner() {};

	/** 
	 * 'Real' constructor. 
	 */
	protected ExternalProcessStreamCloner(Process loggedProcess, StreamType loggedStream) throws CoreException {
		// A process's stdout is read through Process.getInputStream.
		if(loggedStream.equals(StreamType.STDOUT)) {
			streamClonerRunnable = new ExternalProcessStreamClonerRunnable(loggedProcess.getInputStream());
		} else if(loggedStream.equals(StreamType.STDERR)) {
			streamClonerRunnable =  new ExternalProcessStreamClonerRunnable(loggedProcess.getErrorStream());
		}

	}

	/**
	 * Create a new InputStream that will allow you to read the logged stream (STDOUT or STDERR).
	 * 
	 * @return InputStream to read the cloned stream.
	 * @throws IOException
	 */
	protected synchronized InputStream getInputStream() throws IOException {
		// Each call returns a new, independent pipe fed from this stream. One pumping thread per
		// cloned stream, started with the first reader, so output produced before a later reader
		// registers is dropped for that reader.
		InputStream clonedStream = streamClonerRunnable.getInputStream();
		if (!isPumping) {
			isPumping = true;
			(new Thread(streamClonerRunnable)).start();
		}
		return clonedStream;
	}
}

package fr.ac6.mcu.debug.utils.externalprocess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.runtime.CoreException;

import fr.ac6.mcu.debug.utils.externalprocess.ExternalProcessConstants.StreamType;

/**
 * Wraps a Process and can hand out several independent readers of its stdout or stderr through
 * stream cloners.
 */
public class ExternalProcess extends Process {

	/**
	 * The external process.
	 */
	private Process p;
	
	/**
	 * Class reponsible for cloning the error stream of the external process.
	 */
	private ExternalProcessStreamCloner errStreamCloner;
	
	/**
	 * Class reponsible for cloning the output stream of the external process.
	 */
	private ExternalProcessStreamCloner outStreamCloner;
	
	/** 
	 * Dummy constructor, not supported.
	 */
	@SuppressWarnings("unused")
	private ExternalProcess() {};

	/**
	 * 'Real' constructor. 
	 *
	 * @param p - external process to wrap.
	 * @param doOutputStreamClone - set to true to allow reading of output stream.
	 * @param doErrorStreamClone - set to true to allow reading of error stream.
	 * @throws CoreException
	 */
	protected ExternalProcess(Process p, boolean doOutputStreamClone, boolean doErrorStreamClone) throws CoreException {
		this.p = p;
		
		// Once a cloner exists it reads the raw stream itself, so callers must use the cloned
		// streams, not the process stream.
		if(doErrorStreamClone) {
			errStreamCloner = new ExternalProcessStreamCloner(p, StreamType.STDERR);
		}
		
		if(doOutputStreamClone) {
			outStreamCloner = new ExternalProcessStreamCloner(p, StreamType.STDOUT);
		}
	}

	@Override
	public void destroy() {
		this.p.destroy();
	}

	@Override
	public int exitValue() {
		return this.p.exitValue();
	}

	@Override
	public InputStream getErrorStream() {
		// With no cloner, every call returns the same underlying stream, so readers compete for
		// its bytes.
		if(errStreamCloner == null) {
			// The error stream is not cloned let's return the direct InputStream of the process!
			return this.p.getErrorStream();
		} else {
			// Return a new InputStream of the error stream.
			try {
				// Each call registers a new pipe, which only receives bytes read after the call;
				// earlier output is not replayed.
				return errStreamCloner.getInputStream();
			} catch (IOException e) {
				// Returns null instead of throwing if the pipe cannot be created.
				return null;
			}
		}
	}

	@Override
	public InputStream getInputStream() {
		// Same rules as the error stream: one shared raw stream without a cloner, a fresh pipe
		// with one.
		if(outStreamCloner == null) {
			// The output stream is not cloned let's return the direct InputsStream of the process!
			return this.p.getInputStream();
		} else {
			// Return a new InputStream of the output stream.
			try {
				return outStreamCloner.getInputStream();
			} catch (IOException e) {
				return null;
			}
		}
	}

	@Override
	public OutputStream getOutputStream() {
		return this.p.getOutputStream();
	}

	@Override
	public int waitFor() throws InterruptedException {
		return this.p.waitFor();
	}
	
	

}

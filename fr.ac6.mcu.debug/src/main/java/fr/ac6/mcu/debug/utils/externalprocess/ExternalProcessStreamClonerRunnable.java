package fr.ac6.mcu.debug.utils.externalprocess;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Copies a source stream to every registered pipe on its own thread.
 */
public class ExternalProcessStreamClonerRunnable implements Runnable {

	private static final int BUFFER_SIZE = 512;
	/**
	 * Guarded by this; the LinkedHashSet keeps consumers in registration order.
	 */
	private Set<OutputStream> streamConsumerSet = new LinkedHashSet<OutputStream>();
	InputStream sourceStream;
	private boolean isSourceEnded;
	
	/** 
	 * Dummy constructor, not supported.
	 */
	@SuppressWarnings("unused")
	private ExternalProcessStreamClonerRunnable() {};

	/** 
	 * 'Real' constructor. 
	 */
	protected ExternalProcessStreamClonerRunnable(InputStream stream) {
		this.sourceStream = stream;
	}


	private synchronized void addStreamConsumer(OutputStream os) {
		this.streamConsumerSet.add(os);
	}

	protected synchronized InputStream getInputStream() throws IOException {
		PipedOutputStream pipedOs = new PipedOutputStream();
		this.addStreamConsumer(pipedOs);
		PipedInputStream pipedIs = new PipedInputStream(pipedOs);
		// Once the source has ended, a new pipe ends at once too.
		if (isSourceEnded) {
			pipedOs.close();
		}
		// A PipedInputStream has a small fixed buffer, so a reader that does not drain it blocks
		// the pumping thread and every other consumer.
		return pipedIs;
	}

	@Override
	public void run() {
		Thread.currentThread().setName("External Process Stream Cloner");

		int len;
		byte[] buffer = new byte[BUFFER_SIZE];

		try {
			// Also stops on a zero-length read, not only at end of stream (-1).
			while ((len = this.sourceStream.read(buffer)) > 0) {

				// process all our streamConsumerSet
				synchronized (this) {

					// The lock stops consumers from being added while the buffer is being copied.
					Iterator<OutputStream> it = streamConsumerSet.iterator();
					while (it.hasNext()) {
						OutputStream currentConsumer = it.next();

						try {
							// A failing consumer is removed and closed, but the other consumers
							// still get the data.
							currentConsumer.write(buffer, 0, len);
						} catch (IOException e) {
							// A consumer has a problem, we should remove it from the set.
							it.remove();
							
							// Also ask the consumer to close!
							try {
								currentConsumer.close();
							} catch (IOException e1) {
								// Silent exception!
								// Either we can close it, or we just don't care.
							}
						}
					}
				}
			}
			// Flush data!
			synchronized (this) {
				// This loop and the close loop below run inside the lock, so no pipe is registered
				// while they go through the consumers.
				for(OutputStream os: streamConsumerSet) {
					try {
						os.flush();
					} catch (IOException e) {
						// Silent exception
					}
				}
			}
		} catch (IOException e) {
			// Silent Exception 
			return;
		} finally { 
			synchronized (this) {
				isSourceEnded = true;
				// enforce a close for all remaining consumers
				for(OutputStream os: streamConsumerSet) {
					// Closing the pipes signals end of stream to every reader.
					try {
						os.close();
					} catch (IOException e) {
						// Silent exception
					}
				}
			}
		}
	}

}

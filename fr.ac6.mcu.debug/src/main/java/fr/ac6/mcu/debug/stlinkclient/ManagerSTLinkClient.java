package fr.ac6.mcu.debug.stlinkclient;

import fr.ac6.mcu.debug.MCUDebugPlugin;

import org.eclipse.core.runtime.CoreException;

/**
 * Shares one connection to the ST-LINK server between its users: the first open connects, the
 * last close disconnects.
 */
public class ManagerSTLinkClient {
	private static STLinkTcpClient client;
	private static int users;

	/**
	 * @return the connected client, or <code>null</code> when the server cannot be reached.
	 */
	public static synchronized STLinkTcpClient openClient() {
		// Connects only on the first open, or after the last close.
		if (client == null) {
			try {
				client = new STLinkTcpClient();
			} catch (CoreException e) {
				MCUDebugPlugin.log(e.getStatus());
				// A failed connection counts no user.
				return null;
			}
		}
		users++;
		return client;
	}

	public static synchronized void closeClient(STLinkTcpClient stlinkClient) {
		// Only closing the shared client counts; null or another client is ignored. Clearing it
		// makes the next open reconnect.
		if (stlinkClient != null && stlinkClient == client && --users == 0) {
			client.close();
			client = null;
		}
	}
}

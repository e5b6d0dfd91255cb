package fr.ac6.mcu.debug.stlinkclient.ui.tableviewer.model;

import fr.ac6.mcu.debug.MCUDebugPlugin;
import fr.ac6.mcu.debug.stlinkclient.ManagerSTLinkClient;
import fr.ac6.mcu.debug.stlinkclient.STLinkTcpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The probes last read from the ST-LINK server.
 */
public enum STLinkModelProvider {
	INSTANCE;

	private List<STLinkModel> stlinks = new ArrayList<>();

	public synchronized List<STLinkModel> getSTLinks() {
		return stlinks;
	}

	/**
	 * Reads the probes from the server; none when it cannot be reached.
	 *
	 * @return <code>true</code> if the list changed.
	 */
	public synchronized boolean updateSTLinks() {
		List<STLinkModel> current = new ArrayList<>();
		STLinkTcpClient client = ManagerSTLinkClient.openClient();
		if (client != null) {
			try {
				current = client.list_stlinks();
			} catch (IOException e) {
				MCUDebugPlugin.log(new Status(IStatus.ERROR, MCUDebugPlugin.getUniqueIdentifier(), "Cannot list the ST-LINK probes", e)); //$NON-NLS-1$
			}
			ManagerSTLinkClient.closeClient(client);
		}
		boolean changed = !current.equals(stlinks);
		stlinks = current;
		return changed;
	}
}

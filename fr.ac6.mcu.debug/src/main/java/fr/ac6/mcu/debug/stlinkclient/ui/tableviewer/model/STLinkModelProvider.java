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

	/**
	 * Returns the held list itself; updateSTLinks swaps in a new list instead of editing it.
	 */
	public synchronized List<STLinkModel> getSTLinks() {
		return stlinks;
	}

	/**
	 * Reads the probes from the server; none when it cannot be reached.
	 *
	 * @return <code>true</code> if a table must show the list again: probes were read (a table made
	 *         since the last read must check its configuration's probe too), or the list went empty.
	 */
	public synchronized boolean updateSTLinks() {
		List<STLinkModel> current = new ArrayList<>();
		STLinkTcpClient client = ManagerSTLinkClient.openClient();
		if (client != null) {
			try {
				// An IOException leaves the list empty, as when the server is unreachable.
				current = client.list_stlinks();
			} catch (IOException e) {
				MCUDebugPlugin.log(new Status(IStatus.ERROR, MCUDebugPlugin.getUniqueIdentifier(), "Cannot list the ST-LINK probes", e)); //$NON-NLS-1$
			}
			ManagerSTLinkClient.closeClient(client);
		}
		// Two empty reads in a row report no change, so the table is not redrawn.
		boolean toShow = !current.isEmpty() || !stlinks.isEmpty();
		stlinks = current;
		return toShow;
	}
}

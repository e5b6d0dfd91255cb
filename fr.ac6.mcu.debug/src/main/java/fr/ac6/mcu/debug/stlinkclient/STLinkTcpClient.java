package fr.ac6.mcu.debug.stlinkclient;

import fr.ac6.mcu.debug.MCUDebugPlugin;
import fr.ac6.mcu.debug.stlinkclient.ui.tableviewer.model.STLinkModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Client of the ST-LINK server, the program that shares ST-LINK probes between debuggers, on
 * localhost. Its location and port are the system properties
 * <code>fr.ac6.mcu.stlinkserver.location</code> and <code>fr.ac6.mcu.stlinkserver.port</code>.
 * <p>
 * The line protocol: <code>list</code> is answered by one line
 * <code>stlink &lt;id&gt; &lt;usb key&gt; &lt;description&gt;</code> per probe and a line
 * <code>end</code>; <code>choose &lt;usb key&gt;</code> (no key: none) by <code>ok</code>;
 * <code>quit</code> ends the connection.
 */
public class STLinkTcpClient {
	public static final String LOCATION_PROPERTY = "fr.ac6.mcu.stlinkserver.location"; //$NON-NLS-1$
	public static final String PORT_PROPERTY = "fr.ac6.mcu.stlinkserver.port"; //$NON-NLS-1$
	public static final int DEFAULT_PORT = 7184;

	private final Socket socket;
	private final BufferedReader in;
	private final PrintWriter out;

	/**
	 * Connects to the ST-LINK server.
	 *
	 * @throws CoreException if the server cannot be reached.
	 */
	public STLinkTcpClient() throws CoreException {
		socket = new Socket();
		try {
			// Two seconds to connect; each later read fails with SocketTimeoutException, an
			// IOException, after five.
			socket.connect(new InetSocketAddress("localhost", getSTLinkServerPort()), 2000); //$NON-NLS-1$
			socket.setSoTimeout(5000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			// Autoflush sends each println at once, before the answer is read.
			out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
		} catch (IOException e) {
			// When the connection fails, out is still null, so only the socket is closed and no
			// quit is sent.
			close();
			throw new CoreException(new Status(IStatus.ERROR, MCUDebugPlugin.getUniqueIdentifier(),
					"Cannot connect to the ST-LINK server on localhost:" + getSTLinkServerPort(), e)); //$NON-NLS-1$
		}
	}

	/**
	 * @return the configured location of the ST-LINK server, or <code>null</code> when it is not
	 *         installed.
	 */
	public static String getSTLinkServerLocation() {
		String location = System.getProperty(LOCATION_PROPERTY, ""); //$NON-NLS-1$
		return location.isEmpty() ? null : location;
	}

	public static int getSTLinkServerPort() {
		// A missing or non-numeric property gives DEFAULT_PORT.
		return Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
	}

	/**
	 * @return the probes the server sees.
	 */
	public List<STLinkModel> list_stlinks() throws IOException {
		out.println("list"); //$NON-NLS-1$
		List<STLinkModel> stlinks = new ArrayList<>();
		String line;
		while ((line = in.readLine()) != null && !line.equals("end")) { //$NON-NLS-1$
			// The limit of 4 keeps spaces in the description: "stlink 2 abc My probe" gives ID
			// "2", key "abc", description "My probe".
			String[] fields = line.split(" ", 4); //$NON-NLS-1$
			// Lines of another form are skipped; a missing description becomes empty.
			if (fields.length >= 3 && fields[0].equals("stlink")) { //$NON-NLS-1$
				stlinks.add(new STLinkModel(fields[1], fields[2], fields.length > 3 ? fields[3] : "")); //$NON-NLS-1$
			}
		}
		// A null line means the stream ended before "end".
		if (line == null) {
			throw new IOException("ST-LINK server closed the connection"); //$NON-NLS-1$
		}
		return stlinks;
	}

	/**
	 * Tells the server which probe this debugger uses; an empty key chooses none.
	 */
	public void choose_stlink(String usbKey) {
		// trim drops the trailing space, so an empty key sends just "choose".
		out.println(("choose " + usbKey).trim()); //$NON-NLS-1$
		try {
			String answer = in.readLine();
			// A closed connection gives a null answer, which is also a refusal.
			if (!"ok".equals(answer)) { //$NON-NLS-1$
				throw new IOException("ST-LINK server refused " + usbKey + ": " + answer); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (IOException e) {
			// Failures are logged, never thrown to the caller.
			MCUDebugPlugin.log(new Status(IStatus.ERROR, MCUDebugPlugin.getUniqueIdentifier(), "ST-LINK choice not sent", e)); //$NON-NLS-1$
		}
	}

	public void close() {
		if (out != null) {
			// Tells the server the connection ends before the socket closes.
			out.println("quit"); //$NON-NLS-1$
		}
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}

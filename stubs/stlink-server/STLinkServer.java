/*
 * Stand-in for the ST-LINK server (ST's TCP server that shares ST-LINK probes between programs),
 * not the real one: it serves the line protocol of fr.ac6.mcu.debug.stlinkclient.STLinkTcpClient
 * on localhost for the probes given on its command line, and records the one chosen.
 *
 * Run: java -Dfr.ac6.mcu.stlinkserver.port=7184 stubs/stlink-server/STLinkServer.java ID:USBKEY[:DESCRIPTION]...
 * Each choice is printed as "chosen <usb key>" (an empty key when none is chosen).
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class STLinkServer {
	public static void main(String[] args) throws IOException {
		int port = Integer.getInteger("fr.ac6.mcu.stlinkserver.port", 7184);
		try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
			System.out.println("ST-LINK server stand-in listening on localhost:" + port);
			while (true) {
				Socket socket = server.accept();
				new Thread(() -> serve(socket, args)).start();
			}
		}
	}

	private static void serve(Socket socket, String[] probes) {
		try (socket;
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8)) {
			String line;
			while ((line = in.readLine()) != null && !line.equals("quit")) {
				if (line.equals("list")) {
					for (String probe : probes) {
						String[] fields = probe.split(":", 3);
						out.println("stlink " + fields[0] + " " + fields[1] + " " + (fields.length > 2 ? fields[2] : "ST-LINK"));
					}
					out.println("end");
				} else if (line.equals("choose") || line.startsWith("choose ")) {
					System.out.println("chosen " + line.substring("choose".length()).trim());
					out.println("ok");
				} else {
					out.println("error unknown command: " + line);
				}
			}
		} catch (IOException e) {
			System.err.println("connection ended: " + e.getMessage());
		}
	}
}

// Stand-in for the socket server that SocketBinder keeps a connection to; not the real server.
// Start: mvn -B -q test-compile exec:java -Dexec.mainClass=stubs.server.SocketServer -Dexec.classpathScope=test
// (port 62002 on this machine by default, as the app's manifest setting com.galdador.socketServer names).
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Frames are JSON texts ended by "<EOF>". A frame with a Command gets a frame with a Result
 * under the same CommandID: "Register" keeps the device id it carries, "Ping" is answered,
 * anything else is answered as not handled.
 */
public class SocketServer {
	static final String EOF = "<EOF>";

	final ServerSocket serverSocket;
	final List<String> registeredDevices = Collections.synchronizedList(new ArrayList<String>());
	final List<String> receivedCommands = Collections.synchronizedList(new ArrayList<String>());

	SocketServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::acceptLoop, "socket-server");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public static SocketServer start(int port) throws IOException {
		return new SocketServer(port);
	}

	public static void main(String[] args) throws Exception {
		SocketServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 62002);
		System.out.println("socket server on localhost:" + server.serverSocket.getLocalPort());
		Thread.currentThread().join();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	/** The commands received, in order, by name. */
	public List<String> receivedCommands() {
		return new ArrayList<String>(receivedCommands);
	}

	public List<String> registeredDevices() {
		return new ArrayList<String>(registeredDevices);
	}

	void acceptLoop() {
		while (!serverSocket.isClosed()) {
			try {
				final Socket client = serverSocket.accept();
				Thread reader = new Thread(() -> serve(client), "socket-client");
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	void serve(Socket client) {
		try (Socket socket = client) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			StringBuilder buffer = new StringBuilder();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) > 0; ) {
				buffer.append(new String(chunk, 0, n, StandardCharsets.UTF_8));
				for (int end; (end = buffer.indexOf(EOF)) >= 0; ) {
					String frame = buffer.substring(0, end);
					buffer.delete(0, end + EOF.length());
					String reply = answer(frame);
					if (reply != null) {
						out.write((reply + EOF).getBytes(StandardCharsets.UTF_8));
						out.flush();
					}
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	String answer(String frame) {
		JsonObject message;
		try {
			message = JsonParser.parseString(frame).getAsJsonObject();
		} catch (RuntimeException e) {
			return null;
		}
		if (!message.has("Command") || !message.get("Command").isJsonObject())
			return null;
		JsonObject command = message.getAsJsonObject("Command");
		String name = command.has("Command") ? command.get("Command").getAsString() : "";
		receivedCommands.add(name);
		JsonObject result = new JsonObject();
		result.addProperty("CommandID", command.has("CommandID") ? command.get("CommandID").getAsInt() : 0);
		result.addProperty("ProcessorName", "SocketServer");
		result.add("Results", new JsonArray());
		if (name.equals("Register")) {
			JsonObject parameters = command.has("Parameters") ? command.getAsJsonObject("Parameters") : new JsonObject();
			String device = parameters.has("DeviceID") ? parameters.get("DeviceID").getAsString() : "";
			result.addProperty("success", device.length() > 0);
			result.addProperty("message", device.length() > 0 ? "Registered" : "No device id");
			if (device.length() > 0 && !registeredDevices.contains(device))
				registeredDevices.add(device);
		} else if (name.equals("Ping")) {
			result.addProperty("success", true);
			result.addProperty("message", "Pong");
		} else {
			result.addProperty("success", false);
			result.addProperty("message", "Command not handled");
		}
		JsonObject reply = new JsonObject();
		reply.add("Result", result);
		return reply.toString();
	}
}

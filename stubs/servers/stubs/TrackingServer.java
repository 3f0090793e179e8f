/*
 * Stand-in for the tracking server, the app's TCP peer that relays commands to the vehicles' alarms.
 * It speaks the app's line protocol on loopback, with the accounts and vehicles of a data file
 * (stubs/data/tracking.txt), and answers from what it is sent:
 *   &&user;pass;imei;501;;          login             -> &&1,501 or &&0,501 (an earlier connection of
 *                                                         the same account gets &&user;pass;;514;;)
 *   &&user;pass;;503;;              vehicle list      -> %%id;sim;pwd;type;alias;status;online;;count
 *                                                         a vehicle, or %%1,503 for none
 *   &&user;pass;;513;;              heartbeat         -> &&1,513
 *   &&user;pass;&&id,CODE;502;;     command           -> &&1,502 (&&0,502 offline, &&4,502 reachable by
 *   &&user;pass;&&id,EXTALARM,HEX;511;;                   SMS only, &&3,502 unknown vehicle); Request
 *                                                         Position (Y01) of an online vehicle also gets
 *                                                         alias;sim;date;location;Request Current
 *                                                         Location;speed;direction
 *   &&user;pass;imei;504;;          logout            -> the session ends, the connection closes
 * push(user, line) sends a line (a report, an ack, a Server: message) to that account's connection.
 */
package stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TrackingServer {
	// vehicle fields of the data file, after the account's user and password
	private static final int ID = 0, SIM = 1, ALIAS = 4, STATUS = 5, ONLINE = 6, LOCATION = 7, SPEED = 8, DIRECTION = 9;

	private final Map<String, String> passwords = new LinkedHashMap<>();
	private final Map<String, List<String[]>> vehicles = new LinkedHashMap<>();
	private final Map<String, Connection> sessions = new ConcurrentHashMap<>();
	private final List<String> received = new CopyOnWriteArrayList<>();
	private final ServerSocket serverSocket;

	/** Reads the accounts (user;password[;vehicle fields]) and listens on a free loopback port. */
	public TrackingServer(String dataFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile))) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split(";", -1);
			passwords.put(f[0], f[1]);
			vehicles.computeIfAbsent(f[0], k -> new ArrayList<>());
			if (f.length > 2) {
				vehicles.get(f[0]).add(Arrays.copyOfRange(f, 2, f.length));
			}
		}
		serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(() -> {
			try {
				while (true) {
					new Connection(serverSocket.accept()).start();
				}
			} catch (IOException closed) {
			}
		});
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** The lines the server got, in order. */
	public List<String> getReceived() {
		return received;
	}

	public boolean isLoggedIn(String user) {
		return sessions.containsKey(user);
	}

	public void push(String user, String line) throws IOException {
		sessions.get(user).send(line);
	}

	public void close() throws IOException {
		serverSocket.close();
		for (Connection connection : sessions.values()) {
			connection.socket.close();
		}
	}

	private class Connection extends Thread {
		private final Socket socket;

		Connection(Socket socket) {
			this.socket = socket;
			setDaemon(true);
		}

		synchronized void send(String line) throws IOException {
			OutputStream out = socket.getOutputStream();
			out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}

		@Override
		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				String line;
				while ((line = in.readLine()) != null) {
					received.add(line);
					if (line.startsWith("&&") && answer(line.substring(2).split(";", -1))) {
						break;
					}
				}
			} catch (IOException closed) {
			} finally {
				sessions.values().remove(this);
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}

		/** Answers one line's fields; true when the session ends. */
		private boolean answer(String[] f) throws IOException {
			if (f.length < 4) {
				return false;
			}
			String user = f[0], code = f[3];
			boolean valid = f[1].equals(passwords.get(user));
			switch (code) {
			case "501":
				send(valid ? "&&1,501" : "&&0,501");
				Connection earlier = valid ? sessions.put(user, this) : null;
				if (earlier != null && earlier != this) {
					earlier.send("&&" + user + ";" + f[1] + ";;514;;");
				}
				return false;
			case "503":
				List<String[]> list = valid ? vehicles.get(user) : new ArrayList<>();
				if (list.isEmpty()) {
					send("%%1,503");
				}
				for (String[] v : list) {
					send("%%" + String.join(";", v[ID], v[SIM], v[2], v[3], v[ALIAS], v[STATUS], v[ONLINE], "", String.valueOf(list.size())));
				}
				return false;
			case "513":
				send("&&1,513");
				return false;
			case "502":
			case "511":
				String[] command = f[2].substring(2).split(",");
				String[] vehicle = null;
				for (String[] v : valid ? vehicles.get(user) : new ArrayList<String[]>()) {
					vehicle = v[ID].equals(command[0]) ? v : vehicle;
				}
				if (vehicle == null) {
					send("&&3," + code);
				} else if ("sms".equals(vehicle[ONLINE])) {
					send("&&4," + code);
				} else if (!"1".equals(vehicle[ONLINE])) {
					send("&&0," + code);
				} else {
					send("&&1," + code);
					if ("Y01".equals(command[1])) {
						SimpleDateFormat gmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH);
						gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
						send(String.join(";", vehicle[ALIAS], vehicle[SIM], gmt.format(new Date()), vehicle[LOCATION],
								"Request Current Location", vehicle[SPEED], vehicle[DIRECTION]));
					}
				}
				return false;
			case "504":
				sessions.remove(user, this);
				return true;
			default:
				return false;
			}
		}
	}
}

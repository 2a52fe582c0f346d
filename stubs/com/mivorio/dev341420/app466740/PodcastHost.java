// Stand-in for the podcast host (podcasts.example.net), which can't be had here: a plain HTTP file
// server on 127.0.0.1 serving the files under stubs/podcast-host/ (URL path = file path), i.e. the
// podcasts' RSS feeds, placeholder episode files and the live stream. start() points the host name
// at it through the JVM's proxy settings (http.proxyHost/http.proxyPort); the data is unchanged.
package com.mivorio.dev341420.app466740;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a local HTTP server that answers one request per connection and then closes the connection.
 * A daemon thread accepts connections and hands each one to its own daemon thread, which parses
 * the request line and any Range header. GET and HEAD get 200, or 206 for a single byte range; a
 * suffix range works too, so for a 1000-byte file "bytes=-300" sends bytes 700 to 999. Other
 * requests get 400, 405, 404 (including paths containing "..") or 416. Calling start() again
 * reuses the running socket; stop() closes it and clears the proxy properties and the throttle
 * that setThrottle shares with every response.
 */
public final class PodcastHost {

	private static final String ROOT_PROPERTY = "podcast.host.root";
	private static final String ROOT_PATH = "stubs/podcast-host";
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private static ServerSocket server;
	private static File root;
	private static volatile long throttleMillisPer8k;

	private PodcastHost() {
	}

	/**
	 * Starts the server once, on a free port, and routes plain HTTP through it. Returns the port.
	 */
	public static synchronized int start() {
		if (server == null) {
			try {
				root = findRoot();
				server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
			} catch (IOException e) {
				throw new IllegalStateException("Cannot start the podcast host stand-in", e);
			}
			final ServerSocket listening = server;
			Thread acceptor = new Thread("PodcastHost") {
				@Override
				public void run() {
					while (!listening.isClosed()) {
						try {
							final Socket socket = listening.accept();
							Thread handler = new Thread("PodcastHost-request") {
								@Override
								public void run() {
									serve(socket);
								}
							};
							handler.setDaemon(true);
							handler.start();
						} catch (IOException e) {
							// Closed by stop()
						}
					}
				}
			};
			acceptor.setDaemon(true);
			acceptor.start();
		}
		int port = server.getLocalPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
		return port;
	}

	public static synchronized void stop() {
		if (server != null) {
			try {
				server.close();
			} catch (IOException e) {
				// Already closed
			}
			server = null;
		}
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		throttleMillisPer8k = 0;
	}

	/**
	 * Makes every response pause this long before each 8 KB of its body (0: no pause).
	 */
	public static void setThrottle(long millisPer8k) {
		throttleMillisPer8k = millisPer8k;
	}

	/**
	 * The folder of served files: the podcast.host.root property, else stubs/podcast-host in the
	 * working directory or above it, else in or above the project whose manifest the Robolectric
	 * test configuration names.
	 */
	private static File findRoot() throws IOException {
		String property = System.getProperty(ROOT_PROPERTY);
		if (property != null) {
			return new File(property);
		}
		File found = findAbove(new File(System.getProperty("user.dir")));
		if (found == null) {
			InputStream config = PodcastHost.class.getResourceAsStream("/com/android/tools/test_config.properties");
			if (config != null) {
				Properties properties = new Properties();
				try {
					properties.load(config);
				} finally {
					config.close();
				}
				String manifest = properties.getProperty("android_merged_manifest");
				if (manifest != null) {
					found = findAbove(new File(manifest).getAbsoluteFile().getParentFile());
				}
			}
		}
		if (found == null) {
			throw new IOException("No " + ROOT_PATH + " folder found; set -D" + ROOT_PROPERTY);
		}
		return found;
	}

	private static File findAbove(File dir) {
		for (File d = dir; d != null; d = d.getParentFile()) {
			File candidate = new File(d, ROOT_PATH);
			if (candidate.isDirectory()) {
				return candidate;
			}
		}
		return null;
	}

	private static void serve(Socket socket) {
		try {
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			String requestLine = readLine(in);
			String range = null;
			String header;
			while ((header = readLine(in)) != null && header.length() > 0) {
				int colon = header.indexOf(':');
				if (colon > 0 && "range".equalsIgnoreCase(header.substring(0, colon).trim())) {
					range = header.substring(colon + 1).trim();
				}
			}
			String[] parts = requestLine != null ? requestLine.split(" ") : new String[0];
			if (parts.length < 2) {
				respond(out, "400 Bad Request", null, 0);
				return;
			}
			boolean head = "HEAD".equals(parts[0]);
			if (!head && !"GET".equals(parts[0])) {
				respond(out, "405 Method Not Allowed", null, 0);
				return;
			}
			File file = resolve(parts[1]);
			if (file == null || !file.isFile()) {
				respond(out, "404 Not Found", null, 0);
				return;
			}
			long length = file.length();
			long start = 0;
			long end = length - 1;
			String status = "200 OK";
			if (range != null) {
				Matcher m = RANGE.matcher(range);
				if (m.matches() && (m.group(1).length() > 0 || m.group(2).length() > 0)) {
					if (m.group(1).length() == 0) {
						start = Math.max(0, length - Long.parseLong(m.group(2)));
					} else {
						start = Long.parseLong(m.group(1));
						if (m.group(2).length() > 0) {
							end = Math.min(end, Long.parseLong(m.group(2)));
						}
					}
					if (start >= length || start > end) {
						respond(out, "416 Range Not Satisfiable", null, 0);
						return;
					}
					status = "206 Partial Content";
				}
			}
			StringBuilder headers = new StringBuilder();
			headers.append("Content-Type: ").append(contentType(file.getName())).append("\r\n");
			headers.append("Accept-Ranges: bytes\r\n");
			if (status.startsWith("206")) {
				headers.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(length).append("\r\n");
			}
			respond(out, status, headers.toString(), end - start + 1);
			if (!head) {
				send(file, start, end - start + 1, out);
			}
			out.flush();
		} catch (IOException e) {
			// The client went away
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// Nothing left to do
			}
		}
	}

	/**
	 * The served file for a request target, which is an absolute URL when the client came through
	 * the proxy setting; null for a path that leaves the root.
	 */
	private static File resolve(String target) {
		String path;
		try {
			path = new URI(target).getPath();
		} catch (URISyntaxException e) {
			return null;
		}
		if (path == null || path.contains("..")) {
			return null;
		}
		return new File(root, path);
	}

	private static void respond(OutputStream out, String status, String headers, long length) throws IOException {
		StringBuilder response = new StringBuilder();
		response.append("HTTP/1.1 ").append(status).append("\r\n");
		if (headers != null) {
			response.append(headers);
		}
		response.append("Content-Length: ").append(length).append("\r\n");
		response.append("Connection: close\r\n\r\n");
		out.write(response.toString().getBytes("ISO-8859-1"));
	}

	private static void send(File file, long start, long count, OutputStream out) throws IOException {
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			in.seek(start);
			byte[] buffer = new byte[8192];
			long left = count;
			while (left > 0) {
				long pause = throttleMillisPer8k;
				if (pause > 0) {
					try {
						Thread.sleep(pause);
					} catch (InterruptedException e) {
						return;
					}
				}
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
				if (n < 0) {
					break;
				}
				out.write(buffer, 0, n);
				out.flush();
				left -= n;
			}
		} finally {
			in.close();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n') {
			if (c != '\r') {
				line.append((char) c);
			}
		}
		return (c == -1 && line.length() == 0) ? null : line.toString();
	}

	private static String contentType(String name) {
		String lower = name.toLowerCase(Locale.US);
		if (lower.endsWith(".xml")) return "application/rss+xml; charset=utf-8";
		if (lower.endsWith(".mp3")) return "audio/mpeg";
		if (lower.endsWith(".png")) return "image/png";
		if (lower.endsWith(".html") || lower.endsWith(".htm")) return "text/html; charset=utf-8";
		if (lower.endsWith(".json")) return "application/json";
		return "application/octet-stream";
	}
}

package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's server (the real one can't be had), on loopback. It serves from its data
 * folder: lb.php names its own address as the host, tinggo/info.zip zips the catalogue folder (one
 * JSON file per key), param.php, ad_conf.php and ad.php answer the file data/<script>/<first query
 * value>.json, custom.php appends the feedback query to its feedback file, and any other path is
 * the file under data/, with Range support.
 */
public final class TingServer {

	/** The system property that App reads for its base URL. */
	public static final String URL_PROPERTY = "tinggo.baseUrl";

	private final HttpServer http;
	private final File data;
	public final File feedback;

	private TingServer(HttpServer http, File data, File feedback) {
		this.http = http;
		this.data = data;
		this.feedback = feedback;
	}

	/** Starts on 127.0.0.1 at the port (0: any free one), serving stubs/server/data. */
	public static TingServer start(int port) throws IOException {
		return start(port, new File("stubs/server/data"), new File("target/feedback.txt"));
	}

	public static TingServer start(int port, File data, File feedback) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		TingServer server = new TingServer(http, data, feedback);
		feedback.getAbsoluteFile().getParentFile().mkdirs();
		http.createContext("/", exchange -> {
			try {
				server.handle(exchange);
			} finally {
				exchange.close();
			}
		});
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		return server;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		String query = ex.getRequestURI().getRawQuery();
		String[] pairs = query == null ? new String[0] : query.split("&");
		if (name.equals("lb.php")) {
			InetSocketAddress own = ex.getLocalAddress();
			String host = "http://" + own.getAddress().getHostAddress() + ":" + own.getPort()
					+ path.substring(0, path.length() - name.length());
			send(ex, 200, ("{\"code\":0,\"host\":\"" + host + "\"}").getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("tinggo/info.zip")) {
			send(ex, 200, zip(new File(data, "catalogue")));
		} else if (name.equals("custom.php")) {
			try (Writer w = new FileWriter(feedback, StandardCharsets.UTF_8, true)) {
				for (String pair : pairs) {
					w.write(URLDecoder.decode(pair, "UTF-8") + "\n");
				}
				w.write("\n");
			}
			send(ex, 200, new byte[0]);
		} else if (name.endsWith(".php") && pairs.length > 0) {
			String value = pairs[0].substring(pairs[0].indexOf('=') + 1);
			sendFile(ex, new File(data, name.replace(".php", "") + "/" + value + ".json"));
		} else {
			sendFile(ex, new File(data, path));
		}
	}

	private static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			File[] files = folder.listFiles();
			Arrays.sort(files);
			for (File f : files) {
				zip.putNextEntry(new ZipEntry(f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
		return out.toByteArray();
	}

	/** Sends the file, or from the offset of a "Range: bytes=N-" header on with 206. */
	private static void sendFile(HttpExchange ex, File file) throws IOException {
		if (!file.isFile() || file.getPath().contains("..")) {
			send(ex, 404, new byte[0]);
			return;
		}
		long length = file.length();
		long from = 0;
		int status = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			from = Long.parseLong(range.substring(6, range.indexOf('-')));
			if (from >= length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
				send(ex, 416, new byte[0]);
				return;
			}
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
			status = 206;
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		byte[] body = new byte[(int) (length - from)];
		try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
			in.seek(from);
			in.readFully(body);
		}
		send(ex, status, body);
	}

	private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Runs it alone: java stubs.server.TingServer [port]; prints the base URL for tinggo.baseUrl. */
	public static void main(String[] args) throws IOException {
		TingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.baseUrl());
	}
}

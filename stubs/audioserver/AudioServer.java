// Stand-in for the lectures' audio server: serves the files of one folder over HTTP on localhost.
package audioserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class AudioServer {

	/**
	 * Serves folder below the path of baseUrl, on its port, until the returned server is stopped.
	 */
	public static HttpServer start(String baseUrl, File folder) throws IOException {
		URI base = URI.create(baseUrl);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", base.getPort()), 0);
		server.createContext(base.getPath(), exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath().substring(base.getPath().length()));
			if (file.isFile()) {
				// The length is sent as Content-Length, which the download's progress needs.
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream body = exchange.getResponseBody()) {
					Files.copy(file.toPath(), body);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}

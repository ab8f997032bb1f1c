/*
 * Stand-in for the update server update.shop.example, which can't be had here:
 * serves the files of a folder by request path, whatever the Host, on 127.0.0.1.
 * Start: java stubs/UpdateServer.java FOLDER PORT
 * A JVM started with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT reaches it at the app's fixed URL.
 */
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class UpdateServer {
	public static void main(String[] args) throws Exception {
		Path root = Path.of(args[0]).toAbsolutePath().normalize();
		int port = Integer.parseInt(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", ex -> {
			Path file = root.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
			byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		server.start();
		System.out.println("Serving " + root + " on 127.0.0.1:" + port);
	}
}

/*
 * Runs a small JDK HTTP server on localhost:8898 that answers /fw/dev.bin with the 8 bytes
 * "firmware"; the caller owns the server and must stop it.
 */
package testutil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;

/** Serves the socket's new firmware at the link stubs/model/sample.json gives for it (this machine, port 8898). */
public class Firmware {

	/** Starts serving "firmware"; waits while a test run beside this one holds the port. Stop it after the test. */
	public static HttpServer serve() throws Exception {
		for (int i = 0; ; i++) {
			try {
				// Each failed bind is retried after 100 ms; the 301st failure, about 30 s after
				// the first, is thrown to the caller.
				HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8898), 0);
				server.createContext("/fw/dev.bin", new HttpHandler() {
					public void handle(HttpExchange ex) throws IOException {
						// The length 8 is that of the body "firmware" in UTF-8.
						ex.sendResponseHeaders(200, 8);
						ex.getResponseBody().write("firmware".getBytes("UTF-8"));
						ex.close();
					}
				});
				server.start();
				return server;
			} catch (BindException e) {
				if (i == 300) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}
}

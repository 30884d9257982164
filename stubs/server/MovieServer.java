/*
 * Stand-in for the movie server, which can't be had here. It serves the files of a folder over
 * HTTP on localhost, at the address that download_file_url names, and a 404 for what is not there.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class MovieServer
{
	public static final int PORT = 8546;

	public static HttpServer start(final File folder) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
		server.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				File file = new File(folder, exchange.getRequestURI().getPath());
				if (file.isFile())
				{
					exchange.sendResponseHeaders(200, file.length());
					Files.copy(file.toPath(), exchange.getResponseBody());
				}
				else
				{
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	/** Serves the folder that the first argument names */
	public static void main(String[] args) throws IOException
	{
		start(new File(args[0]));
		System.out.println("Serving " + args[0] + " at http://localhost:" + PORT + "/");
	}
}

// Stand-in for the web application's server, which serves the PDF to sign and takes the signed upload.
// On 127.0.0.1 at a free port: GET serves a file from a folder; POST to /upload stores the request body
// under the name in its fileName header in an uploads folder, answers 200 and keeps the SecurityToken and
// Cookie headers it received. Other requests are read as a GET; a missing file answers 404.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class WebServer
{
	private final HttpServer server;
	private final File files;
	private final File uploads;
	public volatile File lastUpload;
	public volatile String lastSecurityToken;
	public volatile String lastCookie;

	public WebServer(File files, File uploads) throws IOException
	{
		this.files = files;
		this.uploads = uploads;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		try (InputStream in = exchange.getRequestBody())
		{
			if ("POST".equals(exchange.getRequestMethod()) && "/upload".equals(exchange.getRequestURI().getPath()))
			{
				uploads.mkdirs();
				File stored = new File(uploads, new File(exchange.getRequestHeaders().getFirst("fileName")).getName());
				Files.write(stored.toPath(), in.readAllBytes());
				lastSecurityToken = exchange.getRequestHeaders().getFirst("SecurityToken");
				lastCookie = exchange.getRequestHeaders().getFirst("Cookie");
				lastUpload = stored;
				answer(exchange, 200, "OK\n".getBytes());
				return;
			}
			File file = new File(files, new File(exchange.getRequestURI().getPath()).getName());
			if (file.isFile())
				answer(exchange, 200, Files.readAllBytes(file.toPath()));
			else
				answer(exchange, 404, "Not found\n".getBytes());
		}
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}

package citystub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: stands in front of one path of the stand-in server (a dynamic answer or a data
 * file), keeps the query of each request and answers each one only after a delay, as a slow
 * network would; or, cut, drops each request unanswered, as a lost connection does.
 */
public class RouteSpy implements HttpHandler {
	public final List<String> queries = new CopyOnWriteArrayList<String>();
	private final String path;
	private final HttpHandler route;
	private final long delayMillis;
	private boolean cut;

	private RouteSpy(String path, long delayMillis) {
		this.path = path;
		this.route = CityServer.ROUTES.get(path);
		this.delayMillis = delayMillis;
	}

	public static RouteSpy install(String path, long delayMillis) {
		RouteSpy spy = new RouteSpy(path, delayMillis);
		CityServer.ROUTES.put(path, spy);
		return spy;
	}

	public static RouteSpy cut(String path) {
		RouteSpy spy = install(path, 0);
		spy.cut = true;
		return spy;
	}

	public void remove() {
		if (route == null) {
			CityServer.ROUTES.remove(path);
		} else {
			CityServer.ROUTES.put(path, route);
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		queries.add(String.valueOf(ex.getRequestURI().getRawQuery()));
		if (cut) {
			throw new IOException("connection cut");
		}
		try {
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (route != null) {
			route.handle(ex);
		} else {
			CityServer.reply(ex, 200, Files.readAllBytes(new File(CityServer.DATA, path).toPath()));
		}
	}
}

/*
 * Stand-in for the city server's comment servlet (/soms4/servlet/CommentServlet), the comment_url
 * each sample program carries (?newsId=N). ShowMyComment (SubmitComment) appends
 * &action=submit&username=..&content=.. to it as a GET. A comment on a program of the sample data
 * is kept in memory and answered "success"; anything else is refused with "fail: ...".
 */
package citystub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CommentHandler implements HttpHandler {
	/** The comments stored so far, in order: newsId, username, content of each. */
	public static final List<Map<String, String>> COMMENTS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = CityServer.params(ex);
		String newsId = p.getOrDefault("newsId", "");
		if (!"submit".equals(p.get("action")) || p.getOrDefault("content", "").isEmpty()) {
			CityServer.reply(ex, 200, "fail: action=submit and content are required");
		} else if (newsId.isEmpty() || !isProgram(newsId)) {
			CityServer.reply(ex, 200, "fail: no program " + newsId);
		} else {
			COMMENTS.add(p);
			CityServer.reply(ex, 200, "success");
		}
	}

	/** True when a column list of the sample data holds a program with this id. */
	private static boolean isProgram(String id) throws IOException {
		File[] files = new File(CityServer.DATA, "xml").listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("<id>" + id + "</id>")) {
				return true;
			}
		}
		return false;
	}
}

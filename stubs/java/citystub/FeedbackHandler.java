/*
 * Stand-in for the city server's feedback interface (/soms4/web/PHPUserinfo/feedback_interface.jsp),
 * where SuggestionActivity (SuggestToServer) posts title (the feedback type), content, phonenumber
 * and email in the query string. Keeps each accepted feedback in memory and answers "success";
 * a post without a type or text is refused with "fail".
 */
package citystub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FeedbackHandler implements HttpHandler {
	/** The feedback received so far, in order: title, content, phonenumber, email of each. */
	public static final List<Map<String, String>> RECEIVED = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = CityServer.params(ex);
		if (p.getOrDefault("title", "").isEmpty() || p.getOrDefault("content", "").isEmpty()) {
			CityServer.reply(ex, 200, "fail: title and content are required");
			return;
		}
		RECEIVED.add(p);
		CityServer.reply(ex, 200, "success " + RECEIVED.size());
	}
}

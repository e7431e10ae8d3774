/*
 * Stand-in for the city server's search (/searcher/search on port 8282): keyword search over the
 * programs of the program lists in stubs/data. Serves SearchActivity's query (HttpClientToServer:
 * Keyword, pageSize, currentPage in the query string) and MainActivity's push lookup (form POST of
 * Keyword and articleId: with an articleId, that article alone). Answers in the <programs><program>... format SearchParser and JPushParser read.
 */
package citystub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class SearchHandler implements HttpHandler {
	private static final Pattern PROGRAM = Pattern.compile("<program>.*?</program>", Pattern.DOTALL);

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = CityServer.params(ex);
		String keyword = p.getOrDefault("Keyword", "").trim();
		String articleId = p.getOrDefault("articleId", "").trim();
		int size = number(p.get("pageSize"), 20);
		int page = number(p.get("currentPage"), 1);
		List<String> found = new ArrayList<String>();
		for (Map.Entry<String, String> e : programs().entrySet()) {
			String text = e.getValue();
			boolean hit = !articleId.isEmpty() ? e.getKey().equals(articleId)
					: !keyword.isEmpty() && (field(text, "name").contains(keyword) || field(text, "content").contains(keyword));
			if (hit) {
				found.add(text);
			}
		}
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<programs>\n");
		for (int i = (page - 1) * size; i >= 0 && i < found.size() && i < page * size; i++) {
			out.append(found.get(i)).append('\n');
		}
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		CityServer.reply(ex, 200, out.append("</programs>\n").toString());
	}

	/** Every program with an id in the data folder's program lists, by id (first one wins). */
	static Map<String, String> programs() throws IOException {
		Map<String, String> all = new LinkedHashMap<String, String>();
		List<Path> files;
		try (Stream<Path> walk = Files.walk(CityServer.DATA.toPath())) {
			files = walk.filter(f -> f.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
		}
		for (Path f : files) {
			String xml = new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
			if (!xml.contains("<programs>")) {
				continue;
			}
			Matcher m = PROGRAM.matcher(xml);
			while (m.find()) {
				String id = field(m.group(), "id");
				if (!id.isEmpty() && !all.containsKey(id)) {
					all.put(id, m.group());
				}
			}
		}
		return all;
	}

	static String field(String program, String tag) {
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(program);
		return m.find() ? m.group(1).trim().replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
	}

	private static int number(String s, int otherwise) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return otherwise;
		}
	}
}

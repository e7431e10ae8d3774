/*
 * Stand-in for the reporter (爆料) part of the city server's mobile servlet
 * (/mobileServer/cms/service/cms.Interface.MobileServlet?function=...): reporter login and
 * register (users from stubs/data/reporter/users.txt plus the ones registered, kept in memory),
 * the program (column) list from stubs/data/reporter/programs.txt, and the resumable upload:
 * UpLoadRequest answers how many bytes of FileID it holds, UpLoadFile appends the body,
 * UpLoadOver checks the zip is whole. Uploads go to java.io.tmpdir/citystub-upload.
 */
package citystub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ReporterHandler implements HttpHandler {
	public static final File UPLOADS = new File(System.getProperty("java.io.tmpdir"), "citystub-upload");
	/** user name -> {password, email} */
	static final Map<String, String[]> USERS = new HashMap<String, String[]>();

	static {
		for (String line : lines("users.txt")) {
			String[] f = line.split("\\s+");
			USERS.put(f[0], new String[] { f[1], f[2] });
		}
	}

	private static String[] lines(String name) {
		try {
			return Files.readAllLines(new File(CityServer.DATA, "reporter/" + name).toPath(), StandardCharsets.UTF_8)
					.stream().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).toArray(String[]::new);
		} catch (IOException e) {
			return new String[0];
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String result(String success, String msg) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result><success>" + success
				+ "</success><resultmsg>" + esc(msg) + "</resultmsg></result>";
	}

	public void handle(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String function = query == null ? "" : query.replaceAll("^(.*&)?function=([^&]*).*$", "$2");
		if ("UpLoadFile".equals(function)) {
			// the body is the file's bytes from the breakpoint on, not a form
			String id = query.replaceAll("^(.*&)?FileID=([^&]*).*$", "$2");
			File file = upload(java.net.URLDecoder.decode(id, "UTF-8"));
			InputStream in = ex.getRequestBody();
			FileOutputStream out = new FileOutputStream(file, true);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			CityServer.reply(ex, 200, result("1", "true"));
			return;
		}
		Map<String, String> p = CityServer.params(ex);
		String name = p.getOrDefault("username", "");
		String password = p.getOrDefault("password", "");
		String answer;
		synchronized (USERS) {
			switch (function) {
			case "Login": {
				String[] user = USERS.get(name);
				answer = user != null && user[0].equals(password) ? result("1", "登录成功") : result("2", "用户名或密码不正确");
				break;
			}
			case "Register": {
				String email = p.getOrDefault("email", "");
				boolean emailUsed = USERS.values().stream().anyMatch(u -> u[1].equalsIgnoreCase(email));
				if (USERS.containsKey(name)) {
					answer = result("10", "用户已经存在");
				} else if (emailUsed) {
					answer = result("11", "邮箱已经使用");
				} else {
					USERS.put(name, new String[] { password, email });
					answer = result("1", "注册成功");
				}
				break;
			}
			case "GetProgram": {
				StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><programs>");
				for (String line : lines("programs.txt")) {
					String[] f = line.split("\\s+", 2);
					sb.append("<program><Pid>").append(esc(f[0])).append("</Pid><Pname>").append(esc(f[1]))
							.append("</Pname></program>");
				}
				answer = sb.append("</programs>").toString();
				break;
			}
			case "UpLoadRequest": {
				String id = p.getOrDefault("FileID", "");
				answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><Success>YES</Success><FileID>" + esc(id)
						+ "</FileID><DistributionPoint>" + upload(id).length() + "</DistributionPoint></root>";
				break;
			}
			case "UpLoadOver": {
				String id = p.getOrDefault("FileID", "");
				answer = wholeZip(upload(id)) ? result("1", "上传完成") : result("0", "文件不完整");
				break;
			}
			default:
				CityServer.reply(ex, 404, "unknown function " + function);
				return;
			}
		}
		CityServer.reply(ex, 200, answer);
	}

	/** The server's copy of an uploaded file (by its name only). */
	public static File upload(String id) {
		UPLOADS.mkdirs();
		return new File(UPLOADS, new File(id).getName());
	}

	/** True when the file is a zip whose every entry reads back with the right CRC. */
	static boolean wholeZip(File file) {
		if (!file.isFile()) {
			return false;
		}
		try (ZipFile zip = new ZipFile(file)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			byte[] buf = new byte[8192];
			while (entries.hasMoreElements()) {
				InputStream in = zip.getInputStream(entries.nextElement());
				while (in.read(buf) != -1) {
				}
				in.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}

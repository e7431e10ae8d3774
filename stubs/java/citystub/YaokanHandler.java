/*
 * Stand-in for the yaokan (shake-watch) account services the app calls: the SMS-code and register
 * API at yao.cutv.com/plugin.php (parameter q: DES/CBC/PKCS5 with the app's key, IV = first 8 key
 * bytes, then Base64 -- see com.garvavia.any.des.DES) and the YaokanServlet (addInfo) on
 * port 8282 that keeps the accounts the app commits. State lives in memory for one run.
 */
package citystub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class YaokanHandler implements HttpHandler {
	/** The key PostCodeRequest.postParamDes encrypts q with. */
	static final String KEY = "DES_KEY_PLACEHOLDER";
	private static final Map<String, String> codes = new HashMap<String, String>();
	private static final Map<String, String[]> committed = new HashMap<String, String[]>();
	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static final SecureRandom random = new SecureRandom();
	private static int nextUid = 10001;

	/** The SMS code last issued to this phone (what the user would read on the phone), or null. */
	public static synchronized String issuedCode(String mobile) {
		return codes.get(mobile);
	}

	/** The password this phone registered with, or null. */
	public static synchronized String registeredPassword(String mobile) {
		return passwords.get(mobile);
	}

	/** {yaokanId, password} the app committed to YaokanServlet for this phone, or null. */
	public static synchronized String[] committed(String phone) {
		return committed.get(phone);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = CityServer.params(ex);
		String answer;
		synchronized (YaokanHandler.class) {
			answer = ex.getRequestURI().getPath().endsWith("YaokanServlet") ? servlet(p) : plugin(p);
		}
		CityServer.reply(ex, 200, answer);
	}

	private static String servlet(Map<String, String> p) {
		if ("addInfo".equals(p.get("function"))) {
			committed.put(p.get("phoneNum"), new String[] { p.get("yaokanId"), p.get("password") });
			return "1";
		}
		return "0";
	}

	private static String plugin(Map<String, String> p) {
		Map<String, String> q = decrypt(p.get("q"));
		if (q == null) {
			return json("error", "参数错误", null);
		}
		String mobile = q.get("mobile");
		if ("cutv_shake:api_get_verify_sms".equals(p.get("id"))) {
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			// as the SMS gateway's stand-in: the code goes to the server's output, for the person running it
			System.out.println("SMS code for " + mobile + ": " + code);
			return json("ok", "验证码已发送至" + mobile, null);
		}
		if ("cutv_shake:api_get_verify_register".equals(p.get("id"))) {
			if (codes.get(mobile) == null || !codes.get(mobile).equals(q.get("code"))) {
				return json("error", "短信验证码错误", null);
			}
			String uid = String.valueOf(nextUid++);
			codes.remove(mobile);
			passwords.put(mobile, q.get("password"));
			return json("ok", "注册成功", uid);
		}
		return json("error", "未知接口", null);
	}

	/** q: Base64 of the DES ciphertext of "&k=v&k=v..." (values URL-encoded, UTF-8). */
	private static Map<String, String> decrypt(String q) {
		if (q == null) {
			return null;
		}
		try {
			DESKeySpec spec = new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec),
					new IvParameterSpec(spec.getKey(), 0, 8));
			String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(q)), StandardCharsets.UTF_8);
			Map<String, String> map = new HashMap<String, String>();
			for (String pair : plain.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
			return map;
		} catch (Exception e) {
			return null;
		}
	}

	private static String json(String status, String message, String uid) {
		return "{\"status\":\"" + status + "\",\"message\":\"" + message + "\""
				+ (uid == null ? "" : ",\"data\":{\"shakeuid\":\"" + uid + "\"}") + "}";
	}
}

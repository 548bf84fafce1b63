// Stands for the SDK vendor's backend (uservice: word check, real-name check, server time): a stand-in for tests and examples.
package stubs.backend;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/** /uservice/sdk/illegalWordsCheck, /uservice/sdk/realnameCheck (DES both ways) and /uservice/sdk/now (plain GET). */
class Uservice {

	static void register(BackendServer s) {
		BackendData d = s.data;
		s.onPath("/uservice/sdk/illegalWordsCheck", call -> reply(call, illegalWords(d, call.json())));
		s.onPath("/uservice/sdk/realnameCheck", call -> reply(call, realname(call.json())));
		s.onPath("/uservice/sdk/now", call -> new SimpleDateFormat("yyyyMMdd").format(new Date()));
	}

	private static String reply(BackendServer.Call call, JSONObject reply) {
		if (reply == null) {
			call.status = 400;
			return null;
		}
		BackendServer.log(call.path() + " -> " + reply);
		return call.encrypt(reply.toString());
	}

	static JSONObject ok(JSONObject data) throws Exception {
		return new JSONObject().put("errorCode", "0").put("errorDesc", "").put("data", data);
	}

	static JSONObject fail(String desc) throws Exception {
		return new JSONObject().put("errorCode", "1").put("errorDesc", desc);
	}

	static JSONObject illegalWords(BackendData d, JSONObject req) throws Exception {
		if (req == null) {
			return null;
		}
		String word = req.optString("word");
		if (word.isEmpty() || req.optString("productId").isEmpty()) {
			return fail("参数错误");
		}
		String lower = word.toLowerCase();
		boolean illegal = false;
		synchronized (d) {
			for (String w : d.illegalWords) {
				illegal |= lower.contains(w.toLowerCase());
			}
		}
		return ok(new JSONObject().put("word", word).put("isIllegalWord", illegal ? "1" : "0"));
	}

	/** status "2": the name and the ID number pass; "3": they don't. */
	static JSONObject realname(JSONObject req) throws Exception {
		if (req == null) {
			return null;
		}
		String id = req.optString("id");
		String name = req.optString("realname").trim();
		if (id.isEmpty() || name.isEmpty()) {
			return fail("姓名或身份证号为空");
		}
		boolean pass = idNumberValid(id) && name.matches("[\\u4e00-\\u9fa5·]{2,20}");
		return ok(new JSONObject().put("status", pass ? "2" : "3"));
	}

	/** An 18-character resident ID: 17 digits, a real birth date (yyyyMMdd at 6..14) and the ISO 7064 check character. */
	static boolean idNumberValid(String id) {
		if (!id.matches("[0-9]{17}[0-9Xx]")) {
			return false;
		}
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
			f.setLenient(false);
			if (f.parse(id.substring(6, 14)).after(new Date())) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * w[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}
}

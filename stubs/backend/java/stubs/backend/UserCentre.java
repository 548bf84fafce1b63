// Stands for the SDK vendor's backend (user centre: init, update check, notices, game parameters): a stand-in for tests and examples.
package stubs.backend;

import org.json.JSONObject;

/** userLoginMgr.do interfaces 0050 init, 0058 update check, 0057 notice, 0059 custom game parameters. */
class UserCentre {

	static void register(BackendServer s) {
		BackendData d = s.data;
		s.onInterface("0050", (req, call) -> init(d, req, call));
		s.onInterface("0058", (req, call) -> update(d, req));
		s.onInterface("0057", (req, call) -> notice(d, req, call));
		s.onInterface("0059", (req, call) -> customParams(d, req));
		AccountHandlers.register(s);
		ServiceHandlers.register(s);
	}

	/** A pCode is serviceId (19 digits) + channelId + deviceGroupId + localeId. */
	static boolean pCodeValid(JSONObject req) {
		return req.optString("pCode").matches("[0-9]{19}.+");
	}

	/** 0050: the roots of the other services (where this request came) and the game's switches. */
	static JSONObject init(BackendData d, JSONObject req, BackendServer.Call call) throws Exception {
		if (!pCodeValid(req)) {
			return BackendServer.userFail("1001", "pCode 错误");
		}
		String base = call.baseUrl();
		JSONObject j = new JSONObject();
		j.put("desc", "ok");
		j.put("user_url", base);
		j.put("billing_url", base);
		j.put("statistics_url", base);
		synchronized (d) {
			j.put("tipExitGame", d.tipExitGame ? "1" : "0");
			j.put("tipExitGameText", d.tipExitGameText);
			j.put("adOpen", d.adOpen ? "1" : "0");
			j.put("bindingMode", d.bindingMode);
		}
		return BackendServer.userOk(j);
	}

	/** 0058: "2" forced below minGameVersion, "1" optional below latestGameVersion, else "0". */
	static JSONObject update(BackendData d, JSONObject req) throws Exception {
		if (!pCodeValid(req)) {
			return BackendServer.userFail("1001", "pCode 错误");
		}
		String v = req.optString("gameVersion");
		JSONObject j = new JSONObject();
		synchronized (d) {
			String type = compareVersions(v, d.minGameVersion) < 0 ? "2" : compareVersions(v, d.latestGameVersion) < 0 ? "1" : "0";
			j.put("updateType", type);
			j.put("updateUrl", type.equals("0") ? "" : d.updateUrl);
			j.put("updateDesc", type.equals("0") ? "" : d.updateDesc);
		}
		return BackendServer.userOk(j);
	}

	/** Compares dotted versions number by number ("1.10" > "1.9"); parts that are not numbers count 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	private static int number(String s) {
		String digits = s.replaceAll("[^0-9].*$", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}

	/** 0057: hasNotice "1" while there are notices; the page is noticeURL + "/base/notice". */
	static JSONObject notice(BackendData d, JSONObject req, BackendServer.Call call) throws Exception {
		if (!pCodeValid(req)) {
			return BackendServer.userFail("1001", "pCode 错误");
		}
		JSONObject j = new JSONObject();
		synchronized (d) {
			j.put("hasNotice", d.notices.isEmpty() ? "0" : "1");
		}
		j.put("noticeURL", call.baseUrl());
		return BackendServer.userOk(j);
	}

	/** 0059: the parameters set for this game version, else those for every version. */
	static JSONObject customParams(BackendData d, JSONObject req) throws Exception {
		if (!pCodeValid(req)) {
			return BackendServer.userFail("1001", "pCode 错误");
		}
		JSONObject params;
		synchronized (d) {
			params = d.customParams.get(req.optString("gameVersion").trim());
			if (params == null) {
				params = d.customParams.get("");
			}
		}
		return BackendServer.userOk(new JSONObject().put("paramJson", params == null ? new JSONObject() : params));
	}
}

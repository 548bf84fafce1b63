// Stands for the SDK vendor's backend (game service: rank lists): a stand-in for tests and examples.
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.backend.BackendData.RankEntry;

/**
 * /activity/sdk/*.htm: body "secretStr=" + DES hex (the device's last session key, no dk); plain JSON replies
 * {"status":"0","data":...} or {"status":"1","msg":...}.
 */
class RankList {

	static final int TOP = 10;

	static void register(BackendServer s) {
		BackendData d = s.data;
		s.onPath("/activity/sdk/submitRankScore.htm", call -> handle(call, req -> submit(d, req)));
		s.onPath("/activity/sdk/editRankUser.htm", call -> handle(call, req -> edit(d, req)));
		s.onPath("/activity/sdk/selectRankList.htm", call -> handle(call, req -> list(d, req)));
		s.onPath("/activity/sdk/selectRankTopNN.htm", call -> handle(call, req -> top(d, req)));
	}

	interface Op {
		JSONObject run(JSONObject req) throws Exception;
	}

	private static String handle(BackendServer.Call call, Op op) throws Exception {
		JSONObject req = call.json();
		JSONObject reply = req == null ? fail("解密失败") : op.run(req);
		BackendServer.log(call.path() + " <- " + req + " -> " + reply);
		return reply.toString();
	}

	static JSONObject fail(String msg) throws Exception {
		return new JSONObject().put("status", "1").put("msg", msg);
	}

	static JSONObject ok(Object data) throws Exception {
		return new JSONObject().put("status", "0").put("msg", "").put("data", data);
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	private static RankEntry entry(List<RankEntry> list, String userId) {
		for (RankEntry e : list) {
			if (e.userId.equals(userId)) {
				return e;
			}
		}
		RankEntry e = new RankEntry();
		e.userId = userId;
		e.score = -1; // no score yet: not listed
		list.add(e);
		return e;
	}

	/** Entries with a score, best first (earlier first on a tie). */
	private static List<RankEntry> ranked(List<RankEntry> list) {
		List<RankEntry> r = new ArrayList<>();
		for (RankEntry e : list) {
			if (e.score >= 0) {
				r.add(e);
			}
		}
		r.sort((a, b) -> a.score != b.score ? Long.compare(b.score, a.score) : Long.compare(a.time, b.time));
		return r;
	}

	private static JSONObject row(RankEntry e, int rank) throws Exception {
		return new JSONObject().put("rank", String.valueOf(rank)).put("userId", e.userId).put("nickName", e.nickName)
				.put("score", String.valueOf(e.score)).put("level", e.level);
	}

	/** Keeps the user's best score; replies the user's rank and best score. */
	static JSONObject submit(BackendData d, JSONObject req) throws Exception {
		String id = req.optString("rankListId"), user = req.optString("userId"), score = req.optString("score");
		String time = req.optString("time");
		if (!md5(id + user + score + time).equals(req.optString("reqkey"))) {
			return fail("校验失败");
		}
		long value;
		try {
			value = Long.parseLong(score);
		} catch (NumberFormatException e) {
			return fail("积分格式错误");
		}
		synchronized (d) {
			List<RankEntry> list = d.rankLists.get(id);
			if (list == null) {
				return fail("排行榜不存在");
			}
			RankEntry e = entry(list, user);
			if (value > e.score) {
				e.score = value;
				e.time = System.currentTimeMillis();
			}
			e.level = req.optString("level");
			int rank = ranked(list).indexOf(e) + 1;
			return ok(new JSONObject().put("rank", String.valueOf(rank)).put("score", String.valueOf(e.score)));
		}
	}

	/** Sets the nickname or the phone (the one that is not empty). */
	static JSONObject edit(BackendData d, JSONObject req) throws Exception {
		String id = req.optString("rankListId"), user = req.optString("userId");
		String nick = req.optString("nickName"), phone = req.optString("phone");
		if (!md5(id + user + nick + phone + req.optString("time")).equals(req.optString("reqkey"))) {
			return fail("校验失败");
		}
		if (!phone.isEmpty() && !phone.matches("1[0-9]{10}")) {
			return fail("手机号格式错误");
		}
		synchronized (d) {
			List<RankEntry> list = d.rankLists.get(id);
			if (list == null) {
				return fail("排行榜不存在");
			}
			RankEntry e = entry(list, user);
			if (!nick.isEmpty()) {
				e.nickName = nick;
			}
			if (!phone.isEmpty()) {
				e.phone = phone;
			}
			return ok(new JSONObject().put("userId", user).put("nickName", e.nickName).put("phone", e.phone));
		}
	}

	static JSONObject list(BackendData d, JSONObject req) throws Exception {
		String id = req.optString("rankListId");
		synchronized (d) {
			List<RankEntry> list = d.rankLists.get(id);
			if (list == null) {
				return fail("排行榜不存在");
			}
			JSONArray rows = new JSONArray();
			List<RankEntry> r = ranked(list);
			for (int i = 0; i < r.size(); i++) {
				rows.put(row(r.get(i), i + 1));
			}
			return ok(new JSONObject().put("rankListId", id).put("total", String.valueOf(r.size())).put("list", rows));
		}
	}

	/** The best TOP entries, and the user's own entry after them if it is not among them. */
	static JSONObject top(BackendData d, JSONObject req) throws Exception {
		String id = req.optString("rankListId"), user = req.optString("userId");
		synchronized (d) {
			List<RankEntry> list = d.rankLists.get(id);
			if (list == null) {
				return fail("排行榜不存在");
			}
			JSONArray rows = new JSONArray();
			List<RankEntry> r = ranked(list);
			for (int i = 0; i < r.size(); i++) {
				if (i < TOP || r.get(i).userId.equals(user)) {
					rows.put(row(r.get(i), i + 1));
				}
			}
			return ok(rows);
		}
	}
}

/*
 * Drives the rank-list client against BackendServer in one scenario: submit a score, set the
 * nickname and phone, read the list and its top entries, then check the refusals. Every call
 * reports through the shared callback cb, which appends "ok " or "fail " plus the raw reply to
 * got. next() then hands those replies back one at a time, in the order the calls were made.
 */
package brasaria.android.ranklist;

import static brasaria.android.ServiceSdk.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brasaria.android.ServiceSdk;
import stubs.backend.BackendServer;

/** The rank-list calls against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Brasaria_RankListTest {
	private final List<String> got = new ArrayList<>();
	private final Brasaria_RankList_CallBack cb = new Brasaria_RankList_CallBack() {
		public void Brasaria_Success(String str) { got.add("ok " + str); }
		public void Brasaria_Fail(String str) { got.add("fail " + str); }
	};

	/**
	 * Takes n from the count before waiting and waits until got holds exactly n entries. Each call
	 * therefore consumes the reply of one request, so it must follow the request whose reply it
	 * returns.
	 */
	private String next() {
		int n = got.size() + 1;
		await(() -> got.size() == n);
		return got.get(n - 1);
	}

	/**
	 * Checks the "ok " or "fail " marker, then parses what follows it. For example, "ok
	 * {\"data\":{}}" with prefix "ok " parses "{\"data\":{}}".
	 */
	private static JSONObject json(String answer, String prefix) throws Exception {
		assertEquals(prefix, answer.substring(0, prefix.length()));
		return new JSONObject(answer.substring(prefix.length()));
	}

	@Test
	public void scoreNicknamePhoneAndLists() throws Exception {
		Activity act = ServiceSdk.start();
		// Registers an empty list under "svc" so requests for it succeed; "no-such-list" below has
		// no entry and is refused.
		BackendServer.start().data.rankLists.put("svc", new ArrayList<>());
		Brasaria_RankList rank = Brasaria_RankList.getInstance();

		rank.Brasaria_submitRankScore(act, "svc", "500", "3", cb);
		// The only score on an empty list ranks "1".
		assertEquals("1", json(next(), "ok ").getJSONObject("data").getString("rank"));
		rank.Brasaria_editNickName(act, "svc", "Neo", cb);
		assertEquals("Neo", json(next(), "ok ").getJSONObject("data").getString("nickName"));
		rank.Brasaria_editPhone(act, "svc", "13800000000", cb);
		// The phone echo sits at the top level of the reply, not under data.
		assertEquals("13800000000", json(next(), "ok ").getString("phone"));

		rank.Brasaria_selectRankList(act, "svc", cb);
		JSONObject row = json(next(), "ok ").getJSONArray("list").getJSONObject(0);
		assertEquals("Neo", row.getString("nickName"));
		assertEquals("500", row.getString("score"));
		rank.Brasaria_selectRankTopNN(act, "svc", cb);
		String top = next();
		assertEquals("ok ", top.substring(0, 3));
		// The top-list reply is a bare JSON array, here holding the single row.
		assertEquals(1, new JSONArray(top.substring(3)).length());

		rank.Brasaria_editPhone(act, "svc", "123", cb);
		// A three-digit phone is refused with status "1", the same status an unknown list gets
		// below.
		assertEquals("1", json(next(), "fail ").getString("status"));
		rank.Brasaria_selectRankList(act, "no-such-list", cb);
		assertEquals("1", json(next(), "fail ").getString("status"));
		BackendServer server = BackendServer.start();
		server.onPath("/activity/sdk/selectRankTopNN.htm", call -> "{\"status\":\"0\",\"msg\":\"\"}");
		try {
			rank.Brasaria_selectRankTopNN(act, "svc", cb); // a reply with no list is no success
			assertEquals("fail {\"status\":\"0\",\"msg\":\"\"}", next());
		} finally {
			server.stop();
		}
	}
}

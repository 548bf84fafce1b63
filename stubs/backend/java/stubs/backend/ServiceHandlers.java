// Stands for the SDK vendor's backend (user centre: activity notice, customer service): a stand-in for tests and examples.
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * userLoginMgr.do interfaces 0060 activity notice, 0062 service item, 0063 evaluation of a reply;
 * pages /base/activity (the activity notice) and /service/question (one question and its reply).
 */
public class ServiceHandlers {

	public static final String ACTIVITY_PAGE = "/base/activity";
	public static final String SERVICE_PAGE = "/service/question";

	/** Whether an activity notice is running (0060 hasNotice). */
	public static volatile boolean activityOn = true;
	/** Evaluations received (0063): {"qid","childId","type","detail" (decoded text)}. */
	public static final List<JSONObject> evaluations = new ArrayList<>();

	static final String[][] REASONS = {
			{"回复没有解决我的问题", "-1"},
			{"回复太慢", "-2"},
			{"其他", "-7"}};

	static void register(BackendServer s) {
		s.onInterface("0060", (req, call) -> activityNotice(req, call));
		s.onInterface("0062", (req, call) -> serviceItem(req, call));
		s.onInterface("0063", (req, call) -> evaluate(req));
		s.onPath(ACTIVITY_PAGE, call -> activityPage(call));
		s.onPath(SERVICE_PAGE, call -> servicePage(call));
	}

	/** 0060: hasNotice "1" and the page address while the activity runs, else hasNotice "0". */
	static JSONObject activityNotice(JSONObject req, BackendServer.Call call) throws Exception {
		if (!UserCentre.pCodeValid(req)) {
			return BackendServer.userFail("1001", "pCode 错误");
		}
		JSONObject j = new JSONObject();
		j.put("hasNotice", activityOn ? "1" : "0");
		j.put("noticeURL", activityOn ? call.baseUrl() + ACTIVITY_PAGE : "");
		return BackendServer.userOk(j);
	}

	/** 0062: the service page and the reasons of an unsolved evaluation. */
	static JSONObject serviceItem(JSONObject req, BackendServer.Call call) throws Exception {
		if (!UserCentre.pCodeValid(req)) {
			return BackendServer.userFail("1001", "pCode 错误");
		}
		JSONArray reasons = new JSONArray();
		for (String[] r : REASONS) {
			reasons.put(new JSONObject().put("comment", r[0]).put("commentlevel", r[1]));
		}
		JSONObject j = new JSONObject();
		j.put("serviceUrl", call.baseUrl() + SERVICE_PAGE);
		j.put("reasonList", reasons);
		return BackendServer.userOk(j);
	}

	/** 0063: type "1" (solved) or a reason's commentlevel; detail is Base64 of the player's text. */
	static JSONObject evaluate(JSONObject req) throws Exception {
		String qid = req.optString("qid"), type = req.optString("type");
		boolean known = type.equals("1");
		for (String[] r : REASONS) {
			known |= r[1].equals(type);
		}
		if (qid.isEmpty() || !known) {
			return BackendServer.userFail("1201", "评价参数错误");
		}
		String detail = new String(Base64.getDecoder().decode(req.optString("detail")), StandardCharsets.UTF_8);
		synchronized (evaluations) {
			evaluations.add(new JSONObject().put("qid", qid).put("childId", req.optString("childId")).put("type", type).put("detail", detail));
		}
		System.out.println("[backend] evaluation of question " + qid + ": type " + type + (detail.isEmpty() ? "" : ", \"" + detail + "\""));
		return BackendServer.userOk(null);
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + Pages.esc(title) + "</title></head>\n<body>\n" + body + "</body></html>\n";
	}

	static String activityPage(BackendServer.Call call) {
		call.type("text/html; charset=utf-8");
		return page("活动公告", "<h3>限时活动</h3>\n<p>活动期间登录即送 50 宝石。</p>\n<p><a href=\"" + ACTIVITY_PAGE + "?event=close\">关闭</a></p>\n");
	}

	/** Question 1 and its reply; the evaluate link asks the SDK (opbridge invokeSdkQuestionReply) to open the reply dialog. */
	static String servicePage(BackendServer.Call call) throws Exception {
		call.type("text/html; charset=utf-8");
		String reply = "您好，补发的道具已到账，请重新登录查看。";
		String evaluated = "";
		synchronized (evaluations) {
			for (JSONObject e : evaluations) {
				if (e.getString("qid").equals("1")) {
					evaluated = e.getString("type").equals("1") ? "已解决" : "未解决";
				}
			}
		}
		JSONObject data = new JSONObject().put("qid", "1").put("childId", "1").put("reply", reply)
				.put("reloadUrl", call.baseUrl() + SERVICE_PAGE);
		String bridge = new JSONObject().put("handler", "invokeSdkQuestionReply").put("data", data).put("callbackId", "cb1").toString();
		String href = "opbridge://sdk1/invokeSdkQuestionReply#"
				+ java.net.URLEncoder.encode(Base64.getEncoder().encodeToString(bridge.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8);
		StringBuilder body = new StringBuilder();
		body.append("<h3>问题 1：充值未到账</h3>\n<p>客服回复：").append(Pages.esc(reply)).append("</p>\n");
		body.append(evaluated.isEmpty() ? "<p><a href=\"" + Pages.esc(href) + "\">评价</a></p>\n" : "<p>您的评价：" + evaluated + "</p>\n");
		return page("客服", body.toString());
	}
}

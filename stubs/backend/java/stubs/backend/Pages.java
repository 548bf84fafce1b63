// Stands for the SDK vendor's backend (its web pages: game notices, web cashier): a stand-in for tests and examples.
package stubs.backend;

import org.json.JSONObject;

import stubs.backend.BackendData.Notice;
import stubs.backend.BackendData.Order;

/**
 * /base/notice: the notice page (its close link is the opbridge call invokeSdkCloseWebiew).
 * /gw/cashier?orderId=: the web cashier of an order (chargeType "2"): each way to pay is a link to
 * "#&data=" + DES hex (built-in key) of {"driverid","data":{orderId,amount,propName}}; cancel is "event=close&page=index".
 * "支付完成" (a payment made outside the cashier) asks for the order's state: "event=done" redirects to
 * "event=close&page=success" once the order is paid, else to "event=close&page=ordersuccess".
 */
class Pages {

	static final String NOTICE = "/base/notice";
	static final String CASHIER = "/gw/cashier";

	static final String[][] DRIVERS = {
			{"2103910000140134", "支付宝"},
			{"2105440000140000", "微信支付"},
			{"2105440001120000", "微信 H5 支付"}};

	static void register(BackendServer s) {
		BackendData d = s.data;
		s.onPath(NOTICE, call -> notice(d, call));
		s.onPath(CASHIER, call -> cashier(d, call));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String page(String title, String body, String script) {
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head>\n<body>\n" + body + "<script>\n" + script + "</script>\n</body></html>\n";
	}

	static String notice(BackendData d, BackendServer.Call call) {
		call.type("text/html; charset=utf-8");
		StringBuilder body = new StringBuilder();
		synchronized (d) {
			for (Notice n : d.notices) {
				body.append("<h3>").append(esc(n.title)).append("</h3>\n<p>").append(esc(n.content)).append("</p>\n");
			}
		}
		body.append("<p><a href=\"javascript:closeNotice()\">关闭</a></p>\n");
		String script = "window.WebViewJavascriptBridgeSimple = { responseCallback: function (d) {} };\n"
				+ "function sdk(handler, data) {\n"
				+ "  var j = JSON.stringify({handler: handler, data: data, callbackId: 'cb' + Date.now()});\n"
				+ "  location.href = 'opbridge://sdk1/' + handler + '#' + encodeURIComponent(btoa(unescape(encodeURIComponent(j))));\n"
				+ "}\n"
				+ "function closeNotice() { sdk('invokeSdkCloseWebiew', ''); }\n";
		return page("游戏公告", body.toString(), script);
	}

	static String cashier(BackendData d, BackendServer.Call call) throws Exception {
		call.type("text/html; charset=utf-8");
		String orderId = call.param("orderId");
		String self = CASHIER + "?orderId=" + orderId;
		Order o;
		boolean paid;
		synchronized (d) {
			o = orderId == null ? null : d.order(orderId);
			paid = o != null && o.paid;
		}
		if (o != null && "done".equals(call.param("event"))) {
			call.redirect(self + "&event=close&page=" + (paid ? "success" : "ordersuccess"));
			return null;
		}
		if ("close".equals(call.param("event"))) {
			return page("收银台", "<p>返回游戏…</p>\n", "");
		}
		if (o == null) {
			return page("收银台", "<p>订单不存在</p>\n<p><a href=\"" + CASHIER + "?event=close&amp;page=fail\">返回游戏</a></p>\n", "");
		}
		StringBuilder body = new StringBuilder();
		body.append("<h3>").append(esc(o.propName)).append("</h3>\n<p>订单号 ").append(esc(o.orderId)).append("，金额 ")
				.append(o.price / 100).append('.').append(String.format("%02d", o.price % 100)).append(" 元</p>\n");
		for (String[] driver : DRIVERS) {
			JSONObject data = new JSONObject().put("orderId", o.orderId).put("amount", String.valueOf(o.price)).put("propName", o.propName);
			String payload = BackendServer.desEncrypt(new JSONObject().put("driverid", driver[0]).put("data", data).toString(),
					BackendServer.BUILTIN_KEY);
			body.append("<p><a href=\"").append(esc(self)).append("#&amp;data=").append(payload).append("\">").append(driver[1]).append("</a></p>\n");
		}
		body.append("<p><a href=\"").append(esc(self)).append("&amp;event=done\">支付完成</a></p>\n");
		body.append("<p><a href=\"").append(esc(self)).append("&amp;event=close&amp;page=index\">取消</a></p>\n");
		return page("收银台", body.toString(), "");
	}
}

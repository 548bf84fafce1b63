// Stands for the SDK vendor's backend (billing: charge info, gift codes, orders, statistics): a stand-in for tests and examples.
package stubs.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubs.backend.BackendData.GiftCode;
import stubs.backend.BackendData.Order;
import stubs.backend.BackendData.Product;

/** Interfaces 0001, 0002, 0008 (gameClient/main.do), 0003, 0004 (webOffical/main.do), order.do and the statistics log. */
class Billing {

	static final int OK = 21000;
	static final int NO_PRODUCT = 21001;
	static final int WRONG_PRICE = 21002;
	static final int BAD_TOKEN = 21003;
	static final int NO_ORDER = 21004;
	static final int OFF_SALE = 26000;
	static final int GIFT_UNKNOWN = 21181;
	static final int GIFT_USED_UP = 21182;
	static final int GIFT_ALREADY_USED = 21183;
	static final int GIFT_EXPIRED = 21184;
	static final int GIFT_EMPTY = 21185;

	static void register(BackendServer s) {
		BackendData d = s.data;
		s.onInterface("0001", (req, call) -> propList(d));
		s.onInterface("0002", (req, call) -> chargeInfo(d, req, call));
		s.onInterface("0008", (req, call) -> giftExchange(d, req));
		s.onInterface("0003", (req, call) -> queryOrder(d, req));
		s.onInterface("0004", (req, call) -> unreportedOrders(d, req));
		s.onPath("/billingBusiness/order.do", call -> userOrders(d, call).toString());
		s.onPath("/statistics/log.do", call -> statistics(d, call));
	}

	static JSONObject propList(BackendData d) throws Exception {
		JSONArray list = new JSONArray();
		synchronized (d) {
			for (Product p : d.products.values()) {
				if (p.onSale) {
					JSONObject j = new JSONObject();
					j.put("propId", p.propId);
					j.put("propName", p.name);
					j.put("price", String.valueOf(p.price));
					j.put("currencyType", p.currencyType);
					list.put(j);
				}
			}
		}
		return BackendServer.billing(0, OK, "", new JSONObject().put("propList", list));
	}

	/** 0002: checks the product and its price, makes an order and says how to pay it. */
	static JSONObject chargeInfo(BackendData d, JSONObject req, BackendServer.Call call) throws Exception {
		JSONObject common = req.getJSONObject("common");
		JSONObject o = req.getJSONObject("options");
		String propId = o.optString("propId");
		Order order = new Order();
		synchronized (d) {
			Product p = d.products.get(propId);
			if (p == null) {
				return BackendServer.billing(1, NO_PRODUCT, "商品不存在: " + propId, null);
			}
			if (!p.onSale) {
				return BackendServer.billing(1, OFF_SALE, "该商品已下架，请返回游戏。", null);
			}
			if (!String.valueOf(p.price).equals(o.optString("chargeCash"))) {
				return BackendServer.billing(1, WRONG_PRICE, "金额与商品价格不符", null);
			}
			order.orderId = d.newId("BR");
			order.userId = o.optString("userId");
			order.roleId = o.optString("roleId");
			order.serviceId = common.optString("serviceId");
			order.propId = propId;
			order.propName = o.optString("propName");
			order.propCount = o.optString("propCount");
			order.currencyType = p.currencyType;
			order.price = p.price;
			order.time = System.currentTimeMillis();
			d.orders.add(order);
		}
		JSONObject channelData = new JSONObject();
		String unit = o.optString("virtualCoinUnit");
		if (unit.startsWith("brasariaParam=")) {
			// the channel (Xiaomi) charges it: WeChat units end in _wx
			String chargeunitId = unit.substring("brasariaParam=".length());
			order.chargeType = "1";
			order.payType = chargeunitId.endsWith("_wx") ? "pay_xiaomi_wx" : "pay_xiaomi";
			channelData.put("payType", order.payType);
			channelData.put("chargeunitId", chargeunitId);
		} else {
			// the web cashier
			order.chargeType = "2";
			order.payType = "gw";
			channelData.put("driver_url", call.baseUrl() + Pages.CASHIER + "?orderId=" + order.orderId);
		}
		JSONObject opt = new JSONObject();
		opt.put("orderId", order.orderId);
		opt.put("propId", order.propId);
		opt.put("propName", order.propName);
		opt.put("propCount", order.propCount);
		opt.put("currencyType", order.currencyType);
		opt.put("currencyPrice", String.valueOf(order.price));
		opt.put("chargeType", order.chargeType);
		opt.put("channelData", channelData);
		return BackendServer.billing(0, OK, "", opt);
	}

	/** 0008: a gift code gives its package once per user while uses are left. */
	static JSONObject giftExchange(BackendData d, JSONObject req) throws Exception {
		JSONObject o = req.getJSONObject("options");
		String code = o.optString("gamecode").trim().toUpperCase();
		String user = o.optString("userId") + "/" + o.optString("roleId");
		if (code.isEmpty()) {
			return BackendServer.billing(1, GIFT_EMPTY, "礼包码为空", null);
		}
		synchronized (d) {
			GiftCode g = d.giftCodes.get(code);
			if (g == null) {
				return BackendServer.billing(1, GIFT_UNKNOWN, "礼包码不存在", null);
			}
			if (g.expired) {
				return BackendServer.billing(1, GIFT_EXPIRED, "礼包码已过期", null);
			}
			if (g.usedBy.contains(user)) {
				return BackendServer.billing(1, GIFT_ALREADY_USED, "已兑换过该礼包", null);
			}
			if (g.left <= 0) {
				return BackendServer.billing(1, GIFT_USED_UP, "礼包已兑换完", null);
			}
			g.left--;
			g.usedBy.add(user);
			JSONObject opt = new JSONObject();
			opt.put("packageId", g.packageId);
			opt.put("gamecode", g.code);
			return BackendServer.billing(0, OK, "", opt);
		}
	}

	/** 0003: payCode 1 for a paid order not reported before (then it is reported), else 0. */
	static JSONObject queryOrder(BackendData d, JSONObject req) throws Exception {
		String orderId = req.getJSONObject("options").optString("orderId");
		synchronized (d) {
			Order order = d.order(orderId);
			if (order == null) {
				return BackendServer.billing(1, NO_ORDER, "订单不存在", new JSONObject().put("payCode", 0));
			}
			int payCode = order.paid && !order.reported ? 1 : 0;
			if (payCode == 1) {
				order.reported = true;
			}
			JSONObject opt = new JSONObject();
			opt.put("orderId", orderId);
			opt.put("payCode", payCode);
			return BackendServer.billing(0, OK, "", opt);
		}
	}

	/** 0004: the user's paid orders not reported before; they are reported now. */
	static JSONObject unreportedOrders(BackendData d, JSONObject req) throws Exception {
		String token = req.getJSONObject("common").optString("tokenId");
		String userId = req.getJSONObject("options").optString("userId");
		JSONArray list = new JSONArray();
		synchronized (d) {
			if (d.accountByToken(userId, token) == null) {
				return BackendServer.billing(1, BAD_TOKEN, "登录已失效", null);
			}
			for (Order o : d.orders) {
				if (o.userId.equals(userId) && o.paid && !o.reported) {
					o.reported = true;
					list.put(new JSONObject().put("orderId", o.orderId).put("propId", o.propId));
				}
			}
		}
		return BackendServer.billing(0, OK, "", new JSONObject().put("orders", list));
	}

	/** order.do (plain JSON both ways): the user's orders of this game, all or those made between two times. */
	static JSONObject userOrders(BackendData d, BackendServer.Call call) throws Exception {
		JSONObject req = new JSONObject(call.field("jsonStr"));
		String iface = req.optString("interface");
		String userId = req.optString("userId");
		String pCode = req.optString("pCode");
		String serviceId = pCode.length() >= 19 ? pCode.substring(0, 19) : pCode;
		long from = Long.MIN_VALUE, to = Long.MAX_VALUE;
		if (iface.equals("getUserOrdersByTime")) {
			from = time(req.optString("startTime"), false);
			to = time(req.optString("endTime"), true);
			if (from < 0 || to < 0) {
				return error("2", "时间格式错误");
			}
		} else if (!iface.equals("getUserOrders")) {
			return error("1", "未知接口: " + iface);
		}
		if (userId.isEmpty()) {
			return error("3", "userId 为空");
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JSONArray list = new JSONArray();
		synchronized (d) {
			for (Order o : d.orders) {
				if (o.userId.equals(userId) && o.serviceId.equals(serviceId) && o.time >= from && o.time <= to) {
					JSONObject j = new JSONObject();
					j.put("orderId", o.orderId);
					j.put("propId", o.propId);
					j.put("propName", o.propName);
					j.put("propCount", o.propCount);
					j.put("price", String.valueOf(o.price));
					j.put("currencyType", o.currencyType);
					j.put("status", o.paid ? "1" : "0");
					j.put("time", f.format(new Date(o.time)));
					list.put(j);
				}
			}
		}
		JSONObject data = new JSONObject();
		if (list.length() > 0) {
			data.put("userId", userId);
			data.put("orders", list);
		}
		JSONObject j = new JSONObject();
		j.put("errorCode", "0");
		j.put("errorDesc", "");
		j.put("data", data);
		return j;
	}

	private static JSONObject error(String code, String desc) throws Exception {
		return new JSONObject().put("errorCode", code).put("errorDesc", desc);
	}

	/**
	 * A time of order.do: 13 digits are ms; otherwise its digits as yyyyMMdd (the whole day) or yyyyMMddHHmmss
	 * ("2024-05-01 10:00:00" too). -1 if it is none of these.
	 */
	static long time(String s, boolean end) {
		String digits = s.replaceAll("[^0-9]", "");
		try {
			if (digits.length() == 13 && digits.equals(s)) {
				return Long.parseLong(digits);
			}
			if (digits.length() == 8) {
				digits += end ? "235959" : "000000";
			}
			if (digits.length() != 14) {
				return -1;
			}
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
			f.setLenient(false);
			return f.parse(digits).getTime() + (end ? 999 : 0);
		} catch (Exception e) {
			return -1;
		}
	}

	/** /statistics/log.do: keeps the logs; replies {"status":"0"} encrypted. */
	static String statistics(BackendData d, BackendServer.Call call) throws Exception {
		JSONObject req = call.json();
		if (req == null) {
			call.status = 400;
			return null;
		}
		JSONArray logs = req.optJSONArray("logs");
		List<JSONObject> got = new ArrayList<>();
		for (int i = 0; logs != null && i < logs.length(); i++) {
			JSONObject log = logs.getJSONObject(i);
			log.put("pCode", req.optString("pCode"));
			log.put("userId", req.optString("userId"));
			got.add(log);
			BackendServer.log("statistics " + log.optString("logId") + " " + log.optString("logKey") + " " + log.opt("value"));
		}
		synchronized (d) {
			d.logs.addAll(got);
		}
		return call.encrypt(new JSONObject().put("status", "0").toString());
	}
}

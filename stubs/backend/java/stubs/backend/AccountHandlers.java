// Stands for the SDK vendor's backend (user centre: accounts): a stand-in for tests and examples.
package stubs.backend;

import java.security.SecureRandom;

import org.json.JSONObject;

import stubs.backend.BackendData.Account;

/**
 * userLoginMgr.do account interfaces: 0101 register, 0102 login, 0103 tourist login, 0104 bind phone,
 * 0105 bind e-mail, 0106 bind account, 0107 free account name, 0110 bind game, 0071 heartbeat.
 */
class AccountHandlers {

	static final String NO_ACCOUNT = "1101", WRONG_PASSWORD = "1102", NAME_TAKEN = "1103", EMPTY = "1104", BAD_TOKEN = "1105";

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(BackendServer s) {
		BackendData d = s.data;
		s.onInterface("0101", (req, call) -> register(d, req));
		s.onInterface("0102", (req, call) -> login(d, req));
		s.onInterface("0103", (req, call) -> tourist(d, req));
		s.onInterface("0104", (req, call) -> bindField(d, req, "phone"));
		s.onInterface("0105", (req, call) -> bindField(d, req, "email"));
		s.onInterface("0106", (req, call) -> bindAccount(d, req));
		s.onInterface("0107", (req, call) -> freeName(d));
		s.onInterface("0110", (req, call) -> bindGame(d, req));
		s.onInterface("0071", (req, call) -> heartbeat(d, req));
	}

	static String random(int digits) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < digits; i++) {
			sb.append(RANDOM.nextInt(10));
		}
		return sb.toString();
	}

	/** A reply with a new session token: {"tokenId","userInfo":{"id","userName","phone","email"}}. */
	static JSONObject userReply(Account a) throws Exception {
		a.token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
		JSONObject info = new JSONObject().put("id", a.userId).put("userName", a.userName).put("phone", a.phone).put("email", a.email);
		return BackendServer.userOk(new JSONObject().put("desc", "ok").put("tokenId", a.token).put("userInfo", info));
	}

	private static Account newAccount(BackendData d, String userName, String password) {
		Account a = new Account();
		a.userId = "10" + random(8);
		a.userName = userName;
		a.password = password;
		d.accounts.add(a);
		return a;
	}

	static JSONObject register(BackendData d, JSONObject req) throws Exception {
		String name = req.optString("userName").trim(), pwd = req.optString("password");
		if (name.isEmpty() || pwd.isEmpty()) {
			return BackendServer.userFail(EMPTY, "用户名或密码为空");
		}
		synchronized (d) {
			if (d.accountByName(name) != null) {
				return BackendServer.userFail(NAME_TAKEN, "用户名已被注册");
			}
			return userReply(newAccount(d, name, pwd));
		}
	}

	static JSONObject login(BackendData d, JSONObject req) throws Exception {
		synchronized (d) {
			Account a = d.accountByName(req.optString("userName").trim());
			if (a == null) {
				return BackendServer.userFail(NO_ACCOUNT, "账号不存在");
			}
			if (!a.password.equals(req.optString("password"))) {
				return BackendServer.userFail(WRONG_PASSWORD, "密码错误");
			}
			return userReply(a);
		}
	}

	/** The tourist account of a device: made on its first quick login, the same one later. */
	static JSONObject tourist(BackendData d, JSONObject req) throws Exception {
		String udid = req.optString("udid");
		if (udid.isEmpty()) {
			return BackendServer.userFail(EMPTY, "设备标识为空");
		}
		synchronized (d) {
			for (Account a : d.accounts) {
				if (udid.equals(a.udid)) {
					return userReply(a);
				}
			}
			String name;
			do {
				name = "tourist" + random(6);
			} while (d.accountByName(name) != null);
			Account a = newAccount(d, name, random(8));
			a.udid = udid;
			return userReply(a);
		}
	}

	static JSONObject bindField(BackendData d, JSONObject req, String field) throws Exception {
		String value = req.optString(field).trim();
		if (value.isEmpty()) {
			return BackendServer.userFail(EMPTY, field.equals("phone") ? "手机号为空" : "邮箱为空");
		}
		synchronized (d) {
			Account a = d.accountByToken(req.optString("userId"), req.optString("tokenId"));
			if (a == null) {
				return BackendServer.userFail(BAD_TOKEN, "登录已失效，请重新登录");
			}
			if (field.equals("phone")) {
				a.phone = value;
			} else {
				a.email = value;
			}
		}
		return BackendServer.userOk(new JSONObject().put("desc", "ok"));
	}

	/** Gives the account (a tourist's) a name and password of its own. */
	static JSONObject bindAccount(BackendData d, JSONObject req) throws Exception {
		String name = req.optString("userName").trim(), pwd = req.optString("password");
		if (name.isEmpty() || pwd.isEmpty()) {
			return BackendServer.userFail(EMPTY, "用户名或密码为空");
		}
		synchronized (d) {
			Account a = d.accountByToken(req.optString("userId"), req.optString("tokenId"));
			if (a == null) {
				return BackendServer.userFail(BAD_TOKEN, "登录已失效，请重新登录");
			}
			Account other = d.accountByName(name);
			if (other != null && other != a) {
				return BackendServer.userFail(NAME_TAKEN, "用户名已被注册");
			}
			a.userName = name;
			a.password = pwd;
			a.udid = "";
			return userReply(a);
		}
	}

	/** 0107: a name no account has yet and a password (nothing is stored). */
	static JSONObject freeName(BackendData d) throws Exception {
		String name;
		synchronized (d) {
			do {
				name = "u" + random(9);
			} while (d.accountByName(name) != null);
		}
		return BackendServer.userOk(new JSONObject().put("username", name).put("password", random(8)));
	}

	/** 0110: keeps the role (one per server and role id) on the account. */
	static JSONObject bindGame(BackendData d, JSONObject req) throws Exception {
		synchronized (d) {
			Account a = d.accountByToken(req.optString("userId"), req.optString("tokenId"));
			if (a == null) {
				return BackendServer.userFail(BAD_TOKEN, "登录已失效，请重新登录");
			}
			JSONObject role = new JSONObject();
			for (String k : new String[] {"serverId", "roleId", "roleName", "roleLevel"}) {
				role.put(k, req.optString(k));
			}
			a.roles.removeIf(r -> r.optString("serverId").equals(role.optString("serverId")) && r.optString("roleId").equals(role.optString("roleId")));
			a.roles.add(role);
		}
		return BackendServer.userOk(new JSONObject().put("desc", "ok"));
	}

	/** 0071: a known token keeps its session alive (lastBeat). */
	static JSONObject heartbeat(BackendData d, JSONObject req) throws Exception {
		synchronized (d) {
			Account a = d.accountByToken(req.optString("userId"), req.optString("tokenId"));
			if (a == null) {
				JSONObject j = BackendServer.userFail(NO_ACCOUNT, "token invalid");
				return j.put("status", "1");
			}
			a.lastBeat = System.currentTimeMillis();
		}
		return BackendServer.userOk(null);
	}
}

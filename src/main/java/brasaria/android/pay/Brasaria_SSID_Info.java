/*
 * Queries the billing server for orders the current user paid for but has not received, and passes
 * a non-empty list to the spreads callback with code 10000. The request is DES-encrypted with the
 * session key set by Brasaria_Statics.UpdateSecretKey and sent with its RSA-wrapped form. The
 * reply is decrypted with the same key. The call blocks on network I/O.
 */
package brasaria.android.pay;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * 查询当前用户已支付但未补发的订单(SSID), 有则通过聚合回调 10000 通知游戏补发
 */
public class Brasaria_SSID_Info {

	private static final String TAG = "Brasaria_SSID_Info";

	public Brasaria_SSID_Info() {
	}

	// 在子线程中调用
	public void QuerySSID(Context context) {
		try {
			JSONObject common = new JSONObject();
			common.put("interfaceId", "0004");
			common.put("pCode", Brasaria_Entry_Model.getInstance().localInitData.getPCode());
			common.put("netSource", "1");
			// A null userInfo throws here and is caught below, so the query is skipped for a
			// player who is not logged in.
			common.put("tokenId", isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserToken()));
			JSONObject options = new JSONObject();
			options.put("userId", isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
			JSONObject j = new JSONObject();
			j.put("common", common);
			j.put("options", options);
			Logs.i(TAG, "QuerySSID, request == " + j.toString());

			String url = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url();
			// Falls back to the configured billing URL when network init has not supplied one.
			if (url == null) {
				url = Brasaria_Statics.get_cfg_value("initBillingUrl");
			}
			url += "/webOffical/main.do";
			String postString = "jsonStr=" + DK_CreateSecret.EncryptByDESFromStringKey(j.toString(), Brasaria_Statics.SecretKey) + "&dk=" + Brasaria_Statics.SecretDK;
			String encrypted = new Brasaria_Go_Http(context).Get_HttpString(url, postString, false, true, Brasaria_Statics.getHeader(), 0);
			if (encrypted == null) {
				Logs.e(TAG, "QuerySSID, response == null");
				return;
			}
			String reply = DK_CreateSecret.DecryptByDESFromStringKey(encrypted, Brasaria_Statics.SecretKey);
			Logs.i(TAG, "QuerySSID, response == " + reply);
			JSONObject res = new JSONObject(reply);
			JSONObject res_common = res.getJSONObject("common");
			// Only status 0 with reset 21000 counts as a reply with orders; any other answer is
			// ignored without a log.
			if (res_common.getInt("status") == 0 && res_common.getInt("reset") == 21000) {
				JSONArray orders = res.getJSONObject("options").getJSONArray("orders");
				if (orders.length() > 0 && Brasaria_Statics.mSpreadsCallBack != null) {
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(10000, orders.toString());
				}
			}
		} catch (Exception e) {
			Logs.e(TAG, "QuerySSID is error, e == " + e);
		}
	}

	private String isStringNull(String arg) {
		return arg == null ? "" : arg;
	}
}

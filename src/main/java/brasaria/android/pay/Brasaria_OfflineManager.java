/*
 * Loads the offline charge points from an asset into a three-level map keyed by price, payment
 * short name and prop id. ManageOffline builds a new map and assigns it to mMap at the end. After
 * a read error, mMap holds only the lines parsed before the error.
 */
package brasaria.android.pay;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import brasaria.tools.android.logs.Logs;

/**
 * 单机计费点管理: 读取 assets/offline_fee.cfg
 * 每行: 价格(分),支付简称,propId,chargeunitId ; #开头为注释
 * mMap: 价格 -> (支付简称 -> (propId -> chargeUnit))
 */
public class Brasaria_OfflineManager {

	private static final String TAG = "Brasaria_OfflineManager";
	private static final String CFG_NAME = "offline_fee.cfg";
	private static Brasaria_OfflineManager mInstance;

	public HashMap<String, Object> mMap = new HashMap<String, Object>();

	public static class chargeUnit {
		public String chargeunitId;
	}

	public static synchronized Brasaria_OfflineManager getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_OfflineManager();
		}
		return mInstance;
	}

	// online: 联网初始化是否成功, 两种情况均使用本地计费点配置
	@SuppressWarnings("unchecked")
	public void ManageOffline(boolean online) {
		Logs.i(TAG, "ManageOffline, online == " + online);
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(Brasaria_Entry_Model.mActivity.getAssets().open(CFG_NAME), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#")) {
					continue;
				}
				String[] s = line.split(",");
				// Lines with fewer than four fields are logged and skipped; any extra fields are
				// ignored.
				if (s.length < 4) {
					Logs.e(TAG, "bad line: " + line);
					continue;
				}
				String price = s[0].trim();
				String shortName = s[1].trim();
				String propId = s[2].trim();
				chargeUnit unit = new chargeUnit();
				unit.chargeunitId = s[3].trim();

				// For example, "600,ab,p1,c1" ends as mMap["600"]["ab"]["p1"].chargeunitId = "c1".
				// A repeated price, name and prop keeps the later line.
				HashMap<String, Object> map_payShortNames = (HashMap<String, Object>) map.get(price);
				if (map_payShortNames == null) {
					map_payShortNames = new HashMap<String, Object>();
					map.put(price, map_payShortNames);
				}
				HashMap<String, Object> map_chargeUnits = (HashMap<String, Object>) map_payShortNames.get(shortName);
				if (map_chargeUnits == null) {
					map_chargeUnits = new HashMap<String, Object>();
					map_payShortNames.put(shortName, map_chargeUnits);
				}
				map_chargeUnits.put(propId, unit);
			}
			reader.close();
		} catch (Exception e) {
			Logs.e(TAG, "ManageOffline is error, e == " + e);
		}
		// Assigned even after an error, replacing any earlier table.
		mMap = map;
		Logs.i(TAG, "offline prices == " + mMap.keySet());
	}
}

/*
 * Runs network initialisation on a background thread. getInitData posts the local product code and
 * the SDK and game versions to the configured init URL. It copies the reply into
 * Brasaria_Entry_Model.netInitData and the binding mode. The result is handed back with the flag
 * on the UI thread of Brasaria_Entry_Model.mActivity. The caller may change that flag with setflag
 * while the request is in flight.
 */
package brasaria.android.pay;

import org.json.JSONObject;

import brasaria.android.account.Brasaria_Account_Interface;
import brasaria.android.info.NetInitData;
import brasaria.tools.android.logs.Logs;

/**
 * 联网初始化: 从用户中心获取 user_url, billing_url, statistics_url 等参数, 填入 Brasaria_Entry_Model.netInitData
 */
public class Brasaria_Init_Net {

	private static final String TAG = "Brasaria_Init_Net";

	public static final int INIT_NET_INIT = 0;				// 初始化时联网
	public static final int INIT_NET_LOGIN = 1;				// 登录时联网
	public static final int INIT_NET_LOGIN_USERINFO = 2;	// 老用户登录时联网

	private Init_Net_callback mCallback;
	/**
	 * Read only when the result is delivered, so the last setflag call before then decides the
	 * flag.
	 */
	private int mFlag;
	private boolean mStart = false;

	public Brasaria_Init_Net(Init_Net_callback callback) {
		mCallback = callback;
	}

	// 联网状态是否为开启
	public boolean getStart_Stype() {
		return mStart;
	}

	// 设置此次联网完成后的操作
	public void setflag(int flag) {
		Logs.i(TAG, "setflag, flag == " + flag);
		mFlag = flag;
	}

	public void start(int flag) {
		Logs.i(TAG, "start, flag == " + flag);
		mFlag = flag;
		mStart = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = getInitData();
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Cleared on the UI thread just before the callback, so getStart_Stype
						// reads true for the whole request.
						mStart = false;
						if (ok) {
							mCallback.InitSuccess(mFlag);
						} else {
							mCallback.InitFail(mFlag);
						}
					}});
			}}).start();
	}

	private boolean getInitData() {
		try {
			JSONObject j = new JSONObject();
			j.put("interfaceId", "0050");
			j.put("pCode", Brasaria_Entry_Model.getInstance().localInitData.getPCode());
			j.put("sdkVersion", Brasaria_Statics.SDKVER);
			j.put("gameVersion", Brasaria_Entry_Model.getInstance().mGameInfo.getGameVersion());
			JSONObject j_res = Brasaria_Account_Interface.Request(Brasaria_Statics.get_cfg_value("initUserUrl") + "/uMember/userLoginMgr.do", j);
			if (!Brasaria_Account_Interface.IsSuccess(j_res)) {
				return false;
			}
			// getString throws for any missing field and parseInt throws for a non-numeric adOpen.
			// Either one fails the whole init before anything is stored.
			String user_url = j_res.getString("user_url");
			String billing_url = j_res.getString("billing_url");
			String statistics_url = j_res.getString("statistics_url");
			String tipExitGame = j_res.getString("tipExitGame");
			String tipExitGameText = j_res.getString("tipExitGameText");
			int adOpen = Integer.parseInt(j_res.getString("adOpen"));
			String bindingMode = j_res.getString("bindingMode");
			// An empty user_url also fails, and every check runs before any field of netInitData
			// is written.
			if (Brasaria_Statics.IsNull(user_url)) {
				return false;
			}
			NetInitData data = Brasaria_Entry_Model.getInstance().netInitData;
			data.setUser_url(user_url);
			data.setBilling_Url(billing_url);
			data.setStatistics_url(statistics_url);
			data.setTipExitGame("1".equals(tipExitGame));
			data.setTipExitGameText(tipExitGameText);
			data.setAdOpen(adOpen);
			Brasaria_Statics.Brasaria_Authority_BindingMode = bindingMode;
			return true;
		} catch (Exception e) {
			Logs.e(TAG, "getInitData is error, e == " + e);
		}
		return false;
	}

	public interface Init_Net_callback {
		void InitSuccess(int flag);
		void InitFail(int flag);
	}
}

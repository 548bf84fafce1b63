package brasaria.android.pay;

import org.json.JSONObject;

import brasaria.android.info.NetInitData;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * 联网初始化: 从用户中心获取 user_url, billing_url, statistics_url 等参数, 填入 Brasaria_Entry_Model.netInitData
 */
public class Brasaria_Init_Net {

	private static final String TAG = "Brasaria_Init_Net";

	public static final int INIT_NET_INIT = 0;				// 初始化时联网
	public static final int INIT_NET_LOGIN = 1;				// 登录时联网
	public static final int INIT_NET_LOGIN_USERINFO = 2;	// 老用户登录时联网

	private Init_Net_callback mCallback;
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
			String pCode = Brasaria_Entry_Model.getInstance().localInitData.serviceId
					+ Brasaria_Entry_Model.getInstance().localInitData.channelId
					+ Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId
					+ Brasaria_Entry_Model.getInstance().localInitData.localeId;
			JSONObject j = new JSONObject();
			j.put("interfaceId", "0050");
			j.put("pCode", pCode);
			j.put("sdkVersion", Brasaria_Statics.SDKVER);
			j.put("gameVersion", Brasaria_Entry_Model.getInstance().mGameInfo.getGameVersion());
			Logs.i(TAG, "request == " + j.toString());

			String url = Brasaria_Statics.get_cfg_value("initUserUrl") + "/uMember/userLoginMgr.do";
			String sec = DK_CreateSecret.EncryptByDESFromStringKey(j.toString(), Brasaria_Statics.SecretKey);
			String res_tem = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity).Get_HttpString(url, "jsonStr=" + sec + "&dk=" + Brasaria_Statics.SecretDK, false, true, Brasaria_Statics.getHeader(), 0);
			if (res_tem == null) {
				Logs.e(TAG, "response == null");
				return false;
			}
			String res = DK_CreateSecret.DecryptByDESFromStringKey(res_tem, Brasaria_Statics.SecretKey);
			Logs.i(TAG, "response == " + res);
			JSONObject j_res = new JSONObject(res);
			if (!"0".equals(j_res.getString("status")) || !"1000".equals(j_res.getString("reset"))) {
				return false;
			}
			String user_url = j_res.getString("user_url");
			String billing_url = j_res.getString("billing_url");
			String statistics_url = j_res.getString("statistics_url");
			String tipExitGame = j_res.getString("tipExitGame");
			String tipExitGameText = j_res.getString("tipExitGameText");
			int adOpen = Integer.parseInt(j_res.getString("adOpen"));
			String bindingMode = j_res.getString("bindingMode");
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

/*
 * Builds JSON requests for the billing server's charge lookup, product list and gift-code
 * exchange, sends them DES-encrypted on a background AsyncTask and reports the decoded reply to a
 * GetChargeInfo_Listener. Each start_ method stores its inputs in instance fields, calls
 * listener.start(), sets flag and launches an ExecuteTask with the request string. ReqData_head
 * reads flag to pick the interfaceId, so flag must be set before the request body is built.
 * GetData runs off the UI thread and Response runs back on it, passing status, reset and the
 * options object to the listener stored last. Because listener, flag and request inputs are shared
 * fields, a second start call before the first reply arrives sends that reply to the newer
 * listener.
 */
package brasaria.android.pay;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.GameInfo;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.info.PropInfo;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Charge_GetChargeInfo {

	/**
	 * Task for the current request; every start call replaces it, so only the latest task is
	 * referenced.
	 */
	private ExecuteTask mTask;
	private static final String Log_Tag = "Brasaria_Charge_GetChargeInfo ==>";
	private String mBillingUrl;
	private GameInfo mGameInfo;
	private Context mContext;
	private PropInfo mPropInfo;

	private Brasaria_UserInfo mUserInfo;
	private GetChargeInfo_Listener mListener;
	/**
	 * GetChargeInfo_Fail goes to the listener when the billing URL is empty (with reset -2) or
	 * when no reply text is obtained (with reset -1).
	 */
	public static final int GetChargeInfo_Success = 1000;
	public static final int GetChargeInfo_Fail = -1;

	/**
	 * Values for flag, which ReqData_head maps to the interfaceId sent in the common header.
	 */
	private static final int net_flag_getcharge = 0;
	private static final int net_flag_getproplist = 1;
	private static final int net_flag_GiftExchange = 2;
	/**
	 * Which request is in progress; each start method writes it right before building its request
	 * body.
	 */
	private int flag;
	private String ExtendParams;
	private String Gameurl;
	/**
	 * Server description from the last reply, kept in a field so the tip dialog built later on the
	 * UI thread can read it.
	 */
	String desc = "";
	
	
	
	
	
	
	
	public Brasaria_Charge_GetChargeInfo(Context context) {
		super();

		mContext = context;

		// Prefers the billing host from the network init data and falls back to the configured
		// initBillingUrl value; either way the same servlet path is appended.
		String host = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url();
		if(!Brasaria_Statics.IsNull(host)){
			mBillingUrl = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url()
					+ "/gameClient/main.do";
		}else{
			mBillingUrl = Brasaria_Statics.get_cfg_value("initBillingUrl") + "/gameClient/main.do";
		}
		// References are taken once here, so if the model later replaces these objects, this
		// instance keeps building requests from the old ones.
		mUserInfo = Brasaria_Entry_Model.getInstance().userInfo;
		mGameInfo = Brasaria_Entry_Model.getInstance().mGameInfo;
	}

	/**
	 * 联网获取产品信息
	 */
	public void start_getChargeInfo(String propid, String Params, String gameurl,
			GetChargeInfo_Listener mListener) {
		mPropInfo = Brasaria_Entry_Model.getInstance().getPropInfo(propid);
		this.ExtendParams = Params;
		this.Gameurl = gameurl;
		this.mListener = mListener;
		if (mListener != null) {
			mListener.start();
		}

		// With no billing URL the request is never sent: a toast is shown and the listener is told
		// GetChargeInfo_Fail with reset -2.
		if (Brasaria_Statics.IsNull(mBillingUrl)) {
			Brasaria_Toast.makeText(mContext,
					mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_payurlerror", "string")), Toast.LENGTH_SHORT);
			mListener.GetChargeInfo_Res(GetChargeInfo_Fail, -2, null);
		} else {

			// flag must be set before ReqData_getChargeInfo runs, because ReqData_head reads it to
			// choose the interfaceId.
			flag = net_flag_getcharge;
			mTask = new ExecuteTask();
			mTask.execute(ReqData_getChargeInfo());
		}

	}
	
	/**
	    * 扩充的新接口，全新接口的支付，直接使用游戏传递过来的价格  虚拟货币单位  虚拟货币 等信息
	    */
	public void start_getChargeInfo_new(String propid,String propname,String propcount, String chargeCash,
				String currencyType,String Params, String gameurl,String virtualCoinUnit,String virtualCoin,
				GetChargeInfo_Listener mListener, String rolelv, String roleviplv) {
			// Same flow as start_getChargeInfo, but the body uses the price, currency and
			// virtual-coin values passed in rather than mPropInfo, so a missing prop does not
			// block the request.
			mPropInfo = Brasaria_Entry_Model.getInstance().getPropInfo(propid);
			this.ExtendParams = Params;
			this.Gameurl = gameurl;
			this.mListener = mListener;
			if (mListener != null) {
				mListener.start();
			}

			if (Brasaria_Statics.IsNull(mBillingUrl)) {
				Brasaria_Toast.makeText(mContext,
						mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_payurlerror", "string")), Toast.LENGTH_SHORT);
				mListener.GetChargeInfo_Res(GetChargeInfo_Fail, -2, null);
			} else {

				flag = net_flag_getcharge;
				mTask = new ExecuteTask();
				mTask.execute(ReqData_getChargeInfo_new(propid,propname,propcount,chargeCash,currencyType,virtualCoinUnit,virtualCoin,rolelv,roleviplv));
			}

		}
	
	
	/**
	 * 向服务器提交支付请求数据
	 * @param propid    这个是一个计费点的标识
	 * @param propname  选择的产品名称
	 * @param PropCount 选择的商品数量,计费点的倍数
	 * @param chargeCash 当前这个计费点的计费信息
	 * @param currencyType    当前这个计费点的计费信息
	 * @return
	 */
	private String ReqData_getChargeInfo_new(String propid,String propname,String PropCount,String chargeCash,String currencyType,String virtualCoinUnit,String virtualCoin,
			                                 String rolelv,String roleviplv) {
		JSONObject jObject = new JSONObject();
		JSONObject optionsObject = new JSONObject();
       String fullPropName;
		try {
			//计费数据内容
			optionsObject.put("chargeCash", chargeCash);
			optionsObject.put("currencyType", currencyType);
			optionsObject.put("propId", isStringNull(propid));
			// Empty or missing virtual-coin values are sent as "-1" through isStringNull_2, while
			// other fields fall back to an empty string.
			optionsObject.put("virtualCoinUnit", isStringNull_2(virtualCoinUnit));
			optionsObject.put("virtualCoin", isStringNull_2(virtualCoin));
			// A count of exactly "1" keeps the plain name; otherwise the count is prefixed, e.g.
			// propCount "3" with propname "Gold" gives "3Gold".
			if("1".equals(PropCount)){
				fullPropName =propname; 
			}else{
				fullPropName =PropCount+ propname;
			}
			optionsObject.put("propName", isStringNull(fullPropName));
			optionsObject.put("propCount", isStringNull(PropCount));
			optionsObject.put("sdkVersion", isStringNull(Brasaria_Statics.SDKVER));
			optionsObject.put("userId", isStringNull(mUserInfo.getUserID()));
			optionsObject.put("roleId", isStringNull(mGameInfo.getRoleId()));
			optionsObject.put("roleName", isStringNull(mGameInfo.getRoleName()));
			optionsObject.put("gameType", isStringNull(GameInfo.GameType));
			optionsObject.put("gameServerId", isStringNull(mGameInfo.getGameServerId()));
			optionsObject.put("gameClientVersion",isStringNull(mGameInfo.getGameVersion()));
			optionsObject.put("extendParams", isStringNull(ExtendParams));
			optionsObject.put("deliverUrl", isStringNull(Gameurl));
			
			//加入游戏扩展计费信息
			String rlv,rvlv;
			
			// Missing levels become "-" so netGameExtendInfo always has two parts; rolelv "12"
			// with a null roleviplv gives "12|-".
			if(Brasaria_Statics.IsNull(rolelv)){
				rlv = "-";
			}else{
				rlv = rolelv;
			}
			
			if(Brasaria_Statics.IsNull(roleviplv)){
				rvlv = "-";
			}else{
				rvlv = roleviplv;
			}

			optionsObject.put("netGameExtendInfo", rlv +"|" + rvlv);

			jObject.put("common", ReqData_head());
			jObject.put("options", optionsObject);

		} catch (JSONException e) {
			// A JSON error is only printed; whatever was added so far is still serialized, logged
			// and returned.
			e.printStackTrace();
		}

		Logs.i("info", Log_Tag + "ReqData_getChargeInfo()  = "
				+ jObject.toString());

		return jObject.toString();
	}
	
	

	/**
	 * 联网获取产品信息列表
	 */
	public void start_getPropList(GetChargeInfo_Listener mListener) {

		// Same guard-and-launch order as the charge request, with flag selecting the product-list
		// interface.
		this.mListener = mListener;
		if (mListener != null) {
			mListener.start();
		}

		if (Brasaria_Statics.IsNull(mBillingUrl)) {
			Brasaria_Toast.makeText(mContext,
					mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_payurlerror", "string")), Toast.LENGTH_SHORT);
			mListener.GetChargeInfo_Res(GetChargeInfo_Fail, -2, null);
		} else {

			flag = net_flag_getproplist;
			mTask = new ExecuteTask();
			mTask.execute(ReqData_getPropList());
		}

	}

	/**
	 * 公用头部
	 * 
	 * @return
	 */
	private JSONObject ReqData_head() {

		JSONObject commonObject = new JSONObject();
		try {
			JSONObject deviceObject = new JSONObject();
			// Any flag value other than the three constants leaves interfaceId out of the header.
			switch (flag) {
			case net_flag_getcharge:
				commonObject.put("interfaceId", "0002");
				break;
			case net_flag_getproplist:
				commonObject.put("interfaceId", "0001");
				break;
			case net_flag_GiftExchange:
				commonObject.put("interfaceId", "0008");
				break;
			default:
				break;
			}

			// Each value passes through isStringNull, so a null becomes an empty string instead of
			// dropping the key.
			commonObject.put("tokenId", isStringNull(mUserInfo.getUserToken()));
			commonObject.put("serviceId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
			commonObject.put("channelId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
			commonObject.put("deviceGroupId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
			commonObject.put("localeId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));

			// Device details come from the shared phone-info map; idfa and deviceUniqueId are
			// always sent empty.
			deviceObject.put("mac", isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")));
			deviceObject.put("idfa", "");
			deviceObject.put("deviceUniqueId", "");
			deviceObject.put("phoneNum",isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_number")));
			commonObject.put("device", deviceObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return commonObject;
	}

	/**
	 * 向服务器提交支付请求数据
	 * 
	 * @return
	 */
	private String ReqData_getChargeInfo() {

		JSONObject jObject = new JSONObject();
		JSONObject optionsObject = new JSONObject();

		// Returning null makes GetData skip the network call, so the listener receives
		// GetChargeInfo_Fail with reset -1.
		if (mPropInfo == null) {
			return null;
		}

		try {
			optionsObject.put("packId", isStringNull(mPropInfo.packId));
			optionsObject.put("propId", isStringNull(mPropInfo.propId));
			optionsObject.put("sdkVersion", isStringNull(Brasaria_Statics.SDKVER));
			optionsObject.put("userId", isStringNull(mUserInfo.getUserID()));
			optionsObject.put("roleId", isStringNull(mGameInfo.getRoleId()));
			optionsObject.put("roleName", isStringNull(mGameInfo.getRoleName()));
			optionsObject.put("gameType", isStringNull(GameInfo.GameType));
			optionsObject.put("gameServerId", isStringNull(mGameInfo.getGameServerId()));
			optionsObject.put("gameClientVersion",isStringNull(mGameInfo.getGameVersion()));
			optionsObject.put("extendParams", isStringNull(ExtendParams));
			optionsObject.put("deliverUrl", isStringNull(Gameurl));

			jObject.put("common", ReqData_head());
			jObject.put("options", optionsObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logs.i("info", Log_Tag + "ReqData_getChargeInfo()  = "
				+ jObject.toString());

		return jObject.toString();
	}

	/**
	 * 向服务器提交产品列表请求数据
	 * 
	 * @return
	 */
	private String ReqData_getPropList() {

		JSONObject jObject = new JSONObject();
		JSONObject optionsObject = new JSONObject();

		try {

			// Product-list requests carry only the common header; options is sent as an empty
			// object.
			jObject.put("common", ReqData_head());
			jObject.put("options", optionsObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logs.i("info", Log_Tag + "ReqData_getPropList()  = "
				+ jObject.toString());

		return jObject.toString();
	}

	/**
	 * 联网请求礼包
	 */
	public void start_GiftExchange(GetChargeInfo_Listener mListener, String GiftCode, String Gameurl, String EParam) {

		// Gift exchange passes code, delivery URL and extra params straight to its builder instead
		// of storing them in fields.
		this.mListener = mListener;
		if (mListener != null) {
			mListener.start();
		}

		if (Brasaria_Statics.IsNull(mBillingUrl)) {
			Brasaria_Toast.makeText(mContext,
					mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_payurlerror", "string")), Toast.LENGTH_SHORT);
			mListener.GetChargeInfo_Res(GetChargeInfo_Fail, -2, null);
		} else {

			flag = net_flag_GiftExchange;
			mTask = new ExecuteTask();
			mTask.execute(ReqData_GiftExchange(GiftCode, Gameurl, EParam));
		}

	}

	/**
	 * 向服务器提交礼包兑换请求数据
	 * 
	 * @return
	 */
	private String ReqData_GiftExchange(String GiftCode, String Gameurl, String EParam) {

		JSONObject jObject = new JSONObject();
		JSONObject optionsObject = new JSONObject();

		try {

			// The gift code skips isStringNull, so a null code leaves gamecode out of options.
			optionsObject.put("gamecode", GiftCode);
			optionsObject.put("userId", isStringNull(mUserInfo.getUserID()));
			optionsObject.put("roleId", isStringNull(mGameInfo.getRoleId()));
			optionsObject.put("roleName", isStringNull(mGameInfo.getRoleName()));
			optionsObject.put("gameServerId", isStringNull(mGameInfo.getGameServerId()));
			optionsObject.put("deliverUrl", isStringNull(Gameurl));
			optionsObject.put("extendParams", isStringNull(EParam));

			jObject.put("common", ReqData_head());
			jObject.put("options", optionsObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Logs.i("info", Log_Tag + "ReqData_GiftExchange()  = "
				+ jObject.toString());

		return jObject.toString();
	}

	/**
	 * 联网
	 * 
	 * @param request
	 * @return
	 */
	private String GetData(String request) {
		String res = null;
		// A null request returns null without any network call, which Response reports as failure.
		if (request != "" && request != null) {

			// The request JSON is DES-encrypted with Brasaria_Statics.SecretKey and sent as
			// jsonStr together with dk; a non-null reply is decrypted with the same key.
			String response = new Brasaria_Go_Http(mContext)
					.Get_HttpString(
							mBillingUrl,
							"jsonStr="+ DK_CreateSecret.EncryptByDESFromStringKey(request, Brasaria_Statics.SecretKey)
							+ "&dk=" + Brasaria_Statics.SecretDK, false,
							true, Brasaria_Statics.getHeader(), 0);
			if (response != null) {
				res = DK_CreateSecret.DecryptByDESFromStringKey(response,
						Brasaria_Statics.SecretKey);
				Logs.i("info", Log_Tag + "des result == " + res);
			}
		}
		return res;
	}

	/**
	 * 数据解析,返回网络请求的结果，信息
	 * 
	 * @param res
	 */
	private void Response(String res) {
		JSONObject options = null;
		// A null or empty result (no reply, a null request or a cancelled task) reports
		// GetChargeInfo_Fail with reset -1.
		if (res != null && res != "") {
			// Both start at -1, so a reply that fails to parse before status or reset is read
			// still reports -1 for that value.
			int errorcode = -1;
			int reset = -1;

			try {
				JSONObject ojt = new JSONObject(res);
				JSONObject common = ojt.getJSONObject("common");
				options = ojt.getJSONObject("options");

				errorcode = common.getInt("status");
				reset = common.getInt("reset");

				// If desc is missing, the exception leaves status, reset and options already set,
				// the 26000 check is skipped, and those values still go to the listener.
				desc = common.getString("desc");

				// Status 1 with reset 26000 shows a tip dialog instead of reporting to the
				// listener; confirming it calls Brasaria_Statics.PaymentFail(-4).
				if (errorcode == 1
						&& reset == 26000) {

					// The dialog is posted through the model's activity so it is created on the UI
					// thread.
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {

							new Brasaria_Tip(mContext, true,
									Brasaria_GetResId.GetString(mContext,"brasaria_tip_backgame"), "",desc, new Brasaria_Tip.OnTipClickListener() {

								@Override
								public void onClickConfirm() {
									Brasaria_Statics.PaymentFail(-4);
								}

								@Override
								public void onClickCancel() {}

							}).show();

						}
					});
				
					// Returning here means the listener gets no GetChargeInfo_Res for this reply.
					return;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Every other reply, including one whose parsing failed partway, reaches the listener
			// with status as errorcode.
			if (mListener != null) {
				mListener.GetChargeInfo_Res(errorcode, reset, options);
			}

		} else {
			mListener.GetChargeInfo_Res(GetChargeInfo_Fail,	-1, options);
		}

	}

	/**
	 * Maps null to an empty string so org.json keeps the key in the request.
	 */
	private String isStringNull(String mString) {
		if (mString == null) {
			mString = "";
		}
		return mString;
	}
	
	/**
	 * Anything Brasaria_Statics.IsNull reports as empty is sent as "-1".
	 */
	private String isStringNull_2(String mString) {
		if (Brasaria_Statics.IsNull(mString)) {
			mString = "-1";
		}
		return mString;
	}

	/**
	 * doInBackground makes the blocking HTTP call off the UI thread; onPostExecute hands the
	 * decrypted text to Response on the UI thread.
	 */
	private class ExecuteTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			return GetData(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// A cancelled task's result is treated as missing, so Response reports failure with
			// reset -1.
			if (isCancelled()) {
				result = null;
			}
			Response(result);
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * start is called before any request is sent, even when the billing URL check then fails;
	 * GetChargeInfo_Res receives the server status, reset and options, or GetChargeInfo_Fail with
	 * a negative reset.
	 */
	public interface GetChargeInfo_Listener {
		public void start();

		public void GetChargeInfo_Res(int errorcode, int reset, JSONObject mObject);
	}
}

/*
 * Builds the two customer-service requests on a shared base of interface id, product code and user
 * id. Each request is sent on a new thread, and its outcome is posted back to the main looper. Any
 * exception while building a request is reported as a failure with a null reply, also through the
 * main looper, so both paths answer on the UI thread.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import brasaria.android.account.Brasaria_Account_Interface;
import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * Customer-service requests to the user centre (user_url + /uMember/userLoginMgr.do, DES body).
 * Each runs on its own thread and answers on the UI thread: Brasaria_Success with the reply when
 * status is "0" and reset "1000", else Brasaria_Fail with the reply (null when there is none).
 */
public class Brasaria_OpService_Net {

	private static final String Log_Tag = "OpService_Net ==>";
	/** The service item: page address and the reasons of an unsolved evaluation. */
	public static final String INTERFACE_SERVICE_ITEM = "0062";
	/** The player's evaluation of a reply. */
	public static final String INTERFACE_QUESTION_EVALUATE = "0063";

	private static Brasaria_OpService_Net mInstance;
	private Context mContext;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread even though the requests run
	 * elsewhere.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Brasaria_OpService_Net() {
	}

	public static synchronized Brasaria_OpService_Net getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Brasaria_OpService_Net();
		}
		// The context is replaced on every call, so the latest caller's context is used for the
		// app-version lookup.
		mInstance.mContext = context;
		return mInstance;
	}

	/** Asks for the service item. */
	public void getServiceItem(Brasaria_OpServiceCallBack callBack) {
		try {
			JSONObject j = newRequest(INTERFACE_SERVICE_ITEM);
			// getAppVersion returns "" rather than null, so trim cannot fail here.
			j.put("gameVersion", Brasaria_Statics.getAppVersion(mContext).trim());
			request(j, callBack);
		} catch (Exception e) {
			Logs.e("info", Log_Tag + "getServiceItem e = " + e);
			answer(callBack, false, null);
		}
	}

	/**
	 * Sends the evaluation of reply childId of question qid. type "1" = solved, else the commentlevel
	 * of the chosen reason; detail = Base64 of the player's text ("" when solved).
	 */
	public void closeQuestionEvaluate(String qid, String childId, String type, String detail, Brasaria_OpServiceCallBack callBack) {
		try {
			JSONObject j = newRequest(INTERFACE_QUESTION_EVALUATE);
			j.put("qid", qid);
			j.put("childId", childId);
			j.put("type", type);
			j.put("detail", detail);
			request(j, callBack);
		} catch (Exception e) {
			Logs.e("info", Log_Tag + "closeQuestionEvaluate e = " + e);
			answer(callBack, false, null);
		}
	}

	private JSONObject newRequest(String interfaceId) throws Exception {
		String userId = null;
		// A player who has not logged in is sent with an empty userId.
		if (Brasaria_Entry_Model.getInstance().userInfo != null) {
			userId = Brasaria_Entry_Model.getInstance().userInfo.getUserID();
		}
		JSONObject j = new JSONObject();
		j.put("interfaceId", interfaceId);
		j.put("pCode", Brasaria_Entry_Model.getInstance().localInitData.getPCode());
		j.put("userId", userId == null ? "" : userId);
		return j;
	}

	private void request(final JSONObject j, final Brasaria_OpServiceCallBack callBack) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject j_res = Brasaria_Account_Interface.Request(j);
				// IsSuccess decides which callback runs, and the raw reply is passed to either
				// one.
				answer(callBack, Brasaria_Account_Interface.IsSuccess(j_res), j_res);
			}
		}).start();
	}

	private void answer(final Brasaria_OpServiceCallBack callBack, final boolean ok, final JSONObject result) {
		// Posted even when already on the main thread, so the callback never runs inside the
		// caller's own stack.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (ok) {
					callBack.Brasaria_Success(result);
				} else {
					callBack.Brasaria_Fail(result);
				}
			}
		});
	}
}

/*
 * Sends one word to a remote check service on a background thread and reports through a callback
 * whether the service flags it. checkIllegalWord stores the word and callback in fields and starts
 * a worker. The worker builds a JSON body holding a product id and the word, DES-encrypts it with
 * a shared key, sends it through Brasaria_Go_Http, then decrypts the reply and reads errorCode and
 * data.isIllegalWord. Every failure path ends in checkFail and every answer ends in checkSuccess,
 * both called on the worker thread rather than the caller's.
 */
package brasaria.android.pay;

import org.json.JSONObject;

import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * 违词接口查询
 *
 */
public class Brasaria_illegalWordsCheck {

	/**
	 * The worker reads this field rather than a local copy, so a later call on the same instance
	 * replaces the word that an earlier request still in flight will report.
	 */
	private String mWord;

	private final static String URL = "https://auth.sdk.example/uservice/sdk/illegalWordsCheck";

	private Brasaria_illegalWordsCheckCallBack mBrasaria_illegalWordsCheckCallBack;

	/**
	 * 违词接口回调
	 * 
	 */
	public interface Brasaria_illegalWordsCheckCallBack {
		/**
		 * 查询失败
		 */
		public void checkFail();

		/**
		 * 查询结果
		 * 
		 * @param word
		 *            查询的字符串
		 * @param result
		 *            <code>true</code>是违词<br>
		 *            <code>false</code>不是违词
		 */
		public void checkSuccess(String word, boolean result);
	}

	public void checkIllegalWord(String word,
			Brasaria_illegalWordsCheckCallBack callback) {

		mWord = word;

		mBrasaria_illegalWordsCheckCallBack = callback;

		// With a null callback nothing is sent, since no result could be delivered.
		if (mBrasaria_illegalWordsCheckCallBack != null) {

			new Thread(new Runnable() {

				@Override
				public void run() {

					JSONObject j = new JSONObject();

					try {
						// The product id is the first 8 characters of the serviceId config value;
						// a shorter value makes substring throw, and the catch reports checkFail.
						String productid = Brasaria_Statics.get_cfg_value("serviceId").substring(0, 8);

						j.put("productId", productid);
						j.put("word", mWord);
					} catch (Exception e) {
						e.printStackTrace();
						mBrasaria_illegalWordsCheckCallBack.checkFail();
						return;
					}

					if (j.length() > 0) {
						String parm = j.toString();
						Logs.i("msg", "checkIllegalWord parm == " + parm);
						// The form body becomes jsonStr=<DES ciphertext of the
						// JSON>&dk=<SecretDK>.
						parm = "jsonStr="
								+ DK_CreateSecret.EncryptByDESFromStringKey(
										parm, Brasaria_Statics.SecretKey) + "&dk="
								+ Brasaria_Statics.SecretDK;
						String result = new Brasaria_Go_Http(
								Brasaria_Entry_Model.mActivity).Get_HttpString(
								URL, parm, false, true,
								Brasaria_Statics.getHeader(), 0);
						// A reply that IsNull treats as empty ends in checkFail.
						if (!Brasaria_Statics.IsNull(result)) {

							try {

								result = DK_CreateSecret
										.DecryptByDESFromStringKey(result,
												Brasaria_Statics.SecretKey);
								Logs.i("msg", "checkIllegalWord des result == "
										+ result);
								JSONObject jr = new JSONObject(result);
								String errorcode = jr.getString("errorCode");

								// Only errorCode "0" counts as an answer; then isIllegalWord "1"
								// gives true and any other value gives false. A missing data
								// object or field throws JSONException, which the catch turns into
								// checkFail.
								if ("0".equals(errorcode)) {

									if ("1".equals(jr.getJSONObject("data")
											.getString("isIllegalWord"))) {
										mBrasaria_illegalWordsCheckCallBack
												.checkSuccess(mWord, true);
									} else {
										mBrasaria_illegalWordsCheckCallBack
												.checkSuccess(mWord, false);
									}

								} else {
									mBrasaria_illegalWordsCheckCallBack
											.checkFail();
								}

							} catch (Exception e) {
								e.printStackTrace();
								mBrasaria_illegalWordsCheckCallBack
										.checkFail();
							}

						} else {
							mBrasaria_illegalWordsCheckCallBack.checkFail();
						}
					} else {
						mBrasaria_illegalWordsCheckCallBack.checkFail();
					}

				}
			}).start();

		}

	}

}

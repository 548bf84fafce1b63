/*
 * Sends one leaderboard request. It builds the URL from the scheme and host of the configured
 * initGscUrl plus an endpoint path, then DES-encrypts the JSON body through the native bridge with
 * Brasaria_Statics.SecretKey. The HTTP call runs in an AsyncTask. The listener passed to getData
 * is kept in a field that RankTask reads when the response arrives, so each request needs its own
 * Util instance.
 */
package brasaria.android.ranklist;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * 描述：工具类
 */
public class Brasaria_RankList_Util {
	private Context mContext;
	private Lisner mLisner;
	private String base_url;

	public Brasaria_RankList_Util(Context context) {
		mContext = context;
		base_url = Brasaria_Statics.get_cfg_value("initGscUrl");
		try {
			URL url = new URL(base_url);
			// Only the scheme and host are kept, so any port, path or query in the configured
			// value is dropped; a null value makes URL throw, which leaves base_url null.
			base_url = url.getProtocol() + "://" + url.getHost();
			Logs.i("info", "base_url : " + base_url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	public void getData(JSONObject jsonStr, Lisner lisner,String url) {
		mLisner = lisner;
		if (mLisner != null) {
			url=base_url+url;
			// This check runs after concatenation, so a null base_url still reaches it and reports
			// GetFail(null).
			if (TextUtils.isEmpty(base_url)) {
				Logs.i("info", " initGscUrl is null !!!");
				mLisner.GetFail(null);
			} else {
				Logs.i("info", " initGscUrl==" + url);
				try {					
					Logs.i("info", "jsonStr=" + jsonStr.toString());
					String mSecretStr = Brasaria_Entry.getInstance(
							Brasaria_Entry_Model.mActivity).brasaria_jni
							.EncryptToDESFromKey(jsonStr.toString(),
									Brasaria_Statics.SecretKey);
					// The task receives the full URL and the form-style body "secretStr=" plus the
					// ciphertext.
					new RankTask().execute(url,"secretStr=" + mSecretStr);
				} catch (Exception e) {
					e.printStackTrace();
					mLisner.GetFail(null);
				}
			}
		}
	}


	private class RankTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String results = "";
			try {
				Brasaria_Go_Http http = new Brasaria_Go_Http(mContext);
				// Any exception leaves results as "", which new JSONObject rejects, so the
				// listener gets GetFail(null).
				results = http.Get_HttpString(params[0],
						params[1], false, true, Brasaria_Statics.getHeader(), 0);
			} catch (Exception e) {
			}
			return results;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				Logs.i("info", "result="+result);
				if (result != null) {
					JSONObject jStr = new JSONObject(result);
					// The status must be the string "0"; a status of "1" and all other values both
					// go to GetFail with the parsed JSON.
					if (jStr.get("status") != null
							&& jStr.get("status").equals("0")) {
						mLisner.GetSuccess(jStr);
					} else if (jStr.get("status") != null
							&& jStr.get("status").equals("1")) {
						Logs.i("info", "RankTask  else ="+jStr.toString());
						mLisner.GetFail(jStr);
					} else {
						Logs.i("info", "RankTask else ="+jStr.toString());
						mLisner.GetFail(jStr);
					}
				} else {
					mLisner.GetFail(null);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mLisner.GetFail(null);
			}
		}
	}
	
	/**
	 * Lisner接口
	 */
	public interface Lisner {
		public void GetSuccess(JSONObject str);

		public void GetFail(JSONObject str);
	}
}

/*
 * Sends one blocking HTTP request and returns the response body decoded as UTF-8, or null on any
 * failure. Caller headers are applied before the method is chosen, so on POST the form
 * Content-Type set afterwards replaces any Content-Type the caller supplied.
 */
package brasaria.tools.android.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import brasaria.tools.android.logs.Logs;

public class Brasaria_Go_Http {

	private static final String TAG = "Brasaria_Go_Http";
	/**
	 * Used for both the connect and the read timeout, so a stalled server can hold the calling
	 * thread for about 15 s in each phase.
	 */
	private static final int TIMEOUT = 15000;

	public Brasaria_Go_Http(Context context) {
	}

	/**
	 * 同步联网, 调用方须在工作线程中调用
	 * @param url 地址
	 * @param params 请求体 (k=v&k=v), 原样发送
	 * @param b1 未使用
	 * @param isPost true: POST params; false: GET
	 * @param headers 请求头
	 * @param n 未使用
	 * @return 响应内容, 失败 (含非2xx) 返回 null
	 */
	public String Get_HttpString(String url, String params, boolean b1, boolean isPost, Map<String, String> headers, int n) {
		Logs.i(TAG, "Get_HttpString url == " + url + ", params == " + params);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			// The body must be written before getResponseCode, because reading the response sends
			// the request.
			if (isPost) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				byte[] body = (params == null ? "" : params).getBytes("UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.flush();
				out.close();
			} else {
				conn.setRequestMethod("GET");
			}
			int code = conn.getResponseCode();
			// Any status outside 200..299, for example 304 or 404, returns null just as an
			// exception does, and the error body is never read.
			if (code < 200 || code >= 300) {
				Logs.e(TAG, "Get_HttpString response code == " + code + ", url == " + url);
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			in.close();
			String res = new String(bos.toByteArray(), "UTF-8");
			Logs.i(TAG, "Get_HttpString res == " + res);
			return res;
		} catch (Exception e) {
			Logs.e(TAG, "Get_HttpString is error, e == " + e);
			return null;
		} finally {
			// This runs on every return path, including the early null returns, so the connection
			// is always released.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

/*
 * Groups signing-certificate logging and DES text encryption for the SDK, all delegating to
 * DK_CreateSecret; the class keeps no per-call state, so instances are interchangeable.
 */
package brasaria.android.sdkjni;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * SDK 签名与加解密
 */
public class brasaria_android_SdkJni {

	private static final String TAG = "brasaria_android_SdkJni";
	// SDK 公钥 (X.509, Base64)
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDJIRHpaeC5Uyq2hg6liPTwL8i1wdzcR3mLIfhMuYHmh3JZ1WuCBJyZ/w5Uwve6Ei+4FrMMOc92GQMThpQahWtxIxTJ1mdF9V0bmYkdRdwvUSh7f8N3dYUaB/akAjsiFsobApuPwlubeDH6HtuHHgi9YMgKhon4itu9/+sXo3LeYwIDAQAB";
	// SDK 内置 DES 密钥 (网页支付 #&data= 数据)
	private static final String SDK_KEY = "brasaria";

	// 签名检查: 记录应用签名证书的 SHA-1
	public void RunSign(Context context) {
		try {
			// GET_SIGNATURES yields every signing certificate and each is hashed separately, so an
			// app signed with several certificates logs several SHA-1 lines; any failure, such as
			// a missing package, is only logged.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (info.signatures == null) {
				Logs.i(TAG, "RunSign, no signatures");
				return;
			}
			for (Signature s : info.signatures) {
				byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(s.toByteArray());
				Logs.i(TAG, "RunSign, SHA-1 == " + DK_CreateSecret.toHex(sha1));
			}
		} catch (Exception e) {
			Logs.e(TAG, "RunSign is error, e == " + e);
		}
	}

	public String getPublicKey() {
		return PUBLIC_KEY;
	}

	public String DecryptByDESFromKey(String data) {
		return DK_CreateSecret.DecryptByDESFromStringKey(data, SDK_KEY);
	}

	/**
	 * Unlike DecryptByDESFromKey, which always uses the built-in key, encryption takes its key
	 * from the caller.
	 */
	public String EncryptToDESFromKey(String data, String key) {
		return DK_CreateSecret.EncryptByDESFromStringKey(data, key);
	}
}

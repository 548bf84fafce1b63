/*
 * Both directions build a new Cipher on every call and return null on any failure. Failures
 * include a key shorter than 8 bytes, a wrong key or bad padding, and text that is not valid hex.
 * toHex and fromHex convert between the cipher bytes and the text form.
 */
package brasaria.tools.android.secret;

import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import brasaria.tools.android.logs.Logs;

/**
 * DES/ECB/PKCS5Padding, 密钥为字符串的 UTF-8 字节; 密文为大写十六进制串
 */
public class DK_CreateSecret {

	private static final String TAG = "DK_CreateSecret";

	public static String EncryptByDESFromStringKey(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, getKey(key));
			return toHex(cipher.doFinal(data.getBytes("UTF-8")));
		} catch (Exception e) {
			Logs.e(TAG, "EncryptByDESFromStringKey is error, e == " + e);
			return null;
		}
	}

	public static String DecryptByDESFromStringKey(String data, String key) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, getKey(key));
			// trim lets ciphertext with surrounding whitespace or a trailing newline still decode.
			return new String(cipher.doFinal(fromHex(data.trim())), "UTF-8");
		} catch (Exception e) {
			Logs.e(TAG, "DecryptByDESFromStringKey is error, e == " + e);
			return null;
		}
	}

	private static SecretKey getKey(String key) throws Exception {
		// DESKeySpec uses the first 8 bytes of the key and throws if there are fewer, so any
		// characters past the eighth byte have no effect.
		return SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
	}

	public static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			// Masking with 0xff keeps negative bytes in range: (byte) -1 prints as "FF".
			sb.append(String.format(Locale.US, "%02X", x & 0xff));
		}
		return sb.toString();
	}

	public static byte[] fromHex(String s) {
		if (s.length() % 2 != 0) {
			throw new IllegalArgumentException("odd length");
		}
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			int hi = Character.digit(s.charAt(i * 2), 16);
			int lo = Character.digit(s.charAt(i * 2 + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex");
			}
			// For example, "a3" gives hi 10 and lo 3, so the byte is 0xA3; lowercase and uppercase
			// digits both parse.
			b[i] = (byte) ((hi << 4) | lo);
		}
		return b;
	}
}

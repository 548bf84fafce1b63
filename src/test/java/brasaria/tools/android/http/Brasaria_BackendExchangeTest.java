/*
 * Checks the encrypted request path end to end. setUp loads the public key into Brasaria_kkey and
 * calls UpdateSecretKey, which sets SecretKey and SecretDK. post() DES-encrypts a JSON body under
 * the key and sends it with the dk, and decrypt() reverses the DES on the reply. The test then
 * starts a new session and checks that replies follow the current key.
 */
package brasaria.tools.android.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.tools.android.secret.DK_CreateSecret;
import stubs.backend.BackendServer;

/** The session key exchange (RSA dk) and the DES bodies, between the client classes and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Brasaria_BackendExchangeTest {

	private static final String USER_URL = "http://localhost/uMember/userLoginMgr.do";
	private static final String INIT = "{\"interfaceId\":\"0050\",\"pCode\":\"1001000131012300000101321\"}";

	@Before
	public void setUp() {
		BackendServer.start();
		// Set before UpdateSecretKey runs, so every test starts with a fresh SecretKey and
		// SecretDK made after the key is in place.
		Brasaria_Statics.Brasaria_kkey = new brasaria_android_SdkJni().getPublicKey();
		Brasaria_Statics.UpdateSecretKey();
	}

	/**
	 * The form body carries both parts: "jsonStr=" followed by the DES text of json under key,
	 * then "&dk=" followed by dk. The server reads the session from the dk and encrypts its reply
	 * under that key.
	 */
	private static String post(String url, String json, String key, String dk) {
		return new Brasaria_Go_Http(RuntimeEnvironment.getApplication()).Get_HttpString(url,
				"jsonStr=" + DK_CreateSecret.EncryptByDESFromStringKey(json, key) + "&dk=" + dk,
				false, true, Brasaria_Statics.getHeader(), 0);
	}

	private static JSONObject decrypt(String res, String key) throws Exception {
		return new JSONObject(DK_CreateSecret.DecryptByDESFromStringKey(res, key));
	}

	@Test
	public void serverReadsTheSessionKeyAndAnswersUnderIt() throws Exception {
		// The init reply decrypts under the same SecretKey the request used.
		JSONObject init = decrypt(post(USER_URL, INIT, Brasaria_Statics.SecretKey, Brasaria_Statics.SecretDK), Brasaria_Statics.SecretKey);
		assertEquals("0", init.getString("status"));
		assertEquals("1000", init.getString("reset"));
		assertEquals("http://localhost", init.getString("user_url"));

		// a fixed https host of the code (hosts file, self-signed certificate), same session
		String words = post("https://auth.sdk.example/uservice/sdk/illegalWordsCheck", "{\"productId\":\"10010001\",\"word\":\"不用外挂\"}",
				Brasaria_Statics.SecretKey, Brasaria_Statics.SecretDK);
		// The reply flags the sentence as illegal with "1" under data.
		assertEquals("1", decrypt(words, Brasaria_Statics.SecretKey).getJSONObject("data").getString("isIllegalWord"));

		// a new session: the reply is under the new key only
		String oldKey = Brasaria_Statics.SecretKey;
		Brasaria_Statics.UpdateSecretKey();
		// Guards the rest of the test: if the key had not changed, the final comparison would
		// prove nothing.
		assertNotEquals(oldKey, Brasaria_Statics.SecretKey);
		String res = post(USER_URL, INIT, Brasaria_Statics.SecretKey, Brasaria_Statics.SecretDK);
		assertEquals("1000", decrypt(res, Brasaria_Statics.SecretKey).getString("reset"));
		// a wrong key mostly fails on padding, but now and then yields bytes: never the reply
		assertNotEquals(DK_CreateSecret.DecryptByDESFromStringKey(res, Brasaria_Statics.SecretKey),
				DK_CreateSecret.DecryptByDESFromStringKey(res, oldKey));
	}
}

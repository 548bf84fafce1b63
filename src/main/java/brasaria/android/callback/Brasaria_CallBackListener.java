/*
 * Callbacks the SDK makes to the game for init, login, logout, account switching and exit; the
 * failure callbacks carry an integer code.
 */
package brasaria.android.callback;

public interface Brasaria_CallBackListener {
	void Brasaria_InitSuccess();

	void Brasaria_InitFail(int code);

	void Brasaria_LoginSuccess(String token, String userInfo);

	void Brasaria_LoginFail(int code);

	void Brasaria_LogoutSuccess();

	void Brasaria_LogoutFail(int code);

	void Brasaria_SwitchingAccount(boolean success, String token, String userInfo);

	void Brasaria_ExitGame();
}

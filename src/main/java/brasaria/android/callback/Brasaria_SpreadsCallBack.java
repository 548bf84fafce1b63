/*
 * Single callback for spreads events: a code plus any number of strings.
 */
package brasaria.android.callback;

public interface Brasaria_SpreadsCallBack {
	void Brasaria_Spreads(int code, String... args);
}

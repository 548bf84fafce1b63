/*
 * Payment results reported to the game, each with a status code, the order id and the prop id.
 */
package brasaria.android.callback;

public abstract class Brasaria_PaymentCallBack {
	// code 101
	public abstract void Brasaria_PaymentSuccess(int code, String orderId, String propId);

	public abstract void Brasaria_PaymentFail(int code, String orderId, String propId);

	// code 104
	public abstract void Brasaria_OrderSuccess(int code, String orderId, String propId);
}

/*
 * Stand-in for Xiaomi's HyDJ free-price order (com.xiaomi.hy.dj.purchase.FeePurchase): the fee is in fen.
 */
package com.xiaomi.hy.dj.purchase;

public class FeePurchase {
	private String cpOrderId;
	private String feeValue;

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public void setFeeValue(String feeValue) {
		this.feeValue = feeValue;
	}

	public String getFeeValue() {
		return feeValue;
	}
}

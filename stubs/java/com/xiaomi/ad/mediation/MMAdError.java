/*
 * Stand-in for the Xiaomi ad mediation SDK's error (com.xiaomi.ad.mediation.MMAdError).
 */
package com.xiaomi.ad.mediation;

public class MMAdError {
	public int errorCode;
	public String errorMessage;

	public MMAdError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	@Override
	public String toString() {
		return "MMAdError{errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
	}
}

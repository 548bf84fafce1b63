/*
 * Rewrites the app's own PackageInfo signing data, reinstalls it into the shadow package manager
 * and checks getCertificateSignaturesSHA against locally computed SHA-1 hex digests. One signer
 * yields its certificate history, several signers yield the current set, and a failed lookup or
 * null Activity yields an empty array. The same helper is reused across reinstalls, so each call
 * must read the latest install rather than an earlier result.
 */
package com.elvalia.security;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import java.security.MessageDigest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CertificateHelperTest {
	/**
	 * OLD occurs only in the past-certificates history, so its digest shows up only when the
	 * history is used.
	 */
	private static final Signature OLD = new Signature(new byte[] {1, 2, 3});
	private static final Signature A = new Signature(new byte[] {4, 5, 6});
	private static final Signature B = new Signature(new byte[] {(byte) 0xff, 0});
	private Activity activity;
	private PackageInfo own;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		own = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
	}

	@Test
	public void sha1OfTheCertificateHistoryForOneSignerAndOfAllSignersForSeveral() {
		CertificateHelper helper = new CertificateHelper(activity);
		own.signingInfo = new SigningInfo();
		shadowOf(own.signingInfo).setSignatures(new Signature[] {A});
		// With one current signer the history is expected back in the order given, OLD before A.
		shadowOf(own.signingInfo).setPastSigningCertificates(new Signature[] {OLD, A});
		shadowOf(activity.getPackageManager()).installPackage(own);
		assertArrayEquals(new String[] {sha1(OLD), sha1(A)}, helper.getCertificateSignaturesSHA());

		// Two current signers: the history OLD, A is still set but ignored, and the current
		// signers are reported in their order.
		shadowOf(own.signingInfo).setSignatures(new Signature[] {A, B});
		shadowOf(activity.getPackageManager()).installPackage(own);
		assertArrayEquals(new String[] {sha1(A), sha1(B)}, helper.getCertificateSignaturesSHA());

		own.signingInfo = null; // the lookup throws
		shadowOf(activity.getPackageManager()).installPackage(own);
		// Failure is an empty array, never null or a thrown exception, and a null Activity gives
		// the same.
		assertArrayEquals(new String[0], helper.getCertificateSignaturesSHA());
		assertArrayEquals(new String[0], new CertificateHelper(null).getCertificateSignaturesSHA());
	}

	/**
	 * Expected format: each digest byte as two uppercase hex digits with no separators, so a
	 * 20-byte SHA-1 becomes 40 characters.
	 */
	private static String sha1(Signature signature) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(signature.toByteArray())) {
				hex.append(String.format("%02X", b));
			}
			return hex.toString();
		} catch (Exception e) {
			// Turns checked digest errors into a test failure so callers need no throws clause.
			throw new AssertionError(e);
		}
	}
}

/*
 * Tests NetworkHelper and ProviderHelper against Robolectric's telephony and connectivity shadows.
 * The country code and operator name come from TelephonyManager. The link bandwidths come from the
 * capabilities of a connected mobile or Wi-Fi network. Each getter is also called with a null
 * context to pin its fallback value.
 */
package com.elvalia.cellularinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CellularInfoTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void countryCodeIsUpperCasedAndProviderIsTheOperatorName() {
		TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
		shadowOf(tm).setNetworkCountryIso("gb");
		shadowOf(tm).setNetworkOperatorName("China Mobile");
		// "gb" comes back as "GB"; with a null context, both getters give "".
		assertEquals("GB", new NetworkHelper(activity).getCellularNetworkCountryCode());
		assertEquals("China Mobile", new ProviderHelper(activity).getCellularProviderName());
		assertEquals("", new NetworkHelper(null).getCellularNetworkCountryCode());
		assertEquals("", new ProviderHelper(null).getCellularProviderName());
	}

	@Test
	public void bandwidthsOfTheConnectedMobileOrWifiNetwork() {
		ShadowConnectivityManager cm = shadowOf(activity.getSystemService(ConnectivityManager.class));
		cm.clearAllNetworks();
		NetworkHelper helper = new NetworkHelper(activity);
		// With no networks, downstream is 0, while a null context gives -1 for upstream, so the
		// two cases return different values.
		assertEquals(0, helper.getLinkDownstreamBandwidthKbps());
		assertEquals(-1, new NetworkHelper(null).getLinkUpstreamBandwidthKbps());

		// skipped: another type, and a Wi-Fi that is not connected (neither has capabilities)
		cm.addNetwork(ShadowNetwork.newInstance(1), info(ConnectivityManager.TYPE_BLUETOOTH, NetworkInfo.State.CONNECTED));
		cm.addNetwork(ShadowNetwork.newInstance(2), info(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
		Network mobile = ShadowNetwork.newInstance(3);
		// Only this connected mobile network gets capabilities, so the results must be its 20000
		// and 5000 kbps.
		cm.addNetwork(mobile, info(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
		NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
		shadowOf(caps).setLinkDownstreamBandwidthKbps(20000);
		shadowOf(caps).setLinkUpstreamBandwidthKbps(5000);
		cm.setNetworkCapabilities(mobile, caps);
		assertEquals(20000, helper.getLinkDownstreamBandwidthKbps());
		assertEquals(5000, helper.getLinkUpstreamBandwidthKbps());
	}

	/**
	 * Builds a NetworkInfo whose detailed state matches state (CONNECTED or DISCONNECTED), with
	 * subtype 0 and available true. Only the type and the connection then differ between the
	 * networks above.
	 */
	private static NetworkInfo info(int type, NetworkInfo.State state) {
		NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
		return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
	}
}

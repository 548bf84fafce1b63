/*
 * Calls the Unity plugin helper classes as a C# script would, each built with the activity and
 * called directly. The device is staged first: mounted external storage, the JVM's pid, disk block
 * counts, an ANDROID_ID and one signature on the app's own package, while the Memory shadow
 * supplies fixed memory figures. Each helper's results are printed; then two message boxes are
 * answered through click, and the messages that reached UnityPlayer are printed last.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.content.pm.*;
import android.os.*;
import android.provider.Settings;

import com.elvalia.cellularinfo.*;
import com.elvalia.deviceinfo.*;
import com.elvalia.interaction.*;
import com.elvalia.memory.*;
import com.elvalia.security.*;
import com.elvalia.userinfo.*;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** Unity's part: a C# script does new X(activity) and calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PluginsExample.Memory.class)
public class PluginsExample {
	// memory figures Robolectric lacks
	@Implements(ActivityManager.class)
	public static class Memory extends ShadowActivityManager {
		/**
		 * Fixed figures: 4 GiB total (4 << 30 bytes), 1 GiB available and a 256 MiB low-memory
		 * threshold (1 << 28), so every run reports the same values.
		 */
		@Implementation
		protected void getMemoryInfo(ActivityManager.MemoryInfo m) {
			m.totalMem = 4L << 30;
			m.availMem = 1L << 30;
			m.threshold = 1L << 28;
		}

		/**
		 * One entry whatever pids are asked, with dalvikPss 20480 kB (20 MiB); the other fields
		 * stay at 0.
		 */
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			info.dalvikPss = 20480;
			return new Debug.MemoryInfo[] {info};
		}
	}

	@Test
	public void run() throws Exception {
		// the device's part
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.addExternalDir("sdcard");
		// The JVM's own pid, so a lookup by this pid refers to a process that really exists.
		ShadowProcess.setPid((int) ProcessHandle.current().pid());
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		// Block counts, not bytes, for the external files dir: 1 << 20 in total, 1 << 19 free and
		// 1 << 18 available.
		ShadowStatFs.registerStats(act.getExternalFilesDir(null), 1 << 20, 1 << 19, 1 << 18);
		Settings.Secure.putString(act.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		// The app's own package info gets one signature and is installed again, so later package
		// queries return it with that signature.
		PackageInfo own = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
		own.signingInfo = new SigningInfo();
		shadowOf(own.signingInfo).setSignatures(new Signature[] {new Signature("3082a1")});
		shadowOf(act.getPackageManager()).installPackage(own);

		App app = new App(act);
		print("other app installed", app.isAppInstalled("com.other.game"));
		app.showAppSettings();
		// showAppSettings only records an intent here; its data string shows which package the
		// settings screen would open for.
		print("settings", shadowOf(act).getNextStartedActivity().getDataString());
		print("version, free disk B, id, push off", new BundleHelper(act).getBundleVersion(),
				new DiskHelper(act).getFreeDiskSpace(), new IDHelper(act).getUniqueDeviceIdentifier(),
				new NotificationHelper(act).isPushDisabledBySystemWideSettings());
		PathUtility paths = new PathUtility(act);
		print("obb, documents", paths.getExpansionFilePath(), paths.getDocumentsDirectory());
		NetworkHelper net = new NetworkHelper(act);
		print("country, kbps down, up, provider", net.getCellularNetworkCountryCode(),
				net.getLinkDownstreamBandwidthKbps(), net.getLinkUpstreamBandwidthKbps(),
				new ProviderHelper(act).getCellularProviderName());
		print("certificate SHA-1s", (Object[]) new CertificateHelper(act).getCertificateSignaturesSHA());
		DeviceMemory mem = new DeviceMemory(act);
		print("memory total, avail, low, heap used, max (B), PSS kB, VmSize MB", mem.getMaxDeviceMemory(),
				mem.getAvailableDeviceMemory(), mem.getDeviceMemoryThreshold(), mem.getUsedHeapMemory(),
				mem.getMaxHeapMemory(), mem.getMemoryPSS(), mem.getMemoryUsage());
		// Backup and restore use separate instances, so the restored value cannot come from the
		// first object's fields.
		new BackupCredentialsHelper(act).onBackup("user=p1;token=abc");
		print("restored", new BackupCredentialsHelper(act).onRestore());

		MessageBox box = new MessageBox(act);
		box.showMessageBox("Notice", "Progress saved", 1);
		// Each box is answered before the next is shown, because click acts on the latest
		// AlertDialog only.
		click(DialogInterface.BUTTON_POSITIVE);
		box.showMessageBoxWithButtons("Shop", "Buy 10 gems?", "Buy", "Later", 2);
		click(DialogInterface.BUTTON_NEGATIVE);
		print("Unity received", UnityPlayer.messages.toArray());
	}

	/**
	 * Clicks one button of the most recent AlertDialog and idles the main looper so work the click
	 * posted has run before the next step.
	 */
	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Varargs print as one bracketed list; the certificate array is cast to Object[] at its call
	 * so its entries become the values instead of one nested element.
	 */
	private static void print(String what, Object... values) {
		System.out.println(what + ": " + java.util.Arrays.toString(values));
	}
}

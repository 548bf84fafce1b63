/*
 * Tests the device helpers against Robolectric shadows, each built once with an activity and once
 * with null. The package manager covers installed apps and the version name, and StatFs and
 * Environment cover free space and paths. Settings.Secure covers the device id, and
 * NotificationManager covers the push switch. A null activity gives false, "" or 0 from every
 * getter shown.
 */
package com.elvalia.deviceinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The device helpers, called as Unity calls them: new X(activity). sdk 25 runs the branches before API 26/29. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void appInstalledAndItsSettingsScreen() {
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.game";
		shadowOf(activity.getPackageManager()).installPackage(other);
		App app = new App(activity);
		assertTrue(app.isAppInstalled("com.other.game"));
		assertFalse(app.isAppInstalled("com.not.installed"));
		assertFalse(app.isAppInstalled(""));
		// A null activity answers false even for a package that is installed.
		assertFalse(new App(null).isAppInstalled("com.other.game"));

		app.showAppSettings();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
		// The settings screen opens on this app's details, named by a "package:" uri.
		assertEquals("package:" + activity.getPackageName(), started.getDataString());
	}

	@Test
	public void bundleVersionIsTheVersionName() throws Exception {
		PackageInfo own = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		// The package info is changed and installed again so the helper reads the new name.
		own.versionName = "3.2.1";
		shadowOf(activity.getPackageManager()).installPackage(own);
		assertEquals("3.2.1", new BundleHelper(activity).getBundleVersion());
		assertEquals("", new BundleHelper(null).getBundleVersion());
	}

	@Test
	public void freeDiskSpaceOfTheAppsExternalDirOrOfTheDataDir() {
		DiskHelper disk = new DiskHelper(activity);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// registerStats takes total, free and available blocks: 100, 50 and 40. The expected 40
		// blocks shows the helper counts available blocks, not free ones.
		ShadowStatFs.registerStats(activity.getExternalFilesDir(null), 100, 50, 40);
		assertEquals(40L * ShadowStatFs.BLOCK_SIZE, disk.getFreeDiskSpace());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With external storage unmounted, the helper reads the data directory instead: 10
		// available blocks.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, disk.getFreeDiskSpace());
		assertEquals(0L, new DiskHelper(null).getFreeDiskSpace());
	}

	@Test
	public void deviceIdIsAndroidId() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("9774d56d682e549c", new IDHelper(activity).getUniqueDeviceIdentifier());
		assertEquals("", new IDHelper(null).getUniqueDeviceIdentifier());
	}

	@Test
	public void pushIsDisabledOnlyByTheAppWideSwitch() {
		NotificationManager manager = activity.getSystemService(NotificationManager.class);
		// A channel muted with IMPORTANCE_NONE must not count as disabled; only
		// setNotificationsEnabled(false) below changes the answer.
		manager.createNotificationChannel(new NotificationChannel("news", "News", NotificationManager.IMPORTANCE_NONE));
		NotificationHelper push = new NotificationHelper(activity);
		assertFalse(push.isPushDisabledBySystemWideSettings());
		shadowOf(manager).setNotificationsEnabled(false);
		assertTrue(push.isPushDisabledBySystemWideSettings());
	}

	@Test
	public void obbAndDocumentsPaths() {
		File external = ShadowEnvironment.addExternalDir("sdcard");
		PathUtility paths = new PathUtility(activity);
		assertEquals(new File(external, "Android/obb/" + activity.getPackageName()).getAbsolutePath(),
				paths.getExpansionFilePath());
		assertEquals("", new PathUtility(null).getExpansionFilePath());

		File documents = new File(Environment.getExternalStorageDirectory(), "Documents");
		assertEquals(documents.getAbsolutePath(), paths.getDocumentsDirectory());
		// Asking for the Documents path also creates the folder.
		assertTrue(documents.isDirectory());

		// mkdir makes the last level only: no storage root, no Documents
		ShadowEnvironment.setExternalStorageDirectory(new File(activity.getCacheDir(), "gone/root").toPath());
		assertEquals("", paths.getDocumentsDirectory());
	}
}

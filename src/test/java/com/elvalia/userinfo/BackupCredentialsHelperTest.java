/*
 * Uses BackupCredentialsHelper two ways: built from an Activity, it stores the credentials string
 * in the private "auth_prefs" preferences under "auth_credentials", flags a backup and returns the
 * stored string on restore; created by Robolectric as the declared backup agent without an
 * Activity, it stores nothing and restores an empty string.
 */
package com.elvalia.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackupCredentialsHelperTest {
	private static final String CREDENTIALS = "{\"user\":\"p1\",\"token\":\"abc\"}";
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void backupStoresTheCredentialsSchedulesABackupAndRestoreReadsThem() {
		BackupCredentialsHelper helper = new BackupCredentialsHelper(activity);
		// With nothing stored, restore gives "" rather than null.
		assertEquals("", helper.onRestore());
		helper.onBackup(CREDENTIALS);
		// onBackup must also schedule a backup, visible here as the data-changed flag.
		assertTrue(shadowOf(new BackupManager(activity)).isDataChanged());
		assertEquals(CREDENTIALS, activity.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE)
				.getString("auth_credentials", null));
		// empty input keeps what was stored
		helper.onBackup("");
		helper.onBackup(null);
		// A new helper reads the same preferences, so the stored value outlives the instance that
		// wrote it.
		assertEquals(CREDENTIALS, new BackupCredentialsHelper(activity).onRestore());
	}

	@Test
	public void theAgentDeclaredForTheSystemStartsWithoutAnActivityAndStoresNothing() {
		// The manifest names this class as the backup agent, which is why the system can create it
		// with no Activity.
		assertEquals(BackupCredentialsHelper.class.getName(), activity.getApplicationInfo().backupAgentName);
		BackupCredentialsHelper agent = Robolectric.setupBackupAgent(BackupCredentialsHelper.class);
		// This agent has no Activity: the backup is dropped and the check below finds the
		// preference still unset.
		agent.onBackup(CREDENTIALS);
		assertEquals("", agent.onRestore());
		assertEquals(null, activity.getSharedPreferences("auth_prefs", Context.MODE_PRIVATE)
				.getString("auth_credentials", null));
	}
}

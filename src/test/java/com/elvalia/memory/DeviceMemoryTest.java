/*
 * Checks every DeviceMemory getter against a known source: device totals from a preset
 * ActivityManager.MemoryInfo, heap figures from Runtime, PSS from a shadowed getProcessMemoryInfo,
 * and memory usage from this JVM's own /proc status file. The second test shows that a missing
 * Activity turns the system-backed figures into zeros instead of failures.
 */
package com.elvalia.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Debug;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;

/**
 * Registering the shadow here makes every ActivityManager in these tests answer
 * getProcessMemoryInfo with the fixed figures below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMemoryTest.ProcessMemoryShadow.class)
public class DeviceMemoryTest {
	/** Robolectric has no process memory figures: the system's answer for our pid, 3300 kB PSS. */
	@Implements(ActivityManager.class)
	public static class ProcessMemoryShadow extends ShadowActivityManager {
		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			// The pids are ignored and one entry returned; 1000 + 2000 + 300 gives the 3300 the
			// test expects from getMemoryPSS.
			Debug.MemoryInfo info = new Debug.MemoryInfo();
			info.dalvikPss = 1000;
			info.nativePss = 2000;
			info.otherPss = 300;
			return new Debug.MemoryInfo[] {info};
		}
	}

	@Test
	public void theSixFigures() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// 4294967296 is 4 GiB, 1073741824 is 1 GiB and 268435456 is 256 MiB; three different
		// values prove each getter reads its own field.
		info.totalMem = 4294967296L;
		info.availMem = 1073741824L;
		info.threshold = 268435456L;
		shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(info);
		DeviceMemory memory = new DeviceMemory(activity);
		assertEquals(4294967296L, memory.getMaxDeviceMemory());
		assertEquals(1073741824L, memory.getAvailableDeviceMemory());
		assertEquals(268435456L, memory.getDeviceMemoryThreshold());
		long used = memory.getUsedHeapMemory();
		// Heap use shifts between reads, so it is only bounded: above zero and no more than the
		// runtime's current total.
		assertTrue(used > 0 && used <= Runtime.getRuntime().totalMemory());
		assertEquals(Runtime.getRuntime().maxMemory(), memory.getMaxHeapMemory());
		assertEquals(3300, memory.getMemoryPSS());

		// VmSize of this JVM's /proc/<pid>/status, kB to MB (it may move a little between two reads)
		int pid = (int) ProcessHandle.current().pid();
		// Makes the pid seen through Android equal the real JVM pid whose status file is read
		// below.
		ShadowProcess.setPid(pid);
		long vmSizeKb = 0;
		for (String line : Files.readAllLines(Paths.get("/proc/" + pid + "/status"))) {
			if (line.startsWith("VmSize:")) {
				// A line like "VmSize:   2097152 kB" splits on whitespace into the label, the
				// number and the unit, so index 1 is the kB count.
				vmSizeKb = Long.parseLong(line.split("\\s+")[1]);
			}
		}
		assertTrue(vmSizeKb > 0);
		// Expected MB is integer kB / 1024, e.g. 2097152 kB gives 2048; the tolerance of 64
		// absorbs VmSize drifting between the two reads.
		assertEquals(vmSizeKb / 1024, memory.getMemoryUsage(), 64);
	}

	@Test
	public void withoutAnActivityTheSystemFiguresAreZero() {
		// Only the Activity-backed figures are checked here, since the heap figures come from
		// Runtime and need no Activity.
		DeviceMemory memory = new DeviceMemory(null);
		assertEquals(0L, memory.getMaxDeviceMemory());
		assertEquals(0L, memory.getAvailableDeviceMemory());
		assertEquals(0L, memory.getDeviceMemoryThreshold());
		assertEquals(0, memory.getMemoryPSS());
	}
}

package com.elvalia.memory

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import java.io.RandomAccessFile

/**
 * The ActivityManager-based getters return 0 while activity is null, so 0 means unknown, not empty
 * memory.
 */
class DeviceMemory(var activity: Activity? = null)
{
    //// DeviceMemory
    //// Device memory methods return memory values in bytes.
    //// These methods can be used to get the total physical memory of the device, the available physical memory of the device
    //// and the low memory threshold.
    //// These methods get the memory information from the Android system using the ActivityManager class and the current activity.
	
    //// getMaxDeviceMemory
    ////	Gets the maximum memory of the physical Android device running this app.
	fun getMaxDeviceMemory() : Long 
	{ 
        if (activity == null) return 0

        val memInfo = ActivityManager.MemoryInfo()
		
		val activityManager = activity!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		activityManager.getMemoryInfo(memInfo)
		
		// In bytes, e.g. 4 GiB reads as 4294967296.
		return memInfo.totalMem 
	}
	
    //// getAvailableDeviceMemory
    ////	Gets the available memory of the physical Android device running this app.
	fun getAvailableDeviceMemory() : Long 
	{ 
        if (activity == null) return 0

        val memInfo = ActivityManager.MemoryInfo()
		
		val activityManager = activity!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		activityManager.getMemoryInfo(memInfo)
		
		return memInfo.availMem 		
	}
	
    //// getDeviceMemoryThreshold
    ////	Returns the threshold of memory for the physical Android device running this app.
	//// Less than this device memory value available and the physical Android device running this app would be in low memory state.
	fun getDeviceMemoryThreshold() : Long 
	{ 
        if (activity == null) return 0

        val memInfo = ActivityManager.MemoryInfo()
		
		val activityManager = activity!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		activityManager.getMemoryInfo(memInfo)
		
		// Once availMem falls to this many bytes, the system treats the device as low on memory.
		return memInfo.threshold 		
	}

    //// getUsedHeapMemory
    ////	Gets the used memory of the application in bytes.
    ////	This is the total amount of heap memory currently being used by the application.
	fun getUsedHeapMemory() : Long { return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory() }
	
    //// getMaxHeapMemory
    ////	Gets the maximum heap memory allowed for the application.
    ////	This is the maximum amount of heap memory that the application can allocate.
	fun getMaxHeapMemory() : Long { return Runtime.getRuntime().maxMemory() }

    //// getMemoryPSS
    ////	Gets the used memory of the application that includes the shared memory.
    ////	This is the total amount of private memory currently being used by the application, expressed in Kb.
    ////	"PSS" Proportional Set Size, a metric used by Android which, in summary, is the amount of memory that your application is using.
	@Suppress("DEPRECATION")
	fun getMemoryPSS() : Int
	{
		if (activity == null) return 0

		val memInfo = ActivityManager.MemoryInfo()

		val activityManager = activity!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
		activityManager.getMemoryInfo(memInfo)

		// Only our own pid is queried, so the result holds exactly one entry, read at index 0.
		val processMemoryInfo = activityManager.getProcessMemoryInfo(intArrayOf(android.os.Process.myPid()))

		// totalPss is in kilobytes, unlike the byte values of the other getters.
		return processMemoryInfo[0].totalPss
	}

    //// getMemoryUsage
    ////	Gets the virtual memory size (VmSize) of the application process,
    ////	read from /proc/<pid>/status and expressed in Mb.
	@Suppress("LocalVariableName")
	fun getMemoryUsage() : Int
	{
		// Stays 0 if the status file has no VmSize line, so 0 is returned then.
		var VmSize = 0L

		// Lines in this file look like "VmSize:   2097152 kB".
		val reader = RandomAccessFile("/proc/" + android.os.Process.myPid() + "/status", "r")
		var line: String?

		while (reader.readLine().also { line = it } != null)
		{
			if (line!!.startsWith("VmSize:"))
			{
				// Splitting on whitespace gives ["VmSize:", "2097152", "kB"]; index 1 is the size
				// in kB.
				val results = line!!.split("\\s+".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
				VmSize = java.lang.Long.parseLong(results[1])
				break
			}
		}

		reader.close()

		// kB to MB with integer division: 2097152 / 1024 = 2048; remainders are dropped.
		return (VmSize / 1024).toInt()
	}  
}

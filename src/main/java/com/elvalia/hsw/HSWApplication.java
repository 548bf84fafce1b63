/*
 * Extends the channel SDK's application class and, once the base onCreate has run, registers one
 * lifecycle listener covering every activity in the process. The listener only writes a verbose
 * log line under ChinaNative.TAG for each of the seven lifecycle events. Each line combines the
 * activity's toString with the event name. Started and stopped use an arrow separator, while the
 * others append the name directly. Registration happens once per process start, so it applies to
 * activities created afterwards.
 */
package com.elvalia.hsw;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import brasaria.android.channels.Info.Brasaria_Channels_Application;

public class HSWApplication extends Brasaria_Channels_Application {
	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onCreate() 
    {
        // The base class setup runs first so that the channel SDK is prepared before any activity
        // callbacks are registered.
        super.onCreate();
        
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
        	 
             @Override
             public void onActivityCreated(Activity activity, Bundle savedInstanceState) 
             {
                 // No separator is inserted here, so the output is the activity's toString
                 // immediately followed by onActivityCreated.
                 Log.v(ChinaNative.TAG, activity + "onActivityCreated");
             }
 
             
             @Override
             public void onActivityDestroyed(Activity activity) 
             {
                 Log.v(ChinaNative.TAG, activity + "onActivityDestroyed");
             }
             
             @Override
             public void onActivityPaused(Activity activity) 
             {
                 Log.v(ChinaNative.TAG, activity + "onActivityPaused");
             }
             
             @Override
             public void onActivityResumed(Activity activity) 
             {
                 Log.v(ChinaNative.TAG, activity + "onActivityResumed");
             }
             
             @Override
             public void onActivitySaveInstanceState(Activity activity, Bundle outState)     
             {
                 Log.v(ChinaNative.TAG, activity + "onActivitySaveInstanceState");
             }
 
             
             @Override
             public void onActivityStarted(Activity activity) 
             {
                 Log.v(ChinaNative.TAG, activity + " -> onActivityStarted");
             }
 
             @Override
             public void onActivityStopped(Activity activity) 
             {
                 Log.v(ChinaNative.TAG, activity + " -> onActivityStopped");
             }
         });
    }
}

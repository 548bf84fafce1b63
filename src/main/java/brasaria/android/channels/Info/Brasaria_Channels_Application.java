/*
 * Connects the app's lifecycle to optional channel and ad modules, which it finds by reflection at
 * run time. As a result, the app starts and stops whether or not those classes are packaged.
 * attachBaseContext runs first and tries the channel module. If that lookup or call throws, is3rd
 * is cleared, so Init later skips channel initialisation and Brasaria_Channels_Info falls back to
 * its own version constant. The ad module is called in both phases regardless of is3rd. Every
 * reflective call catches all exceptions and only logs them, so a missing module never aborts
 * startup or termination.
 */
package brasaria.android.channels.Info;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class Brasaria_Channels_Application extends Application {
    /**
     * Starts true and is only ever set false, when the channel attachBaseContext call throws; Init
     * and Brasaria_Channels_Info.getChannelsVer both read it.
     */
    public static boolean is3rd = true;
    public static String mMainProcess;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Log.i("msg", "Brasaria_Channels_Application attachBaseContext start");
        Brasaria_attachBaseContext(Brasaria_Channels_Application.this,base);
        Log.i("msg", "Brasaria_Channels_Application attachBaseContext end");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("msg", "Brasaria_Channels_Application start");
        Init(Brasaria_Channels_Application.this);
        Log.i("msg", "Brasaria_Channels_Application end");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.i("msg", "onTerminate start");
        channelonTerminate();
        Log.i("msg", "onTerminate end");
    }

    /**
     * Must run before Init, because this is the only path that can clear is3rd, and Init uses
     * is3rd to decide whether to run the channel init.
     */
    public static void Brasaria_attachBaseContext(Application app,Context base) {
        Log.i("msg", "Brasaria_attachBaseContext");
        mMainProcess = channelattachBaseContext(app,base);
        mMainProcess = "main";
        Log.i("msg", "mMainProcess = "+mMainProcess);
        adattachBaseContext(app,base);
    }

    /**
     * Casts context to Application outside any try block, so callers must pass the Application
     * itself, as onCreate does; any other Context throws ClassCastException here.
     */
    public static void Init(Context context){
        Log.i("msg", "Init");
        if (is3rd){
            channelApplicationInit((Application) context , context);
        }
        adApplicationInit((Application)context,context);
    }

    /**
     * Calls a static method with a null receiver. A missing class or method, an exception from the
     * method itself, or a non-String result all land in the catch, which returns null.
     */
    private static String channelattachBaseContext(Application app, Context con){
        String mProcessName = null;
        try{
            Log.i("msg", "channelattachBaseContext");
            Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
            Method channel_attachBaseContext = channel.getDeclaredMethod("channelattachBaseContext",Application.class, Context.class);
            mProcessName = (String)channel_attachBaseContext.invoke(null,app,con);
        }catch (Exception e){
            e.printStackTrace();
            // Clearing this flag is what makes Init skip channelApplicationInit for the rest of
            // the process.
            is3rd = false;
            Log.e("msg", "channelattachBaseContext is error, e == "+ e);
        }
        return mProcessName;
    }
    /**
     * Failures here are only logged and never affect is3rd, and the caller discards the returned
     * value.
     */
    private static String adattachBaseContext(Application app, Context con){
        String mProcessName = null;
        try{
            Log.i("msg", "adattachBaseContext");
            Class<?> channel = Class.forName("brasaria.android.channels.ad.Brasaria_Base_AD");
            Method channel_attachBaseContext = channel.getDeclaredMethod("initattachBaseContext",Context.class);
            mProcessName = (String)channel_attachBaseContext.invoke(null,con);
        }catch (Exception e){
            e.printStackTrace();
            Log.e("msg", "adattachBaseContext is error, e == "+ e);
        }
        return mProcessName;
    }

    private static void channelApplicationInit(Application app, Context con){
        try{
            Log.i("msg", "channelApplicationInit");
            Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
            Method channel_application_init = channel.getDeclaredMethod("channelApplicationInit",Application.class,Context.class);
            channel_application_init.invoke(null,app,con);
        }catch (Exception e){
            e.printStackTrace();
            Log.e("msg", "channelApplicationInit is error, e == "+ e);
        }
    }

    /**
     * Runs regardless of is3rd, so when the channel class is absent this only logs the lookup
     * failure.
     */
    private static void channelonTerminate(){
        try{
            Log.i("msg", "channelonTerminate");
            Class<?> channel = Class.forName("brasaria.android.channels.m4c.Brasaria_4C_3rd");
            Method channel_onTerminate = channel.getDeclaredMethod("channelonTerminate");
            channel_onTerminate.invoke(null);
        }catch (Exception e){
            e.printStackTrace();
            Log.e("msg", "channelonTerminate is error, e == "+ e);
        }
    }
    /**
     * Looks up initApplication(Application) only, so the Context argument is not passed on.
     */
    private static void adApplicationInit(Application app, Context con){
        try{
            Log.i("msg", "adApplicationInit");
            Class<?> channel = Class.forName("brasaria.android.channels.ad.Brasaria_Base_AD");
            Method channel_application_init = channel.getDeclaredMethod("initApplication",Application.class);
            channel_application_init.invoke(null,app);
        }catch (Exception e){
            e.printStackTrace();
            Log.e("msg", "adApplicationInit is error, e == "+ e);
        }
    }


}

/*
 * Holds fixed channel identity constants and reports a channel version string. It prefers the
 * value in Brasaria_Channels_Version while the channel module loaded at startup, and uses its own
 * CHANNELS_VER otherwise.
 */
package brasaria.android.channels.Info;

import java.lang.reflect.Field;

import brasaria.tools.android.logs.Logs;

public class Brasaria_Channels_Info {
    public static final String CHANNELS_VER = "10151.035";
    public static final String Other_VER = "V26009_0920V4.6.0L2111B1010V4.2.7";

    /**
     * Returned as is by getPackageName and getClassName; together they name a class inside the
     * channel package.
     */
    private static final String PackageName = "brasaria.android.channels.m4c";
    private static final String ClassName = "Brasaria_4C_Charging";
    //包名
    public String getPackageName()  {
        return PackageName;
    }
    //class类名
    public String getClassName(){
        return ClassName;
    }
    //获取渠道版本号
    public String getChannelsVer() {
        // The reflective read only happens while Brasaria_Channels_Application.is3rd is still
        // true, so the answer depends on attachBaseContext having run; any reflection failure also
        // yields this class's own constant.
        String result = CHANNELS_VER;
        if(Brasaria_Channels_Application.is3rd){
            try{
                Class<?> channel_version = Class.forName("brasaria.android.channels.Info.Brasaria_Channels_Version");
                Field version = channel_version.getDeclaredField("CHANNELS_VER");
                result = (String)version.get(null);
            }catch (Exception e){
                e.printStackTrace();
                Logs.e("msg", "getChannelsVer is error, e == "+ e);
                result = CHANNELS_VER;
            }
        }
        return result;
    }
}

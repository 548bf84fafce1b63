package brasaria.android.channels.Info;

/**
 * Supplies the CHANNELS_VER that Brasaria_Channels_Info.getChannelsVer reads by reflection when
 * the channel module is active.
 */
public class Brasaria_Channels_Version {
    public static final String CHANNELS_VER = "10287.011";
    public static final String Other_VER = "3.3.0.6";
}

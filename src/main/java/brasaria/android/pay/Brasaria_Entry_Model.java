/*
 * Process-wide singleton holding the SDK's shared state: the host activity, game and user info,
 * network and local init data, the current charge and the heartbeat. Other classes read and write
 * its public fields directly. parseLocalData must run before anything calls
 * localInitData.getPCode.
 */
package brasaria.android.pay;

import android.app.Activity;

import brasaria.android.account.Brasaria_Account_HeartBeat;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.info.ChargeInfo;
import brasaria.android.info.GameInfo;
import brasaria.android.info.LocalInitData;
import brasaria.android.info.NetInitData;
import brasaria.android.info.PropInfo;

public class Brasaria_Entry_Model {

	/**
	 * Used for assets, configuration loading and posting results to the UI thread; configuration
	 * lookups return null until it is set.
	 */
	public static Activity mActivity;
	private static Brasaria_Entry_Model mInstance;

	public GameInfo mGameInfo;
	public Brasaria_UserInfo userInfo;
	public NetInitData netInitData;
	public ChargeInfo mChargeInfo;
	public LocalInitData localInitData;
	public Brasaria_Account_HeartBeat mBrasaria_Account_HeartBeat;

	public static synchronized Brasaria_Entry_Model getInstance() {
		if (mInstance == null) {
			mInstance = new Brasaria_Entry_Model();
		}
		return mInstance;
	}

	// 解析本地配置参数 (assets/brasaria_config.cfg)
	public void parseLocalData() {
		LocalInitData data = new LocalInitData();
		data.serviceId = Brasaria_Statics.get_cfg_value("serviceId");
		data.channelId = Brasaria_Statics.get_cfg_value("channelId");
		data.deviceGroupId = Brasaria_Statics.get_cfg_value("deviceGroupId");
		data.localeId = Brasaria_Statics.get_cfg_value("localeId");
		localInitData = data;
	}

	// 道具列表 (接口0001) 本版本不获取, 没有道具信息
	public PropInfo getPropInfo(String propId) {
		return null;
	}
}

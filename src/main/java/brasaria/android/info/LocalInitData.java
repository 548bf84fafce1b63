/*
 * Holds the four configuration values and joins them into the product code that every server
 * request carries.
 */
package brasaria.android.info;

/**
 * 本地配置 (assets/brasaria_config.cfg) 中的参数, 由 Brasaria_Entry_Model.parseLocalData 填写
 */
public class LocalInitData {
	public String serviceId;
	public String channelId;
	public String deviceGroupId;
	public String localeId;

	// 产品码 pCode = serviceId + channelId + deviceGroupId + localeId
	public String getPCode() {
		// The parts are joined with no separator, and a missing value appears as the text "null"
		// inside the code.
		return serviceId + channelId + deviceGroupId + localeId;
	}
}

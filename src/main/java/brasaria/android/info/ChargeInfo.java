/*
 * Describes one purchase: the prop the game asks for, plus the order data the server returns.
 * praseToChargeInfo builds it from the reply options, and the setters fill the remaining fields
 * afterwards.
 */
package brasaria.android.info;

import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

public class ChargeInfo {

	/**
	 * orderId, chargeType and channelData have no setters, so only praseToChargeInfo sets them.
	 */
	private String orderId;
	private String propId;
	private String propName;
	private String propCount;
	private String propDes;
	private String virtualCoinUnit;
	private String virtualCoin;
	private String currencyPrice;	// 分
	private String currencyType;
	private String chargeType;		// "1" 渠道支付, 其他 GW 网页支付
	private JSONObject channelData;

	/**
	 * 解析获取支付协议 (0002) 返回的 options
	 * options: {"orderId":..., "chargeType":..., "currencyPrice":..., "channelData":{...}}
	 * @return 解析失败返回 null
	 */
	public static ChargeInfo praseToChargeInfo(String propId, String currencyType, JSONObject options) {
		// All four options keys are required; if any is missing, the whole parse returns null and
		// never a half-filled object. For example, options with orderId, chargeType and
		// currencyPrice but no channelData give null.
		try {
			ChargeInfo info = new ChargeInfo();
			// propId and currencyType come from the caller, not from options.
			info.propId = propId;
			info.currencyType = currencyType;
			info.orderId = options.getString("orderId");
			info.chargeType = options.getString("chargeType");
			info.currencyPrice = options.getString("currencyPrice");
			info.channelData = options.getJSONObject("channelData");
			return info;
		} catch (Exception e) {
			Logs.e("info", "praseToChargeInfo is error, e == " + e);
			return null;
		}
	}

	public String getOrderId() { return orderId; }

	public void setPropId(String propId) { this.propId = propId; }
	public String getPropId() { return propId; }

	public void setPropName(String propName) { this.propName = propName; }
	public String getPropName() { return propName; }

	public void setPropCount(String propCount) { this.propCount = propCount; }
	public String getPropCount() { return propCount; }

	public void setPropDes(String propDes) { this.propDes = propDes; }
	public String getPropDes() { return propDes; }

	public void setVirtualCoinUnit(String virtualCoinUnit) { this.virtualCoinUnit = virtualCoinUnit; }

	public void setVirtualCoin(String virtualCoin) { this.virtualCoin = virtualCoin; }

	public void setCurrencyPrice(String currencyPrice) { this.currencyPrice = currencyPrice; }
	public String getCurrencyPrice() { return currencyPrice; }

	public void setCurrencyType(String currencyType) { this.currencyType = currencyType; }
	public String getCurrencyType() { return currencyType; }

	public String getChargeType() { return chargeType; }

	public JSONObject getChannelData() { return channelData; }
}

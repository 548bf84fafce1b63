/*
 * Stores the parameters returned by the network initialisation request. Brasaria_Init_Net fills it
 * through the setters, and other classes read the URLs, the exit prompt and the ad switch through
 * the getters.
 */
package brasaria.android.info;

/**
 * 联网初始化返回的数据, 由 Brasaria_Init_Net 填写
 */
public class NetInitData {

	private String user_url;
	private String billing_url;
	private String statistics_url;
	/**
	 * Set from the server's "tipExitGame" string; it is true only when that string equals "1".
	 */
	private boolean tipExitGame;
	private String tipExitGameText;
	/**
	 * Comes from the server's "adOpen" string through Integer.parseInt.
	 */
	private int adOpen;

	public String getUser_url() { return user_url; }
	public void setUser_url(String user_url) { this.user_url = user_url; }

	public String getBilling_Url() { return billing_url; }
	public void setBilling_Url(String billing_url) { this.billing_url = billing_url; }

	public String getStatistics_url() { return statistics_url; }
	public void setStatistics_url(String statistics_url) { this.statistics_url = statistics_url; }

	// 是否提示玩家游戏已关闭
	public boolean getTipExitGame() { return tipExitGame; }
	public void setTipExitGame(boolean tipExitGame) { this.tipExitGame = tipExitGame; }

	public String getTipExitGameText() { return tipExitGameText; }
	public void setTipExitGameText(String tipExitGameText) { this.tipExitGameText = tipExitGameText; }

	public int getAdOpen() { return adOpen; }
	public void setAdOpen(int adOpen) { this.adOpen = adOpen; }
}

/*
 * Holds the endpoint paths for the leaderboard requests; Brasaria_RankList_Util appends each one
 * to the scheme and host of the configured base URL.
 */
package brasaria.android.ranklist;

/**
 * 描述：类文件
 */
public class Brasaria_ConfigConsts{
	public static final String selectRankTopNN  = "/activity/sdk/selectRankTopNN.htm";
	public static final String selectRankList   = "/activity/sdk/selectRankList.htm";
	public static final String editRankUser     = "/activity/sdk/editRankUser.htm";
	public static final String submitRankScore  = "/activity/sdk/submitRankScore.htm";
}

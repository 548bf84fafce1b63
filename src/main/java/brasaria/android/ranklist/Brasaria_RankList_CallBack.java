/*
 * Receives a leaderboard result or failure as JSON text, or null.
 */
package brasaria.android.ranklist;

/**
 * 描述：CallBack接口
 */
public interface Brasaria_RankList_CallBack{
	public void Brasaria_Success(String str);
	public void Brasaria_Fail(String str);
}

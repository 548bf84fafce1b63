/*
 * Defines the callbacks that report ad events to the app; the simulation dialog fires Clicked,
 * Closed and VideoClosed, and showYumiAD fires PreparedFailed.
 */
package brasaria.android.channels.ad;

public interface Brasaria_Base_AD_CallBackListener {
    /**
     * 广告准备好了
     */
	void Show();
    /**
     * 广告准备失败
     */
    void PreparedFailed();
    /**
     * 广告被点击
     */
    void Clicked();
    /**
     * 插屏广告被关闭
     */
    void Closed();
    /**
     * 视频广告被关闭
     */
    void VideoClosed();
}

/*
 * Shows at most one loading dialog at a time through static methods. show_Loading builds a dialog
 * from layout, animation and style resources looked up by name and keeps it in a shared static
 * field; stop_Loading dismisses it. Both methods synchronize on the class, so calls from worker
 * threads and the UI thread do not interleave their check-and-replace of the field.
 */
package brasaria.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Loading {
    /**
     * The dialog last shown, or null after it was dismissed while still showing.
     */
    private static Dialog mDialog = null;

    private static Dialog createLoadingDialog(Context context, String msg,
                                              boolean cancelable) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(Brasaria_GetResId.GetId(context,
                "brasaria_loading", "layout"), null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(Brasaria_GetResId
                .GetId(context, "brasaria_loading", "id"));
        ImageView loadingImage = (ImageView) v.findViewById(Brasaria_GetResId
                .GetId(context, "brasaria_loadingimg", "id"));
        TextView tipTextView = (TextView) v.findViewById(Brasaria_GetResId
                .GetId(context, "brasaria_loadingmsg", "id"));// 提示文字
        Animation loadingAnimation = AnimationUtils.loadAnimation(context,
                Brasaria_GetResId.GetId(context, "brasaria_loading_anim", "anim"));// 加载动画
        loadingImage.startAnimation(loadingAnimation);// 使用ImageView显示动画
        // A null message hides the text view; an empty string still leaves an empty text view
        // visible.
        if (msg == null) {
            tipTextView.setVisibility(View.GONE);
        } else {
            tipTextView.setText(msg);// 设置加载信息
        }
        Dialog loadingDialog = new Dialog(context,Brasaria_GetResId.GetId(context, "brasaria_loading_style",
                "style"));
        loadingDialog.setCancelable(cancelable);// 是否可以用“返回键”取消
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
        return loadingDialog;
    }

    public synchronized static void show_Loading(Context con, String msg,
                                                 boolean cancelable) {
        // A dialog still on screen is dismissed first, so a second call replaces the dialog
        // instead of stacking another.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        Logs.i("info", "msg == " + msg + ", con == " + con);
        mDialog = createLoadingDialog(con, msg, cancelable);
        mDialog.show();
    }

    public synchronized static void stop_Loading() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}

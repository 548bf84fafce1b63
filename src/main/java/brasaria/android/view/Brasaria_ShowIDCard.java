/*
 * Collects a real name and identity number in a dialog, checks them with a remote service and
 * stores a confirmed pair; it also computes age from a birth date. The confirm button validates
 * input locally, shows the loading dialog and runs checkidcard on a new thread. That thread stops
 * the loading dialog, parses the decrypted reply and, on success, fills the static mName and
 * mCardId, saves them to preferences and reports through sendResult, which moves dismissal and the
 * callback onto the UI thread of Brasaria_Entry_Model.mActivity. getIdCardInfo(Context) reloads
 * the saved pair for isNeedShow.
 */
package brasaria.android.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_IDCardUtil;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_ShowIDCard extends Dialog {
    private EditText edit_name;
    private EditText edit_idcard;
    private Context mContext;
    private ShowIDCard_Callback mShowIDCard_Callback;
    private static final String mTag = "IDCard";
    /**
     * Used by every thread started from getIdCardInfo; parses strings such as 20000520.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat SDF = new SimpleDateFormat(
            "yyyyMMdd");
    /**
     * Static, so every instance and the static helpers see the last confirmed or loaded name;
     * empty after loading with nothing saved.
     */
    public static String mName;
    public static String mCardId;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logs.i("info", "dispatchKeyEvent, KEYCODE == " + event.getKeyCode());
        // Back, menu and search are consumed here, which together with
        // setCanceledOnTouchOutside(false) leaves the two buttons as the only ways to close the
        // dialog.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                || event.getKeyCode() == KeyEvent.KEYCODE_MENU
                || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public Brasaria_ShowIDCard(Context context, int theme, ShowIDCard_Callback callback) {
        super(context,Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
        mContext = context;
        this.mShowIDCard_Callback = callback;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(Brasaria_GetResId.GetId(mContext,
                "brasaria_sendidcardtip", "layout"));
        edit_name = (EditText) findViewById(Brasaria_GetResId.GetId(mContext,
                "brasaria_tipidcard_name", "id"));
        edit_idcard = (EditText) findViewById(Brasaria_GetResId.GetId(
                mContext, "brasaria_tipidcard_idcard", "id"));
        Button confirm = (Button) findViewById(Brasaria_GetResId.GetId(
                mContext, "brasaria_tip_btn_submit", "id"));
        confirm.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                String name = edit_name.getText().toString();
                String idcard = edit_idcard.getText().toString();
                Logs.i(mTag, "Brasaria_ShowIDCard, name == " + name
                        + ", idcard == " + idcard);
                // Empty input or an idcard rejected by Brasaria_IDCardUtil.isIDCard only shows a
                // toast and leaves the dialog open for correction.
                if (Brasaria_Statics.IsNull(name)
                        || Brasaria_Statics.IsNull(idcard)
                        || !Brasaria_IDCardUtil.isIDCard(idcard)) {
                    Brasaria_Toast.makeText(mContext, "请检查姓名或身份证号是否填写正确！",
                            Toast.LENGTH_LONG);
                } else {
                    // Shown on the UI thread before the network thread starts; checkidcard stops
                    // it on every path.
                    Brasaria_Loading.show_Loading(mContext, "信息验证中...", false);
                    checkidcard(name, idcard);
                }
            }
        });
        Button cancel = (Button) findViewById(Brasaria_GetResId.GetId(
                mContext, "brasaria_tip_btn_cancel", "id"));
        cancel.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Dismisses without any network call and reports fail.
                dismiss();
                mShowIDCard_Callback.fail();
            }
        });
    }

    /**
     * Outcomes of the check: a verified identity leads to sendResult(true); a JSON error on either
     * side leads to sendResult(false), which dismisses the dialog; a rejected identity, a non-zero
     * errorCode or a null reply only shows a toast and leaves the dialog open for another try.
     */
    private void checkidcard(final String name, final String id) {
        new Thread(new Runnable() {
            public void run() {
                final String url_get = "https://auth.sdk-service.example/uservice/sdk/realnameCheck";
                JSONObject j = new JSONObject();
                String result = null;
                try {
                    j.put("id", id);
                    j.put("realname", name);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Brasaria_Loading.stop_Loading();
                    sendResult(false);
                    return;
                }
                Brasaria_Go_Http http = new Brasaria_Go_Http(mContext);
                // The JSON body is DES-encrypted with the shared key from Brasaria_Statics and
                // sent as the jsonStr parameter along with the dk parameter.
                String data = "jsonStr="
                        + DK_CreateSecret.EncryptByDESFromStringKey(
                        j.toString(), Brasaria_Statics.SecretKey)
                        + "&dk=" + Brasaria_Statics.SecretDK;
                result = http.Get_HttpString(url_get, data, false, true, Brasaria_Statics.getHeader(), 0);
                // Stopped before parsing, so the loading dialog closes whatever the reply holds.
                Brasaria_Loading.stop_Loading();
                if (result != null) {
                    String res = DK_CreateSecret.DecryptByDESFromStringKey(
                            result, Brasaria_Statics.SecretKey);
                    Logs.i("msg", "des result == " + res);
                    try {
                        JSONObject jr = new JSONObject(res);
                        String errorCode = jr.getString("errorCode");
                        // errorCode "0" means the request was handled; within data, status "2" is
                        // the only value accepted as a verified identity.
                        if ("0".equals(errorCode)) {
                            String status = jr.getJSONObject("data").getString(
                                    "status");
                            if ("2".equals(status)) {
                                mName = name;
                                mCardId = id;
                                saveIdCardInfo(Brasaria_Entry_Model.mActivity,
                                        name, id);
                                sendResult(true);
                            } else {
                                Brasaria_Toast.makeText(
                                        Brasaria_Entry_Model.mActivity,
                                        "身份信息验证失败，请输入正确的身份信息！",
                                        Toast.LENGTH_LONG);
                            }
                        } else {
                            // For any other error code the server's errorDesc text is shown as it
                            // is.
                            String msg = jr.getString("errorDesc");
                            Brasaria_Toast.makeText(
                                    Brasaria_Entry_Model.mActivity, msg,
                                    Toast.LENGTH_LONG);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendResult(false);
                    }
                } else {
                    Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,
                            "请检查网络是否正常！", Toast.LENGTH_LONG);
                }
            }
        }).start();
    }

    /**
     * Works out adulthood and age against server time, not the device clock, and reports through
     * mSpreadsCallBack with code 10001: "1" as the second argument on success, "1" or "0" for
     * adult or minor, then the age. Any exception, such as a null or unparsable time or an idNum
     * shorter than 14 characters, reports "0", "0", "0".
     */
    public static void getIdCardInfo(final String idNum, final String birthday) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String url_get = "https://auth.sdk-service.example/uservice/sdk/now";
                    String result = new Brasaria_Go_Http(
                            Brasaria_Entry_Model.mActivity).Get_HttpString(url_get, null,
                            false, false, Brasaria_Statics.getHeader(), 0);
                    Logs.i("msg", "getIdCardInfo, get server time == " + result);
                    // The server reply must be a yyyyMMdd date, or parsing throws and the failure
                    // callback is sent.
                    Date time_today = SDF.parse(result);
                    Date birth = null;
                    if (birthday != null) {
                        birth = SDF.parse(birthday);
                    } else {
                        // Without a birthday, characters 6 to 13 of idNum are read as the yyyyMMdd
                        // birth date.
                        birth = SDF.parse(idNum.substring(6, 14));
                    }
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(birth); // 把日期设置为生日
                    int year1 = calendar.get(Calendar.YEAR); // 获取年份
                    // Month times 100 plus day gives a comparable month-day key; MONTH is
                    // zero-based, so 20 May becomes 4*100+20 = 420.
                    int day1 = calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH); // 获取生日的月日
                    calendar.add(Calendar.YEAR, 18); // 生日设为 18岁以后日期
                    Date date18 = calendar.getTime();

                    boolean b_isadult = false;
                    // Adult when the 18th birthday falls on or before today: birth 20000520 and
                    // today 20180519 give date18 20180520, which is after today, so not adult.
                    if (!date18.after(time_today)) {
                        b_isadult = true;
                    }
                    calendar.setTime(time_today);
                    int year2 = calendar.get(Calendar.YEAR);
                    int day2 = calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
                    // Age starts one below the year difference and gets it back once this year's
                    // birthday is reached: 2018-2000-1 = 17, and day2 419 < day1 420 keeps 17; on
                    // 20180520 the keys are equal and age becomes 18.
                    int age = year2 - year1;
                    age--;
                    if (day2 >= day1) {
                        age++;
                    }
                    result = String.valueOf(age);
                    if (b_isadult) {
                        if (Brasaria_Statics.mSpreadsCallBack != null) {
                            Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(10001, "1",
                                    "1", result);
                        }
                    } else {
                        if (Brasaria_Statics.mSpreadsCallBack != null) {
                            Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(10001, "1",
                                    "0", result);
                        }
                    }
                } catch (Exception e) {
                    if (Brasaria_Statics.mSpreadsCallBack != null) {
                        Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads(10001, "0",
                                "0", "0");
                    }
                }
            }
        }).start();
    }

    /**
     * Called from the worker thread; dismiss and the callbacks are posted to the activity's UI
     * thread because views must be touched there.
     */
    private void sendResult(final boolean isok) {
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                dismiss();
                if (isok) {
                    mShowIDCard_Callback.success();
                } else {
                    mShowIDCard_Callback.fail();
                }
            }
        });
    }

    /**
     * commit writes synchronously on the calling worker thread; getIdCardInfo(Context) reads the
     * same file and keys.
     */
    private static void saveIdCardInfo(Context con, String name, String id) {
        Logs.i("msg", "saveIdCardInfo, name == " + name + ", id == " + id);
        SharedPreferences pref = con.getSharedPreferences(
                "brasaria_idcardinfo_console", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("name", name);
        editor.putString("id", id);
        editor.commit();
    }

    /**
     * Missing keys load as empty strings, which isNeedShow counts as no saved identity.
     */
    public static void getIdCardInfo(Context con) {
        SharedPreferences pref = con.getSharedPreferences(
                "brasaria_idcardinfo_console", Context.MODE_PRIVATE);
        mName = pref.getString("name", "");
        mCardId = pref.getString("id", "");
        Logs.i("msg", "getIdCardInfo, mName == " + mName + ", mCardId == "
                + mCardId);
    }

    /**
     * True only when Brasaria_Statics.IsNull holds for both values; one saved value is enough to
     * skip the dialog.
     */
    public static boolean isNeedShow() {
        if (Brasaria_Statics.IsNull(mName) && Brasaria_Statics.IsNull(mCardId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * success fires after a verified identity is saved; fail fires on cancel or on a JSON error
     * during the check.
     */
    public interface ShowIDCard_Callback {

        public void success();

        public void fail();
    }

}

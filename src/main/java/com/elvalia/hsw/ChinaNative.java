/*
 * Bridges a Unity game and the Brasaria channel SDK on Android. Public methods either return
 * device, package, notch and configuration data directly or forward requests to Brasaria_Entry,
 * Brasaria_Base_AD or Android services. Asynchronous results come back as strings through
 * UnityPlayer.UnitySendMessage, mostly to the ChinaVersionReceiver_CN object. The constructor
 * stores the Activity in a static field that every method reads, so an instance must exist before
 * any other call, and a later construction replaces that Activity for all instances. Many SDK
 * calls and all three dialog methods are posted with runOnUiThread, so their work and callbacks
 * run later on the UI thread.
 */
package com.elvalia.hsw;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_GiftExchangeCallBack;
import brasaria.android.channels.ad.Brasaria_Base_AD;
import brasaria.android.pay.Brasaria_CustomGameMethod;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_GetOrderInfo;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.pay.Brasaria_illegalWordsCheck;
import brasaria.android.uitls.Notch.Brasaria_HasNotchInScreen;

/**
 * Holds no per-call state besides the static Activity, the SIM operator group and the last
 * requested ad type, so every method works off those statics plus its arguments.
 */
public class ChinaNative
{
    public static String TAG = "HSX";
    private static String rankListId = "4";
    /**
     * Last ad type passed to Android_showAD_Insert, Android_showAD_Video or
     * Android_showAD_Video_Cheat; the video stub echoes it back as GameAdType, so a new request
     * overwrites the value for any reply still pending.
     */
    public static int m_gameAdType = 1;
    /**
     * Filled once per construction by Android_getMobileType with 0 to 3; it keeps its default of 1
     * only until the constructor runs.
     */
    public static int mobileType = 1;
    private ProgressDialog mProgressDialog;
    /**
     * Shared by every method, including the static Quit; a null value here makes each method fail
     * with a NullPointerException, caught in some methods and not in others.
     */
    public static Activity activity;
    
    /**
     * Static factory that simply constructs the bridge, so it has the same side effects as the
     * constructor: it replaces the static Activity and re-reads the SIM operator.
     */
    public static ChinaNative init(Activity activity_)
    {
        return new ChinaNative(activity_);
    }

    /**
     * The assignment must come before ChinaNativeInit, because the operator lookup asks the stored
     * Activity for the telephony service.
     */
    public ChinaNative(Activity activity_)
    {
        activity = activity_;
        System.out.println("ChinaNative initialised with activity " + activity);
        ChinaNativeInit();
    }

    public void Android_BrasariaSDKInit()
    {

    }

    private void ChinaNativeInit()
    {
        Android_getMobileType(activity);
    }

    /**
     * Answers without contacting the SDK by sending fixed replies that have the same shape as real
     * ones. "ReissueOrder" sends one message per element of a constant order array,
     * "GetIdCardInfo" builds a verification reply from age, and any other method sends a login
     * reply with a constant UID. Null method throws a NullPointerException, since equals is called
     * on it.
     */
    public void Android_SpreadsInquire_Cheat(final String method, final String age, final String idCard)
    {
        if(method.equals("ReissueOrder"))
        {
            JSONArray jsa;
            try
            {
                jsa = new JSONArray("[{\"orderId\":\"0012018011016563087710\",\"propId\":\"002\"}]");
                // Each array element is sent as its own Unity_SpreadsInquire message, so a
                // receiver sees one call per order object, not the whole array.
                for (int i = 0; i < jsa.length(); i++)
                {
                    String jsonStr = jsa.getJSONObject(i).toString();
                    Log.v(TAG, "SetSpreadsCallBack_Handle sucess >>> " + jsonStr);
                    UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN", "Unity_SpreadsInquire", jsonStr);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else if(method.equals("GetIdCardInfo"))
        {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("typeKeyHSW", "GetIdCardInfo");
            hashMap.put("age", age);

            // "00" marks an unverified user: status 0 and adult 0. Any other age must parse as an
            // integer, or Integer.parseInt throws an uncaught NumberFormatException. For example
            // "17" gives status 1, adult 0, and "18" gives status 1, adult 1.
            if(!age.equals("00"))
            {
                hashMap.put("status", 1);
                hashMap.put("adult", Integer.parseInt(age)<18?0:1);
            }
            else
            {
                hashMap.put("status", 0);
                hashMap.put("adult", 0);
            }

            JSONObject message = new JSONObject(hashMap);
            UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN", "Unity_UserVerified", message.toString());
            
        }
        else
        {
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put("typeKeyHSW", "login");
            hashMap.put("UID", "OPPOUIDCHEAT");

            JSONObject message = new JSONObject(hashMap);
            UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN", "Unity_UserVerified", message.toString());
        }
    }

    /**
     * Forwards a channel spreads query to the SDK on the UI thread. A null or empty method returns
     * without any call, while orderStr is passed on unchecked. The try only covers posting the
     * Runnable; exceptions thrown inside the SDK call later are not caught here.
     */
    public void Android_SpreadsInquire(final String method, final String orderStr)
    {
        Log.v(TAG, "SpreadsInquire start -> "+method);
        if (method == null || method.equals(""))
            return;

        try
        {
            Runnable myr = new Runnable()
            {
                @Override
                public void run()
                {
                    Brasaria_Entry.getInstance(activity).Brasaria_Channel_Spreads(method, orderStr);
                }
            };
            activity.runOnUiThread(myr);
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Asks the SDK for order information between the two time strings, passed through unchanged.
     * The callback sends the JSON on success and the literal string "False" on failure, so the
     * receiver must check for that text before parsing.
     */
    public void Android_GetOrderInfo(final String startTime, final String endTime)
    {
        Log.d(TAG, "startTime : " + startTime + "  endTime : " + endTime);
        try
        {
            Runnable myr = new Runnable()
            {
                @Override
                public void run()
                {
                    Brasaria_Entry.getInstance(activity).Brasaria_GetOrderInfo(startTime, endTime, new Brasaria_GetOrderInfo.GetOrderInfoCallback()
                    {

                        @Override
                        public void complete(boolean ret, JSONObject jsonObject)
                        {
                            if (ret)
                            {
                                Log.d(TAG, jsonObject.toString());

                                UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN", "Unity_GetOrderInfo", jsonObject.toString());
                            }
                            else
                            {

                                UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN", "Unity_GetOrderInfo", "False");
                            }
                        }

                    });
                }
            };
            activity.runOnUiThread(myr);
        }
        catch (Exception e)
        {
            Log.e("unity", e.toString());
        }
    }

    /**
     * Shows the channel notice on the UI thread; no result is reported back.
     */
    public void Android_ShowNotice()
    {
        Log.v(TAG, "ShowNotice start");
        try
        {
            Runnable myr = new Runnable()
            {
                @Override
                public void run()
                {
                    Brasaria_Entry.getInstance(activity).Brasaria_ShowNotice();
                }
            };
            activity.runOnUiThread(myr);

        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    public boolean Android_OpenMarket(String packageName, String packageDirectory, String marketPrefix)
    {
        try
        {
            Log.i(TAG, "Android_OpenMarket: " + packageName + ", " + packageDirectory + ", " + marketPrefix);
            Uri uri = Uri.parse(marketPrefix + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK starts the target in its own task rather than the game's back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(packageDirectory != null && !packageDirectory.equals(""))
            {
                intent.setPackage(packageDirectory);
            }
            activity.startActivity(intent);

            Log.i(TAG, "Android_OpenMarket: True");
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();

            Log.e(TAG, "Android_OpenMarket Error: " + e.getMessage());
            return false;
        }
    }


    /**
     * Launches another installed app by package. getLaunchIntentForPackage returns null when the
     * package has no launchable activity; any exception from starting it is only printed, so the
     * caller gets no failure signal.
     */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public void Android_OpenApp(String packageName)
    {
        Log.i(TAG, "Android_OpenApp: " + packageName);
        try
        {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            activity.startActivity(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Scans the full installed-package list linearly and stops at the first exact match. Null
     * packageName always yields false, and any exception from the package manager also ends in
     * false.
     */
    public boolean Android_IsAppInstalled(String packageName)
    {
        Log.i(TAG, "Android_IsAppInstalled: " + packageName);
        boolean ret = false;
        try
        {
            List<PackageInfo> pInfo =activity.getPackageManager().getInstalledPackages(0);
            for(PackageInfo pi: pInfo)
            {
                if(packageName != null && packageName.equals(pi.packageName))
                {
                    ret = true;
                    break;
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Fetches game-specific custom data from the SDK on the UI thread and sends it as
     * Unity_CustomGameMethod on success. On failure only a log line is written, so the receiver
     * gets no message at all in that case.
     */
    public void Android_getCustomGameMethod()
    {
        Log.v(TAG, "GetCustomGameMethod = start");
        try
        {
            Runnable myr = new Runnable()
            {

                @Override
                public void run()
                {
                    Brasaria_Entry.getInstance(activity).Brasaria_CustomGameMethod(new Brasaria_CustomGameMethod.CustomGameMethodCallback()
                    {
                        @Override
                        public void complete(boolean isSuccess, JSONObject jsonObject)
                        {
                            if (isSuccess)
                            {
                                String jsonData = jsonObject.toString();
                                Log.v(TAG, "jsonData = " + jsonData);
                                UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN", "Unity_CustomGameMethod", jsonData);
                            }
                            else
                            {
                                Log.e(TAG, "暂无游戏自定义数据");
                            }
                        }
                    });
                }
            };
            activity.runOnUiThread(myr);
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Runs the SDK's word check directly on the calling thread, not through runOnUiThread. Both
     * outcomes send Unity_CheckIllegalWords: success sends status 0 with the SDK's verdict,
     * failure sends status -1.
     */
    public void Android_CheckIllegalWords(final String words)
    {
        Brasaria_Entry.getInstance(activity).Brasaria_CheckIllegalWords(words, new Brasaria_illegalWordsCheck.Brasaria_illegalWordsCheckCallBack()
        {
            @Override
            public void checkSuccess(String words,boolean isIllegalWord) {
                Log.i(TAG,"Brasaria_illegalWordsCheckCallBack checksuccess, word = " + words + ", isIllegalWord = " + isIllegalWord);
                
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("status", 0);
                hashMap.put("words", words);
                hashMap.put("isIllegalWord", isIllegalWord);
                JSONObject message = new JSONObject(hashMap);
                UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN", "Unity_CheckIllegalWords", message.toString());
            }
            
            @Override
            public void checkFail() {
                // A failed check is reported with isIllegalWord true and the original words, so a
                // receiver that reads only that flag treats the text as rejected.
                Log.i(TAG,"demo Brasaria_illegalWordsCheckCallBack checkFail");

                
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("status", -1);
                hashMap.put("words", words);
                hashMap.put("isIllegalWord", true);
                JSONObject message = new JSONObject(hashMap);
                UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN", "Unity_CheckIllegalWords", message.toString());
            }
        });
        
    }

    /**
     * Delegates to the SDK helper and returns its answer unchanged; the two size methods below do
     * the same for width and height in pixels.
     */
    public boolean Android_hasNotchInScreen()
    {
        boolean hasNotch = Brasaria_HasNotchInScreen.hasNotchInScreen(activity);
        Log.i(TAG, "hasNotch = " + hasNotch);
        return hasNotch;
    }

    public int Android_getNotchPixelSize_width()
    {
        int notchWidth = Brasaria_HasNotchInScreen.getNotchPixelSize_width(activity);
        Log.i(TAG, "hasNotch_width = " + notchWidth);
        return notchWidth;
    }

    public int Android_getNotchPixelSize_height()
    {
        int notchHeight = Brasaria_HasNotchInScreen.getNotchPixelSize_height(activity);
        Log.i(TAG, "hasNotch_height = " + notchHeight);
        return notchHeight;
    }

    /**
     * Reads the SIM operator code, a string of country and network digits, and maps known codes to
     * groups 1, 2 or 3. An unknown code or an empty string, which is returned when no operator is
     * available, gives 0. The result is also stored in the static mobileType; for example "46001"
     * yields 2.
     */
    private static int Android_getMobileType(Activity act)
    {
        int mobilephoneType = 0;
        TelephonyManager telephonyManager = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
        String iNumeric = telephonyManager.getSimOperator();

        if (iNumeric.length() > 0)
        {
            if (iNumeric.equals("46000") || iNumeric.equals("46002") || iNumeric.equals("46007"))
            {
                // 中国移动
                mobilephoneType = 1;
                Log.d(TAG, "中国移动");
            }
            else if (iNumeric.equals("46001") || iNumeric.equals("46006"))
            {
                // 中国联通
                mobilephoneType = 2;
                Log.d(TAG, "中国联通");
            }
            else if (iNumeric.equals("46003") || iNumeric.equals("46005"))
            {
                // 中国电信
                mobilephoneType = 3;
                Log.d(TAG, "中国电信");
            }
            else
            {
                mobilephoneType = 0;
                Log.d(TAG, "未知");
            }
        }
        else
        {
            mobilephoneType = 0;
            Log.d(TAG, "未找到sim卡");
        }
        mobileType = mobilephoneType;
        return mobilephoneType;
    }

    /**
     * Both ID getters return whatever Brasaria_Entry reports, without caching, so each call asks
     * the SDK again.
     */
    public String Android_getChannelID()
    {
        return Brasaria_Entry.getInstance(activity).getChannelId();
    }

    public String Android_getServiceIDString()
    {
        return Brasaria_Entry.getInstance(activity).getServiceId();
    }

    /**
     * Records the game's ad type and then always shows SDK ad kind 1, whatever type is passed.
     * Only posting to the UI thread is inside the try.
     */
    public void Android_showAD_Insert(int type)
    {
        Log.v(TAG, "Type_Insert AD");

        m_gameAdType = type;
        try
        {
            // 调用插屏广告函数 showAD，参数 1
            Runnable myr = new Runnable()
            {
                @Override
                public void run()
                {
                    Brasaria_Base_AD.showAD(activity, 1);
                }
            };
            activity.runOnUiThread(myr);

        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Reports a video ad result without showing an ad, by sending two Unity_ShowVideoAD messages
     * in order. The first has Result "0" and the second has Result "2", both carrying the stored
     * type. Result is a string in the JSON while GameAdType is a number.
     */
    public void Android_showAD_Video_Cheat(int type)
    {
        Log.v(TAG, "Type_Video AD: " + type);
        m_gameAdType = type;
        Log.v(TAG, "Type_Video AD: " + m_gameAdType);

        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("GameAdType", m_gameAdType);
        hashMap.put("Result", "0");
        JSONObject message = new JSONObject(hashMap);
        UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN", "Unity_ShowVideoAD", message.toString());
        
        HashMap<String, Object> hashMap1 = new HashMap<String, Object>();
        hashMap1.put("GameAdType", m_gameAdType);
        hashMap1.put("Result", "2");
        JSONObject message1 = new JSONObject(hashMap1);
        UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN", "Unity_ShowVideoAD", message1.toString());
    }

    /**
     * Stores the type and asks the SDK for ad kind 2. This call runs on the caller's thread,
     * unlike the insert-ad path, and no message is sent from here.
     */
    public void Android_showAD_Video(int type)
    {
        Log.v(TAG, "Type_Video AD");
        m_gameAdType = type;
        Brasaria_Base_AD.showAD(activity, 2);
    }

    public void Android_UMStart(String id)
    {
    	
    }
    
    public void Android_UMEvent(String eventId) 
    {
    	
    }
    
    public void Android_UMEvent(String eventId, String label) 
    {
    	
    	
    }
    public void Android_UMEvent(String eventId, String key, int count) 
    {
    	
    }
    
    public void Android_UMEnd(String eventId)
    {
    	
    }
    
    public void Android_UMUserLevel(int level)
    {
    	
    }
    
    public void Android_UMPay(double money, String item, int number, double price)
    {
    	
    }
    public void Android_UMPay(double cash,double coin)
    {
    	
    }
    
    public void Android_UMBuy(String item, int number, double price)
    {
    	
    }
    
    public void Android_UMUse(String item, int number, double price)
    {
    	
    }

    
    /**
     * Redeems a gift card through the SDK on the UI thread, passing an empty string as the third
     * argument. Failure sends the integer code as decimal text to Unity_GiftExchangeFailed.
     * Success sends only the success string, not msg, to Unity_GiftExchangeSucceeded.
     */
    public void Andrdoid_GiftExchange(final String cardCode, final String giftUrl)
    {
        try
        {
            Runnable myr = new Runnable()
            {
                @Override
                public void run()
                {
                    Brasaria_Entry.getInstance(activity).Brasaria_GiftExchange(cardCode, giftUrl, "", new Brasaria_GiftExchangeCallBack(){

                        @Override
                        public void Brasaria_Fail(int code)
                        {
                            // 失败
                            Log.i(TAG, "f" + code);
                            
                            UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN", "Unity_GiftExchangeFailed", code+"");
                        }

                        @Override
                        public void Brasaria_Success(String success, String msg)
                        {
                            // 成功
                            Log.i(TAG, "s" + success + "..." + msg);
                            
                            UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN", "Unity_GiftExchangeSucceeded", success);
                        }
                    });
                }
            };
            activity.runOnUiThread(myr);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Andrdoid_GiftExchange" + e.toString());
        }

    }

    /**
     * Reads "channelName" from the SDK's static configuration; the result is returned as is, so it
     * may be null if the key is absent.
     */
    public String Android_getChannelName()
    {
        String retStr = Brasaria_Statics.get_cfg_value("channelName");
        Log.v(TAG, "channelName = " + retStr);
        return retStr;
    }

    /**
     * Shows a non-cancelable single-button dialog on the UI thread. A msg_id of -1 suppresses the
     * click report, and any other id sends "id:OK", for example "7:OK". This method sends to
     * FGOLNativeReceiver/MessageBoxClick, while the two-button variants use
     * ChinaVersionReceiver_CN/Unity_MessageBoxClick.
     */
    public void ShowMessageBox(final String title, final String message, final int msg_id)
    {
        try
        {
            Runnable myr = new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                        // 设置Dialog 标题
                        alertDialogBuilder.setTitle(title);

                        // 设置Dialog 内容
                        alertDialogBuilder.setMessage(message);

                        // 设置取消不可点击
                        alertDialogBuilder.setCancelable(false).setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (msg_id != -1)
                                {
                                    UnityPlayer.UnitySendMessage("FGOLNativeReceiver", "MessageBoxClick", msg_id + ":OK");
                                }
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    catch (Exception e)
                    {
                        System.out.println("ShowMessageBox.run: " + e.toString());
                    }
                }
            };

            activity.runOnUiThread(myr);

            // Runs right after posting, so this log appears before the dialog is actually built
            // and shown.
            System.out.println("ShowMessageBox: " + title + " msg=" + message);
        }
        catch (Exception e)
        {
            System.out.println("ShowMessageBoxWithButtons: " + e.toString());
        }

    }

    /**
     * Opens the SDK's game center directly on the calling thread; brasariaMoreGame below performs
     * the same call.
     */
    public void viewMoreGame()
    {
        Brasaria_Entry.getInstance(activity).Brasaria_GoCenter();
    }

    /**
     * Returns true only when the SDK's enabled-interface JSON has "UserCenter" set exactly to
     * "Enabled". Invalid JSON or a missing key throws JSONException, which is caught and turns
     * into false.
     */
    public boolean ShowMoreGame()
    {
        String enable = Brasaria_Entry.getInstance(activity).Brasaria_GetEnableInterface();
        
        Log.v("info", "enable == " + enable);
        
        try
        {
            JSONObject jSONObject = new JSONObject(enable);
            if ("Enabled".equals(jSONObject.getString("UserCenter")))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return false;
    
    }

    /**
     * Asks the SDK to exit the game with true as its only argument; unlike Quit, this does not
     * finish the Activity itself.
     */
    public void Andorid_QuitGame()
    {
        Brasaria_Entry.getInstance(activity).Brasaria_ExitGame(true);
    }


    public boolean brasariaEnableMusic()
    {
        return Brasaria_Entry.getInstance(activity).Brasaria_EnableMusic();
    }

    /**
     * Returns the raw enabled-interface JSON text that ShowMoreGame parses, with no check of its
     * contents.
     */
    public String brasariaEnableInterfaces()
    {
        String interfaces = Brasaria_Entry.getInstance(activity).Brasaria_GetEnableInterface();
        Log.v(TAG, "brasaria need interface: " + interfaces);
        return interfaces;
    }

    public void brasariaMoreGame()
    {
        Brasaria_Entry.getInstance(activity).Brasaria_GoCenter();
    }

    /**
     * Maps logType to an SDK log id and key, builds parameters from sendLog, actName and the
     * fields of jsonString, then sends one game-info log. An unmapped type such as 5 logs an error
     * and sends nothing. For example 1002 with jsonString "{\"lv\":3}" sends id "1002", key
     * "role-stage" and EventID plus lv.
     */
    public void Android_SendLog(String sendLog, int logType, String actName, String jsonString)
    {
        String logId = "";
        String logKey = "";
        switch (logType)
        {
        case 1001:
            logId = "1001";
            logKey = "role-task";
            break;

        case 1002:
            logId = "1002";
            logKey = "role-stage";
            break;

        case 1003:
            logId = "1003";
            logKey = "role-act";
            break;

        case 9:
            logId = "9";
            logKey = "role-item-update";
            break;

        case 10:
            logId = "10";
            logKey = "role-prop-update";
            break;

        case 91:
            logId = "91";
            logKey = "role-income-update";
            break;

        case 2001:
            logId = "2001";
            logKey = "role-interact";
            break;

        // The "-1" id is a marker checked below to stop before any SDK call.
        default:
            logId = "-1";
            logKey = "";
            break;
        }

        HashMap<String, Object> logParams = new HashMap<String, Object>();
        logParams.put("EventID", sendLog);
        // actName is added only when non-empty, so empty names leave the key out of the log.
        if (actName != null && !actName.equals(""))
        {
            logParams.put("actName", actName);
        }

        if (logId.equals("-1"))
        {
            Log.e(TAG, "sendLog is null, Send game information to ourplam error.");
            return;
        }
        else
        {
            try
            {
                // Keys from jsonString are copied last, so a key named EventID or actName there
                // replaces the value set above. Malformed JSON throws and is caught below, so
                // nothing is sent.
                if (jsonString != null)
                {
                    JSONObject json = new JSONObject(jsonString);

                    Iterator<String> keys = json.keys();
                    while (keys.hasNext())
                    {
                        String key = keys.next();
                        logParams.put(key, json.get(key));
                    }
                }
                Log.e(TAG, "Brasaria logId:" + logId + ",  logKey:" + logKey + ",  Send Success.");
                Brasaria_Entry.getInstance(activity).Brasaria_SendGameInfoLog(logId, logKey, logParams);
            }
            catch (Exception e)
            {
                Log.e(TAG, "Send game information to ourplam error.");
            }
        }
    }

    /**
     * Sends an act log with fixed id "1003" and key "role-act", built from a flat JSON-like string
     * parsed by hand. Empty or null content returns early without sending.
     */
    public void Android_SendLogToBrasaRia(final int actId, String actName, String content)
    {
        try
        {
            if (content == null || content.equals(""))
            {
                Log.e(TAG, "Send game information to ourplam error.");
                return;
            }

            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("actName", actName);
            params.put("actId", Integer.toString(actId));
            // The parse drops every brace and splits on commas, then on colons, so nested objects,
            // commas inside values or values containing colons are split wrongly. For example
            // "{\"lv\":\"5\",\"map\":\"a\"}" gives lv=5 and map=a.
            content = content.replace("{", "");
            content = content.replace("}", "");
            String []entries = content.split(",");
            for(int i = 0; i < entries.length; i++)
            {
                String[] keyArray = entries[i].split(":");
                // An entry with no colon makes keyArray[1] throw ArrayIndexOutOfBoundsException;
                // the outer catch then logs the error and nothing is sent.
                String tempKey = keyArray[0].replace("\"", "");
                String tempValue = keyArray[1].replace("\"", "");
                if(tempValue.equals("") || tempKey.equals(""))
                {
                    continue;
                }
                // Existing keys are kept, so content cannot replace actName or actId, and for
                // repeated keys only the first value survives.
                if(!params.containsKey(tempKey))
                {
                    params.put(tempKey, tempValue);
                }
            }

            Log.i(TAG, "Android_SendLogToBrasaRia hashmap length : " + params.size());
            Brasaria_Entry.getInstance(activity).Brasaria_SendGameInfoLog("1003", "role-act", params);
        }
        catch(Exception e)
        {
            Log.e(TAG, "Send game information to ourplam error. error = " + e.getMessage());
        }
    }

    /**
     * Builds the path string only and creates no file. A null prefix becomes "null.jpg", and any
     * exception returns null.
     */
    public String Android_GetPicFileName(String prefix)
    {
        try
        {
            String str = "";

            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
            Date now = new Date(System.currentTimeMillis());
            str = format.format(now);

            Log.v(TAG, "str  " + str);

            // The result is the external storage root plus "/" plus prefix plus ".jpg", for
            // example "/storage/emulated/0/shot1.jpg" for prefix "shot1".
            str = Environment.getExternalStorageDirectory().getPath() + "/" + prefix + ".jpg";

            return str;
        }
        catch(Exception e)
        {
            System.out.println("GetImageName() ERROR:" + e.toString());
            return null;
        }
    }

    /**
     * Asks the media scanner to index the file so it appears in galleries. An empty path is
     * skipped, while a null path throws before the check can pass.
     */
    public void Android_ShowInDCIM(String filepath)
    {
        if(!filepath.equals(""))
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filepath));
                activity.sendBroadcast(intent);
            }
            catch(Exception e)
            {
                System.out.println("UpdateDCIM() ERROR:" + e.toString());
            }
        }

    }

    /**
     * Two-button variant of the message box. The positive button sends "id:OK" and the negative
     * sends "id:CANCEL" to Unity_MessageBoxClick, and a msg_id of -1 suppresses both reports.
     * Because the dialog is not cancelable, one of the two buttons is the only way to close it.
     */
    public void Android_ShowMessageBoxWithButtons(final String title, final String message, final String ok_button, final String cancel_button, final int msg_id)
    {
        Log.v(TAG, "ShowMessageBoxWithButtons ");

        try
        {
            System.out.println("ShowMessageBoxWithButtons: " + title + " msg=" + message);
            Runnable myr = new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                        // 设置Dialog 标题
                        alertDialogBuilder.setTitle(title);

                        // 设置Dialog 内容
                        alertDialogBuilder.setMessage(message);

                        // 设置取消不可点击
                        alertDialogBuilder.setCancelable(false).setPositiveButton(ok_button, new android.content.DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (msg_id != -1)
                                {
                                    UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN", "Unity_MessageBoxClick", msg_id + ":OK");
                                }
                                dialog.cancel();
                            }
                        }).setNegativeButton(cancel_button, new android.content.DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (msg_id != -1)
                                {
                                    UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN", "Unity_MessageBoxClick", msg_id + ":CANCEL");
                                }
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    catch (Exception e)
                    {
                        System.out.println("ShowMessageBoxWithButtons.run: " + e.toString());
                    }
                }
            };

            activity.runOnUiThread(myr);
        }
        catch (Exception e)
        {
            System.out.println("ShowMessageBoxWithButtons: " + e.toString());
        }
    }

    /**
     * Shows a dialog with only the positive button; cancel_button is accepted but never displayed.
     * Pressing that button reports "id:CANCEL", for example "3:CANCEL", unless msg_id is -1.
     */
    public void Android_ShowMessageBoxWithButtons_MI(final String title, final String message, final String ok_button, final String cancel_button, final int msg_id)
    {
        Log.v(TAG, "ShowMessageBoxWithButtons ");

        try
        {
            System.out.println("ShowMessageBoxWithButtons: " + title + " msg=" + message);
            Runnable myr = new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                        // 设置Dialog 标题
                        alertDialogBuilder.setTitle(title);

                        // 设置Dialog 内容
                        alertDialogBuilder.setMessage(message);

                        // 设置取消不可点击
                        alertDialogBuilder.setCancelable(false).setPositiveButton(ok_button, new android.content.DialogInterface.OnClickListener()
                        {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (msg_id != -1)
                                {
                                    UnityPlayer.UnitySendMessage("ChinaVersionReceiver_CN", "Unity_MessageBoxClick", msg_id + ":CANCEL");
                                }
                                dialog.cancel();
                            }
                        });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    catch (Exception e)
                    {
                        System.out.println("ShowMessageBoxWithButtons.run: " + e.toString());
                    }
                }
            };

            activity.runOnUiThread(myr);
        }
        catch (Exception e)
        {
            System.out.println("ShowMessageBoxWithButtons: " + e.toString());
        }
    }


    /**
     * Returns "CNA__" followed by the hardware name taken from the first /proc/cpuinfo line that
     * starts with "Hardware". If no such line exists or reading fails, only "CNA__" is returned.
     */
    public String getDeviceInfo()
    {
        String[] hardWareInfo = null;
        String hardWareStr = "";
        try (FileReader fileReader = new FileReader("/proc/cpuinfo");
             BufferedReader bufferReader = new BufferedReader(fileReader))
        {
            String line = "";
            // Stops reading at the first "Hardware" line
            readLoop:
            while ((line = bufferReader.readLine()) != null)
            {
                // Splitting with limit 2 keeps the rest of the line together. For example
                // "Hardware\t: Qualcomm X" becomes "Hardware" and ": Qualcomm X", and the second
                // split drops the colon to leave "Qualcomm X".
                hardWareInfo = line.split("\\s+", 2);
                for (int i = 0; i < hardWareInfo.length; i++)
                {
                    if (hardWareInfo[i].startsWith("Hardware"))
                    {
                        hardWareStr = hardWareInfo[i + 1].trim();
                        hardWareStr = hardWareStr.split("\\s+", 2)[1];
                        break readLoop;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return "CNA__" + hardWareStr;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public String getDeviceInfoDetails()
    {
        // 设备品牌
        String deviceBrand = android.os.Build.BRAND;
        // 设备型号
        String deviceModel = android.os.Build.MODEL;
        // 设备参数
        String deviceparams = android.os.Build.DEVICE;
        // 获得设备总内存的方法：
        String totalMemory = "";
        try (FileReader fileReader = new FileReader("/proc/meminfo");
             BufferedReader bufferReader = new BufferedReader(fileReader))
        {
            // Only the first line of /proc/meminfo is read, for example "MemTotal:  3809620 kB",
            // which gives "3809620kB".
            String line = bufferReader.readLine().trim();
            String ary[] = line.split("\\s+", 3);
            totalMemory = ary[1] + ary[2];
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        String androidVersion = android.os.Build.VERSION.RELEASE;

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        // getSize reports the display area available to the app, so system bars may make it
        // smaller than the physical resolution.
        display.getSize(outSize);
        String screeninfo = outSize.x + "*" + outSize.y;

        return deviceBrand + "@" + deviceModel + "@" + deviceparams + "@" + totalMemory + "@" + androidVersion + "@" + screeninfo;
    }

    public String Android_GetPackageName()
    {
        String packageName = "";
        try
        {
            packageName = activity.getPackageName();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(TAG, "Android_GetPackageName Error:" + e.getMessage());
        }
        return packageName;
    }

    /**
     * Returns the installed versionName, or "1.0" when the package lookup throws.
     */
    public String getVersion()
    {
        try
        {
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);
            return info.versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "1.0";
        }
    }

    /**
     * Static, so it finishes whichever Activity the most recent constructor stored, and it throws
     * if no instance was ever created.
     */
    public static void Quit()
    {
        activity.finish();
    }
}

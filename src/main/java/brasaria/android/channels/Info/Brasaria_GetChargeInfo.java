/*
 * Requests charge information for an in-game purchase from the billing server.
 * start_getChargeInfo_new stores the extend params, delivery URL and listener, then builds a JSON
 * request with a "common" header and an "options" body. An AsyncTask encrypts the request, sends
 * it to the billing URL and decrypts the reply off the UI thread. Response then parses the reply
 * on the UI thread. It either shows a tip dialog, for status 1 with reset 26000, or passes status,
 * reset and the options object to the listener. The listener's start is always called first, and
 * GetChargeInfo_Res is called at most once per request.
 */
package brasaria.android.channels.Info;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.GameInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_GetChargeInfo {
    private static final String Log_Tag = "Brasaria_Charge_GetChargeInfo ==>";
    private Context mContext;
    private GetChargeInfo_Listener mListener;
    private ExecuteTask mTask;
    /**
     * ExtendParams and Gameurl are set by start_getChargeInfo_new and read while the request is
     * built, so a second call on the same instance overwrites them.
     */
    private String ExtendParams;
    private String Gameurl;
    private String  mBillingUrl;

    /**
     * Only GetChargeInfo_Fail is passed by this class itself, paired with rcode -2 when no billing
     * URL is available; other results pass the server's status straight through.
     */
    public static final int GetChargeInfo_Success= 1000;
    public static final int GetChargeInfo_Fail = -1;


    /**
     * Takes the billing base URL from netInitData, or from the "initBillingUrl" config value when
     * that is null, and appends the endpoint path once here.
     */
    public Brasaria_GetChargeInfo(Context context){
        mContext=context;

        String billing_url  = Brasaria_Entry_Model.getInstance().netInitData.
                getBilling_Url();
        if(billing_url == null){
            billing_url = Brasaria_Statics.get_cfg_value("initBillingUrl");
        }
        mBillingUrl = billing_url + "/gameClient/main.do";
    }

    public void start_getChargeInfo_new(
            String  propid,
            String  propname,
            String  propcount,
            String  chargeCash,
            String  currencyType,
            String  extendParams,
            String  gameurl,
            String  chargeunitId,
            String  virtualCoin,
            GetChargeInfo_Listener listener){
        ExtendParams = extendParams;
        Gameurl = gameurl;
        mListener = listener;
        // start is reported before any validation, so the listener sees it even when the request
        // fails immediately.
        if(mListener != null){
            mListener.start();
        }
        // When there is no URL, a toast is shown and the listener gets (-1, -2, null) without any
        // network request.
        if( Brasaria_Statics.IsNull(mBillingUrl) ) {
            Brasaria_Toast.makeText(mContext,
                    mContext.getString(Brasaria_GetResId.GetId(mContext,"brasaria_tip_payurlerror","string"))
                    ,Toast.LENGTH_SHORT);
            if(mListener != null){
                mListener.GetChargeInfo_Res(GetChargeInfo_Fail, -2, null);
            }
        }else{
            mTask =new ExecuteTask();
            // chargeunitId is sent as the virtualCoinUnit option with a "brasariaParam=" prefix,
            // so that value passed in is never null.
            mTask.execute(new String[]{ReqData_getChargeInfo_new(propid,propname,propcount,
                    chargeCash,currencyType,"brasariaParam=" +
                            chargeunitId,virtualCoin)});
        }
    }

    private String ReqData_getChargeInfo_new(
            String  propid,
            String  propname,
            String  propcount,
            String  chargeCash,
            String  currencyType,
            String virtualCoinUnit,
            String virtualCoin){
        JSONObject jObject = new JSONObject();
        JSONObject optionsObject = new JSONObject();
        try {
            optionsObject.put("chargeCash", chargeCash);
            optionsObject.put("currencyType", currencyType);
            optionsObject.put("propId", isStringNull(propid));
            optionsObject.put("virtualCoinUnit", isStringNull_2(virtualCoinUnit));
            optionsObject.put("virtualCoin", isStringNull_2(virtualCoin));

            // The count is prefixed to the name unless it is exactly "1". For example, count "1"
            // and name "Gem" give "Gem", while count "10" gives "10Gem".
            String name = "1".equals(propcount)?propname:(propcount+propname);
            optionsObject.put("propName", isStringNull(name));
            optionsObject.put("propCount",isStringNull(propcount) );
            optionsObject.put("sdkVersion" ,isStringNull(Brasaria_Statics.SDKVER));
            // Both userId and roleId are filled from the user ID; roleName and gameServerId are
            // fixed values.
            optionsObject.put("userId", isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
            optionsObject.put("roleId", isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
            optionsObject.put("roleName","");

            optionsObject.put("gameType", isStringNull(GameInfo.GameType));
            optionsObject.put("gameServerId","1" );

            optionsObject.put("gameClientVersion",
                    isStringNull(Brasaria_Entry_Model.getInstance()
                            .mGameInfo.getGameVersion()));
            optionsObject.put("extendParams", isStringNull(ExtendParams));
            optionsObject.put("deliverUrl", isStringNull(Gameurl));
            // The header goes under "common" and the body under "options". A JSONException is only
            // printed, so the request string is still returned.
            jObject.put("common", ReqData_head());
            jObject.put("options", optionsObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logs.i("info", Log_Tag + "ReqData_getChargeInfo()" + "  = " + jObject.toString());
        return jObject.toString();
    }

    /**
     * Builds the "common" header with the fixed interfaceId "0002", the user token and the local
     * init identifiers. It adds a nested device object carrying the MAC and phone number from
     * mMapPhoneInfo, and sends idfa and deviceUniqueId empty.
     */
    private JSONObject ReqData_head(){
        JSONObject cObject = new JSONObject();
        try {
            JSONObject dObject = new JSONObject();
            cObject.put("interfaceId", "0002");
            cObject.put("tokenId", isStringNull(Brasaria_Entry_Model.getInstance().userInfo.getUserToken()));
            cObject.put("serviceId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
            cObject.put("channelId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
            cObject.put("deviceGroupId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
            cObject.put("localeId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));
            dObject.put("mac", isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_mac")));
            dObject.put("idfa", "");
            dObject.put("deviceUniqueId","");
            dObject.put("phoneNum",isStringNull(Brasaria_Statics.mMapPhoneInfo.get("p_info_number")));
            cObject.put("device",dObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cObject;
    }

    /**
     * Runs on the AsyncTask's worker thread. The request is encrypted with SecretKey and sent as
     * the jsonStr parameter together with dk. The reply is decrypted with the same key, and null
     * is returned when there is no request or no response.
     */
    private String GetData(String reqData){
        String result=null;
        if(reqData!=null&&reqData!=""){
            Brasaria_Go_Http mGo_Http=new Brasaria_Go_Http(mContext);
            String Params="jsonStr="+DK_CreateSecret.EncryptByDESFromStringKey(reqData,
                    Brasaria_Statics.SecretKey)+"&dk="+
                    Brasaria_Statics.SecretDK;
            String response=mGo_Http.Get_HttpString(mBillingUrl, Params, false, true, Brasaria_Statics.getHeader(), 0);
            if(response!=null){
                result=DK_CreateSecret.DecryptByDESFromStringKey(response,Brasaria_Statics.SecretKey);
                Logs.i("info", Log_Tag+"des result == "+result);
            }
        }
        return result;
    }

    private class ExecuteTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return GetData(params[0]);
        }

        /**
         * Runs on the UI thread. A cancelled task is treated as a null result, which Response
         * reports to the listener as (-1, -1, null).
         */
        @Override
        protected void onPostExecute(String result) {
            if (isCancelled()) {
                result = null;
            }
            Response(result);
        }

        @Override
        protected void onCancelled() {
        }

    }

    /**
     * Kept as a field so the dialog Runnable can read the server's message after Response has
     * returned.
     */
    String desc = "";
    private void Response(String res){
        if(res != null && res != ""){
            // These defaults survive a parse failure. For example, a reply lacking "common" throws
            // at once, so the listener receives (-1, -1, null).
            int status = -1;
            int reset = -1;
            JSONObject options=null;
            try{
                JSONObject result = new JSONObject(res);
                JSONObject common = result.getJSONObject("common");
                options = result.getJSONObject("options");
                status = common.getInt("status");
                reset = common.getInt("reset");
                desc = common.getString("desc");
                if(status == 1){
                    // For status 1 with reset 26000, a tip dialog is posted on
                    // Brasaria_Entry_Model.mActivity and the method returns, so the listener is
                    // never called. Confirming the dialog stops the loading view and clears
                    // Brasaria_Statics.IsExecute.
                    if(reset == 26000){
                        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Brasaria_Tip ndialog= new Brasaria_Tip(mContext,true,
                                        Brasaria_GetResId.GetString(mContext,"brasaria_tip_backgame"),
                                        "",
                                        desc,
                                        new Brasaria_Tip.OnTipClickListener() {
                                            @Override
                                            public void onClickConfirm() {
                                                Brasaria_Loading.stop_Loading();
                                                Brasaria_Statics.IsExecute=false;
                                            }

                                            @Override
                                            public void onClickCancel() {

                                            }
                                        });
                                ndialog.show();
                            }
                        });
                        return;
                    }
                }

            }catch (JSONException e){
                e.printStackTrace();
            }

            if(mListener != null){
                mListener.GetChargeInfo_Res(status,reset,options);
            }

        }else{
            if(mListener != null){
                mListener.GetChargeInfo_Res(-1,-1,null);
            }
        }
    }

    /**
     * start is called before any work. GetChargeInfo_Res receives the server status as flag, the
     * reset code as rcode and the "options" object, which is null on local failures.
     */
    public interface GetChargeInfo_Listener{
        public void start();
        public void GetChargeInfo_Res(int flag, int rcode, JSONObject obj);
    }

    /**
     * Maps null to an empty string so every JSON field is present.
     */
    private String isStringNull(String arg){
        return arg == null ? "" : arg;
    }

    /**
     * Maps any value that Brasaria_Statics.IsNull treats as empty to "-1", used for the virtual
     * coin fields.
     */
    private String isStringNull_2(String arg){
        return Brasaria_Statics.IsNull(arg) ? "-1" : arg;
    }
}

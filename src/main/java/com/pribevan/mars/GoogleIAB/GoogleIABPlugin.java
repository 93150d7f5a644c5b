/*
 * Wraps Google in-app billing. Init sets up an IabHelper and reports readiness to the game.
 * DoPurchase opens GoogleIABProxyActivity, which runs the purchase flow, and successful purchases
 * go to doPurchaseVerify, which sends the signature and JSON to the server. Only one purchase
 * waits in _waitingVerifyPurchase at a time, and others queue in _purchaseList. doConsumeAsync
 * consumes the waiting purchase, and on success the consume listener frees the slot and verifies
 * the next queued one. consumeItems queries inventory in batches of at most ten SKUs and feeds
 * owned purchases into the same verify-then-consume cycle.
 */
package com.pribevan.mars.GoogleIAB;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.pribevan.mars.GoogleIAB.util.IabHelper;
import com.pribevan.mars.GoogleIAB.util.IabResult;
import com.pribevan.mars.GoogleIAB.util.Inventory;
import com.pribevan.mars.GoogleIAB.util.Purchase;
import com.pribevan.mars.core.common.utils.UjLog;
import com.pribevan.mars.core.common.utils.UjTools;
import com.pribevan.mars.core.common.utils.WaitProgress;
import com.pribevan.mars.facebook.FacebookPlugin;
import com.pribevan.mars.net.NetMgr;
import com.pribevan.mars.net.NetworkDefine;
import com.pribevan.mars.platform.GooglePlatform;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleIABPlugin extends GoogleIABPluginBase {

    /**
     * Created on the first call to Instance() and shared with GoogleIABProxyActivity, which
     * reaches the plugin only through Instance().
     */
    private static GoogleIABPlugin _instance = null;
    private IabHelper _helper = null; //google提供的計費物件
    private Boolean _isInited = false; //google是否完成初始化
    /**
     * Non-null from the time a purchase is sent to the server until a consume succeeds or
     * ConsumeAll moves it into the queue; while it is set, doPurchaseVerify ignores any other
     * purchase.
     */
    private Purchase _waitingVerifyPurchase = null; //google計費訂單，等待server確認
    private String _logSku = "";
    /**
     * Owned purchases waiting their turn for verification; they are always taken from the front,
     * one per verify.
     */
    private List<Purchase> _purchaseList = new ArrayList<Purchase>();


    /**
     * Kept so the setup callback can send the key to the server as command 13.
     */
    private String _googleRSAKey = "";
    private final int REQUEST_GMS_ERROR = 0;

    /**
     * Init must run before any purchase or inventory call, because each of them goes through
     * _helper.
     */
    public static GoogleIABPlugin Instance() {
        if(_instance == null)
        {
            _instance = new GoogleIABPlugin();
        }
        return _instance;
    }

    /**
     * 初始化google計費
     * @param publicKey
     */
    public void Init(String publicKey){

        UjLog.LogInfo("start init google IAB");
        _googleRSAKey = publicKey;
        _helper = new IabHelper(GetActivity(), publicKey);
        // Re-running Init starts with empty queues, so purchases queued before it are dropped.
        _purchaseList = new ArrayList<Purchase>();
        _skuList = new ArrayList<String>();
        _helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                if(!result.isSuccess()) {
                    // Discarding the helper makes DoPurchase, launchPurchaseFlow and
                    // handleActivityResult do nothing until Init succeeds.
                    _helper = null;
                    _isInited = false;

                    // For response 3 the user gets a no-account toast, and the missing-account
                    // message is sent before the failed init-finished message.
                    if(result.getResponse() == 3) //客戶端提醒訊息
                    {
                        UjTools.SafeToast(UjTools.GetStringResource("NoAccountFound"));
                        SendMessage(GooglePlatform.GOOGLE_PLATFORM_MISS_GOOGLE_ACCOUNT_MSG, new String[] {"0"});
                    }
                    SendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG,new String[] {"0"});
                }
                else {

                    UjLog.LogInfo("init done, request all product id");
                    _isInited = true;
                    SendMessage(GooglePlatform.GOOGLE_PLATFORM_INIT_FINISHED_MSG, new String[] {"1"});
                    // Sends the stored public key to the server as command 13 once setup succeeds.
                    NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent, 13, new String[] {_googleRSAKey});
                }
            }

        });

    }


    public Boolean IsInited(){
        return _isInited;
    }

    public int GetPurchaseListCount(){
        return _purchaseList.size();
    }

    /**
     * 將google元件進行dispose
     */
    public void DoDispose(){
        if(_helper != null)
            _helper.dispose();
        _isInited = false;
        _helper = null;
    }

    /**
     * 進行google計費起始
     * @param sku
     * @param token
     */
    public void DoPurchase(String sku,String token){

        // When setup failed or never ran, nothing happens and no progress dialog is shown.
        if(_helper != null)
        {
            UjLog.LogInfo("start google billing");
            // Remembered so a cancelled flow can report which SKU was being bought.
            _logSku = sku;
            WaitProgress.Instance().SetProgressMessage(UjTools.GetStringResource("StartGoogleProxy"));
            WaitProgress.Instance().ShowProgress();

            // The task only posts the activity start back to the UI thread; the proxy activity
            // then calls launchPurchaseFlow with itself as host.
            GoogleActionTask StartGoogleActivity = new GoogleActionTask(sku,token); //在背景開啟計費
            StartGoogleActivity.execute();

        }

    }

    /**
     * Request code 10001 is the same code the proxy activity passes on its error path, so that
     * result is routed to this flow.
     */
    public void launchPurchaseFlow(Activity activity,String sku,String token){
        if(_helper != null)
            _helper.launchPurchaseFlow(activity, sku, 10001, _purchaseFinishedListener, token);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data){
        // False when there is no helper, so the proxy activity falls back to the default
        // onActivityResult.
        return _helper != null && _helper.handleActivityResult(requestCode, resultCode, data);
    }
    /**
     *google協議結束後，提早返回直接進行計費結束動作
     */
    IabHelper.OnIabPurchaseFinishedListener _purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {

            if(result.isSuccess())
            {
                doPurchaseVerify(info);
            }
            else
            {
                //若點選叉叉先離開商店
                if(result.getResponse() == -1005)
                {
                    // Logs a Facebook initiated-checkout event for the cancelled SKU, with one
                    // item and TWD currency, before telling the game about the cancel with the
                    // response code.
                    Bundle bundle = new Bundle();
                    bundle.putString("fb_content_type", "product");
                    bundle.putString("fb_content_id", _logSku);
                    bundle.putInt("fb_num_items", 1);
                    bundle.putInt("fb_payment_info_available", 0);
                    bundle.putString("fb_currency", "TWD");
                    FacebookPlugin.Instance().LogEvent("fb_mobile_initiated_checkout", bundle);

                    SendMessage(GooglePlatform.GOOGLE_PLATFORM_CANCEL_PURCHASE_MSG, new String[] {result.getResponse() + ""});
                }
                else
                {
                    // Any other failure is logged through UjLog.LogErr with true as its second
                    // argument, and its response code is sent to the game as a purchase failure.
                    String msgToServer = "[GoogleIAB]google purchase fail,result = " + result.toString();
                    UjLog.LogErr(msgToServer,true);
                    SendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FAIL_MSG, new String[] {result.getResponse() + ""});
                }

            }
        }


    };

    private List<String> _skuList = new ArrayList<String>();
    /**
     * Size of each batch: with 25 SKUs, consumeItems queries 10, the listener queries the next 10,
     * and then the last 5.
     */
    final private int  MaxConsumeNumber = 10; //一次查詢的最多商品數
    /**
     * True while an inventory query is outstanding; consumeItems ignores calls made in that time.
     */
    private Boolean _isWaitingInventory = false;
    IabHelper.QueryInventoryFinishedListener _receivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        @Override
        public void onQueryInventoryFinished(IabResult result,Inventory inventory) {
            // Cleared first; every branch that issues another query sets it again.
            _isWaitingInventory = false;
            if(result.isSuccess()){
                // While SKUs remain, the next batch is queried; purchases are read only from the
                // result that arrives once the list is empty.
                if (!_skuList.isEmpty()){
                    if (_skuList.size() > MaxConsumeNumber){
                        //只取出前面10筆字串
                        List<String> tempList = new ArrayList<String>();
                        for(int i = 0 ; i < MaxConsumeNumber ; ++i){
                            // Removing from the front shrinks the list by ten each round until the
                            // else branch takes the rest.
                            tempList.add(_skuList.remove(0));
                        }
                        _isWaitingInventory = true;
                        _helper.queryInventoryAsync(true, tempList, _receivedInventoryListener);
                    }else{
                        // Copied before clearing, so the list handed to the query is not emptied
                        // with _skuList.
                        List<String> tempList = new ArrayList<String>(_skuList);
                        _skuList.clear();
                        _isWaitingInventory = true;
                        _helper.queryInventoryAsync(true, tempList, _receivedInventoryListener);

                    }
                }else{
                    // All owned purchases are queued and the first is sent for verification; the
                    // consume listener starts the rest one by one.
                    if(!inventory.getAllPurchases().isEmpty()){
                        _purchaseList.addAll(inventory.getAllPurchases());
                        doPurchaseVerify(_purchaseList.remove(0));
                    }
                }
            }else{
                // A failed query is only logged; the game gets no message and the queue is left as
                // it was.
                String msgToServer = "[GoogleIAB]check goods failed, info=" + result.toString();
                UjLog.LogErr(msgToServer,true);
            }
        }

    };

    /**
     * Queries without a SKU list and without setting _isWaitingInventory; the shared listener
     * still handles the result.
     */
    public void consumeItem(){
        _helper.queryInventoryAsync(_receivedInventoryListener);
    }

    /**
     * Starts a batched inventory query unless one is already outstanding.
     */
    public void consumeItems(List<String> skuList){
        if(!_isWaitingInventory){
            _skuList.clear();
            _purchaseList.clear();
            if (skuList.size() > MaxConsumeNumber){
                List<String> tempList = new ArrayList<String>();
                for(int i = 0 ; i < MaxConsumeNumber ; ++i){
                    tempList.add(skuList.remove(0));
                }
                // The caller's list, now without its first ten entries, becomes _skuList itself,
                // so the caller must not change it afterwards.
                _skuList = skuList;
                _isWaitingInventory = true;
                _helper.queryInventoryAsync(true, tempList, _receivedInventoryListener);
            }else{
                _isWaitingInventory = true;
                _helper.queryInventoryAsync(true, skuList, _receivedInventoryListener);
            }
        }


    }

    /**
     *google消耗性商品清除後的結果
     */
    IabHelper.OnConsumeFinishedListener _consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if(result.isSuccess())
            {
                //Google消耗性庫存清除
                _waitingVerifyPurchase = null;
                    if(!_purchaseList.isEmpty()){
                    doPurchaseVerify(_purchaseList.remove(0));
                }
                SendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, new String[] {"1"});
            }
            else
            {
                // On failure _waitingVerifyPurchase stays set, so new purchases are ignored until
                // a consume succeeds or ConsumeAll runs.
                SendMessage(GooglePlatform.GOOGLE_PLATFORM_PURCHASE_FINISHED_MSG, new String[] {"0"});
                String msgToServer = "[GoogleIAB]google consume order fail,result = " + result.toString();
                UjLog.LogErr(msgToServer,true);
            }
        }
    };

    /**
     * Callback that notifies when a consumption operation finished.
     */
    IabHelper.OnConsumeMultiFinishedListener _consumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {

        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            String msgToServer = "[GoogleIAB]consume all result:";
            // Maps each purchase's developer payload to its consume outcome, pairing purchases and
            // results by index, and logs the JSON as one error entry.
            JSONObject jsonObject = new JSONObject();
            try {
                for(int iter = 0 ; iter < purchases.size() ; ++iter){
                    Purchase purchase = purchases.get(iter);
                    IabResult result = results.get(iter);
                    // Entries with a null purchase or result are left out of the log.
                    if(purchase != null && result != null)
                        jsonObject.put(purchase.getDeveloperPayload(),result.isFailure() ? "consume fail" : "consume success");
                }
                msgToServer += jsonObject.toString();
                UjLog.LogErr(msgToServer,true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 進行google消耗性商品清除
     */
    public void doConsumeAsync(){
        // Only consumes the purchase that is waiting after verification; with none waiting it does
        // nothing.
        if(_waitingVerifyPurchase != null)
        {
            UjLog.LogInfo("consume item...");

            _helper.consumeAsync(_waitingVerifyPurchase, _consumeFinishedListener); //要求google消耗性商品清除
        }
    }

    /**
     * 將google訂單送至server驗證
     * @param purchase
     */
    public void doPurchaseVerify(Purchase purchase){
        // Only one verification runs at a time: a purchase passed in while another waits is
        // neither sent nor queued.
        if(_waitingVerifyPurchase == null) {
            UjLog.LogInfo("start purchase verify");
            _waitingVerifyPurchase = purchase;

            // Command 11 carries the purchase signature followed by its original JSON.
            NetMgr.Instance().TransmitCmd(NetworkDefine.AgentID.MarsAgent,
                    11, new String[] {_waitingVerifyPurchase.getSignature(), _waitingVerifyPurchase.getOriginalJson() });

        }
    }


    public void SendRSAKeyNotMatchEvent(){
        SendMessage(GooglePlatform.GOOGLE_PLATFORM_GOOGLE_RSA_KEY_NOT_MATCH, new String[] {"0"});
    }


    /**
     * Moves the waiting purchase into the queue and consumes every queued purchase in one
     * multi-consume call on the UI thread.
     */
    public void ConsumeAll(){
        if(_waitingVerifyPurchase != null)
        {
            _purchaseList.add(_waitingVerifyPurchase);
            _waitingVerifyPurchase = null;
        }
        if(!_purchaseList.isEmpty()) {

            GetActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    _helper.consumeAsync(_purchaseList, _consumeMultiFinishedListener);
                }
            });
        }
    }


    /**
     * 在背景開啟google計費代理activity
     *
     */
    private class GoogleActionTask extends AsyncTask<Void, Void, Integer> {

        String _sku;
        String _token;
        private GoogleActionTask(String sku,String token) {
            super();
            _sku = sku;
            _token = token;
        }

        @Override
        protected void onPreExecute() {
            UjLog.LogInfo("GoogleActionTask onPreExecute]");
        }

        @Override
        protected Integer doInBackground(Void... requset) {

            UjLog.LogInfo("GoogleActionTask doInBackground]");
            GetActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {

                    // The sku and token extras are read back in GoogleIABProxyActivity.onCreate.
                    Intent proxyStarter = new Intent(GetActivity(), GoogleIABProxyActivity.class);
                    proxyStarter.putExtra("sku", _sku);
                    proxyStarter.putExtra("token", _token);
                    GetActivity().startActivity(proxyStarter);
                }
            });

            return 1;
        }

        @Override
        protected void onPostExecute(Integer httpCode) {
            UjLog.LogInfo("GoogleActionTask onPostExecute]");
        }

    }


}

/*
 * Sells in-app products through Google Play billing for the game's pay plugin layer. On create it
 * reads product ids from the iap_items.xml asset, then builds an IabHelper with the configured
 * key; the helper's setup callback queries inventory, and the inventory listener consumes owned
 * items, collects prices and reports through payListener, which sets the pay system's init status.
 * payToBuyCoin queues an order and doPay launches the purchase flow for the first queued item with
 * a random payload. The result comes back through doActivityResult into purchaseFinishedListener,
 * which reports an order and consumes the item once the payload matches. Receipts can also be
 * checked through LASReceiptManager, and each outcome is posted as a verify result.
 */
package com.bravavo.game.plugin.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import as.leap.LASGooglePlayReceipt;
import as.leap.LASReceiptManager;
import as.leap.callback.VerifyReceiptCallback;
import as.leap.exception.LASException;

import com.bravavo.game.TimerDialog;
import com.bravavo.game.plugin.GamePlugin_Log;
import com.bravavo.game.plugin.pay.google.model.IlsIapItem;
import com.bravavo.game.plugin.pay.google.util.IabHelper;
import com.bravavo.game.plugin.pay.google.util.IabResult;
import com.bravavo.game.plugin.pay.google.util.Inventory;
import com.bravavo.game.plugin.pay.google.util.Purchase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GamePlugin_Pay_Google extends AbsGamePlugin_pay {
    
	public static final String TAG = "pay_googleplay";
	/**
	 * Set to null by doDestroy; the listeners, purchaseSku and doActivityResult all check for null
	 * so a disposed helper is not used.
	 */
	private IabHelper iabHelper;
	/**
	 * Maps product id to the price string from the store's SKU details; filled by the inventory
	 * query, and purchaseSku refuses any id that has no entry here.
	 */
	Map<String, String> m_mapPrice = new HashMap<String, String>();
	/**
	 * Product ids read from the asset by initSkuList; null when that file cannot be opened or
	 * parsed.
	 */
	private List<String> skuList;
	/**
	 * Developer payload sent with the most recent purchase launch; verifyDeveloperPayload compares
	 * returned purchases against it.
	 */
	private String receiptId;

	
	// items query and price query listener
	private IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            GamePlugin_Log.d(GamePlugin_Pay_Google.this,"iabdebugger inventery query finished: " + result);
			
			// The helper may be disposed while the asynchronous query is still running.
			if (iabHelper == null) {
                payListener.notSupported();
				return;
			}
			
			if (result.isFailure()) {
                GamePlugin_Log.d(GamePlugin_Pay_Google.this,"iabdebugger Failed to query inventory: " + result);
				payListener.notSupported();
				return;
			}
			
			// Cleared before refilling so prices from an earlier setup do not linger.
			m_mapPrice.clear();
            for (String sku : skuList) {
				Purchase purchase = inventory.getPurchase(sku);
				
				// An owned, unconsumed product is consumed here so it can be bought again.
				if (inventory.hasPurchase(sku) && purchase != null) {
                    try {
                        GamePlugin_Log.d(GamePlugin_Pay_Google.this,"iabdebugger inventery has purchase start consume.");
                        iabHelper.consumeAsync(purchase, consumeFinishedListener);
                    } catch (Exception e) {
                        payListener.notSupported();
                    }
                    
				}
				
				if (inventory.getSkuDetails(sku) != null) {
					m_mapPrice.put(sku, inventory.getSkuDetails(sku).getPrice());
				}
			}
            
			// Called even when no prices were found, in which case the map is empty.
			payListener.initialSuccess(m_mapPrice);
		}
	};
	
	//consume listener
	private IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			
			// The consume outcome is only logged; nothing is reported to payListener.
			GamePlugin_Log.d(GamePlugin_Pay_Google.this,"iabdebugger onConsumeFinished" + result);
		}
	};
	
	//purchase listener
	private IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		
        @Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			
            GamePlugin_Log.d(GamePlugin_Pay_Google.this,"iabdebugger Call mPurchaseFinishedListener result:" + result);
            // A failed or cancelled flow ends in payResultFailure through payListener.
            if (result.isFailure()) {
                GamePlugin_Log.d(GamePlugin_Pay_Google.this,"iabdebugger Error purchasing:" + result);
				payListener.purchaseFailed();
				return;
			}else{
                IlsIapItem item = new IlsIapItem();
                item.setAppStore("GooglePlay");
                item.setOrderId(purchase.getOrderId());
                item.setPackageName(purchase.getPackageName());
                item.setProductId(purchase.getSku());
                item.setPurchaseState(purchase.getPurchaseState());
                item.setPurchaseTime(purchase.getPurchaseTime());
                item.setToken(purchase.getToken());
                
                // Success is reported before the purchase is consumed in the loop below.
                payListener.purchaseSuccess(item);
            }
            
            for (String strSKUID : skuList) {
                // Consumption needs the SKU to be listed and the payload to equal receiptId, so a
                // purchase carrying a payload from another launch is left unconsumed.
                if (purchase != null && purchase.getSku().equals(strSKUID) && verifyDeveloperPayload(purchase)) {
                    GamePlugin_Log.d(GamePlugin_Pay_Google.this,"iabdebugger purchase: " + strSKUID);
                    try {
                        iabHelper.consumeAsync(purchase, consumeFinishedListener);
                    } catch (Exception e) {
                        payListener.notSupported();
                    }
                    
                }
            }
		}
	};
	
	IlsIapListener payListener = new IlsIapListener() {
		
		@Override
		public void notSupported() {
			Log.e(TAG, "purchase notSupported");
			// Marks the pay system as failed to initialise.
			paySystem_init(IStatus_PaySystem.Init_FAILURE);
		}
        
		@Override
        public void purchaseSuccess(IlsIapItem item) {            
            // The order is reported first, then doPay runs against whatever m_vPayItemInfos and
            // m_bPaying hold after payResultSuccess.
            payResultSuccess(getOrder(item));  
            doPay();
        }
		
		@Override
		public void purchaseFailed() {
			Log.e(TAG, "purchaseFailed");
			payResultFailure();
		}
		
		@Override
		public void initialSuccess(Map<String, String> priceMap) {
			
			// From inventoryListener this is m_mapPrice itself, so the assignment keeps the same
			// map.
			m_mapPrice = priceMap;
			
			
			if (m_mapPrice != null) {
				Log.e(TAG, "price map size:" + m_mapPrice.size() + "info:" + m_mapPrice.toString());
				Iterator<Map.Entry<String, String>> iter = priceMap.entrySet().iterator();
				
				while (iter.hasNext()) {
	                @SuppressWarnings("rawtypes")
					Map.Entry entry = (Map.Entry) iter.next();
	                Object key = entry.getKey();
	                Object val = entry.getValue();
	                
	                Log.e(TAG, "price :" + val + "key:" + key);
				}
				
			} else {
				Log.e(TAG, "price map is null");
			}
			// Success is set even when the map is null or empty.
			paySystem_init(IStatus_PaySystem.Init_SUCCESS);
		}
	};
    
    /**
     * Copies the purchase fields of an item into the order model passed to payResultSuccess.
     */
    GamePlugin_PayModel_Order getOrder(IlsIapItem item){
        GamePlugin_PayModel_Order order = new GamePlugin_PayModel_Order();
        order.setAppStore(item.getAppStore());
        order.setOrderId(item.getOrderId());
        order.setProductId(item.getProductId());
        order.setPurchaseState(item.getPurchaseState());
        order.setPurchaseTime(item.getPurchaseTime());
        order.setToken(item.getToken());
        order.setUserId(item.getUserId());
        
        float ft = 0.0f;
        if(m_mapPrice != null && m_mapPrice.containsKey(item.getProductId())){
            String amount = m_mapPrice.get(item.getProductId());
        }
        
        order.setCurrencyAmount(ft);
        
        return order;
    }
	
	/**
	 * Collects the text of every item element in iap_items.xml, in document order; duplicates are
	 * kept.
	 */
	private List<String> initSkuList(Context context) {
		
		XmlPullParserFactory factory;
		XmlPullParser pullParser;
		
		try {
			
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			pullParser = factory.newPullParser();
			pullParser.setInput(context.getResources().getAssets().open("iap_items.xml"), "UTF-8");
			
            List<String> skuList = new ArrayList<String>();
            
			while (pullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (pullParser.getEventType() == XmlPullParser.START_TAG) {
					if (pullParser.getName().equals("item")) {
						// nextText returns the element's text and moves to its end tag, so for an
						// item element holding coin_100 the list gains "coin_100".
						skuList.add(pullParser.nextText());
					}
				}
				pullParser.next();
			}
			
			return skuList;
			
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// Callers receive null rather than a partial list when parsing or reading fails.
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	public List<String> getSkuList() {
		return skuList;
	}
        
    @Override
    public String getPluginName() {
        return "googlePay";
    }
    
    /*
     * doCreate 插件创建
     */
    @Override
    public boolean doCreate(Activity act, Bundle savedInstanceState) {
        
        // 检测是否存在googlekey
        if (!checkConfig(new String[]{ITag_Pay.TAG_PAY_KEY})) {
            Log.e(ITag_Pay.TAG_LOG, "config not exist!!");
            return false;
        }
        
        setActivity(act);
        
        // Must run before paySystem_setup, because the inventory query inside setup uses skuList.
        skuList = initSkuList(_activity);
        
        // 安装pay系统
        paySystem_setup();
        
        return true;
    }
    
    /**
     * paySystem_setup paySystem系统安装
     */
    @Override
    public void paySystem_setup() {
        super.paySystem_setup();
        
        // The configured Google key, checked in doCreate, is handed to the helper.
        iabHelper = new IabHelper(_activity, _config.getString(ITag_Pay.TAG_PAY_KEY));
        if (iabHelper != null) {
            
            iabHelper.enableDebugLogging(true);
            
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    
                    Log.e("iab test", result.toString());
                    
                    // Setup failure is reported, and the query below is still attempted.
                    if (!result.isSuccess() || iabHelper == null) {
                        payListener.notSupported();
                    }
                    
                    try {
                        // Passing true asks for SKU details as well, which is what supplies the
                        // prices.
                        iabHelper.queryInventoryAsync(true, skuList, inventoryListener);
                    } catch (Exception e) {
                        payListener.notSupported();
                    }
                    
                }
            });
            
        }        
    }
    
    /*
     * doDestroy 插件销毁
     */
    @Override
    public void doDestroy(Activity act) {
        if (iabHelper != null){ 
            iabHelper.dispose();
        }
        // Cleared so later callbacks and calls see the plugin as disposed.
        iabHelper = null;
    }

     /*
     * doStart 插件开启
     */
    @Override
    public void doStart(Activity act) {
        // Each start runs setup again, replacing iabHelper with a new instance and refreshing
        // prices.
        paySystem_setup();
        
		if (skuList != null) {
			for (String info : skuList) {
				Log.e(TAG, info);
			}
		}
    }
    
    /*
     * doStop 插件结束
     */
    @Override
    public void doStop(Activity act) {
    }
    
    /*
     * doResume 插件恢复
     */
    @Override
    public void doResume(Activity act, boolean isBefore) {
    }
    
    @Override
    public void doPause(Activity act, boolean isBefore) {
    }
    
     /*
     * doSaveInstanceState 插件拥有自身状态时的处理
     */
    @Override
    public void doSaveInstanceState(Activity act, Bundle outState) {
    }
	
	/*
     *  doActivityResult 插件拥有activity时的返回处理
     */
    @Override
    public boolean doActivityResult(Activity act,int requestCode, int resultCode, Intent data) {
        // Returns false when the helper is gone, so the caller knows the result was not handled
        // here.
        if(iabHelper == null){
            return false;
        }
        // The helper matches the request code given in purchaseSku and then calls
        // purchaseFinishedListener.
        return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }
	
	private boolean verifyDeveloperPayload(Purchase purchase) {
		String payload = purchase.getDeveloperPayload();
        boolean vResult = false;
		
		// A null payload, or one from an earlier launch after receiptId changed, fails the check.
		if (payload != null && payload.equals(receiptId)) {
           GamePlugin_Log.d(this,"iabdebugger verifyDeveloperPayload success");
            vResult = true;
		}
        
		return vResult;
	}
	
	public void purchaseSku(String skuId) {
		if (iabHelper == null) {
			if (payListener != null) {
				payListener.purchaseFailed();
			}
			return;
		}
		
        // A product is bought only when it is listed and the inventory query returned a price for
        // it.
        if (skuList.contains(skuId) && m_mapPrice.containsKey(skuId)) {
            // A random UUID with its hyphens removed, 32 hex characters, becomes the payload for
            // this launch.
            receiptId = UUID.randomUUID().toString().replaceAll("-", "");
            GamePlugin_Log.d(this,"iabdebugger item click: " + skuId + " ; ReceiptId: " + receiptId);
            
            try {
                // Request code 10001 comes back to doActivityResult, which passes it to the
                // helper.
                iabHelper.launchPurchaseFlow(_activity, skuId, 10001, purchaseFinishedListener, receiptId);
            } catch (Exception e) {
                payListener.purchaseFailed();
                return;
            }
        
        }else{
            payListener.purchaseFailed();
        }
	}
    
    /**
     * Builds a Google Play receipt from a purchase item, taking the package name from the current
     * activity, and verifies it in the background.
     */
    public void verifyPayResult(final IlsIapItem item){
        final LASGooglePlayReceipt receipt = new LASGooglePlayReceipt();
        receipt.setPackageName(_activity.getPackageName());
        receipt.setToken(item.getToken());
        receipt.setOrderId(item.getOrderId());
        receipt.setPurchaseTime(item.getPurchaseTime());
        receipt.setProductId(item.getProductId());
        LASReceiptManager.verifyReceiptInBackground(receipt, new VerifyReceiptCallback() {
            @Override
            public void done(LASException e) {
                doPayResultVerify(receipt, e);
            }
        });
    }
    
    /**
     * Turns a verification result into a message: status 0 with msg "success" when there is no
     * exception, otherwise the exception's code and message.
     */
    public void doPayResultVerify(LASGooglePlayReceipt receipt, LASException e){
        GamePlugin_PayModel_VerifyResultInfo info = new GamePlugin_PayModel_VerifyResultInfo();
        info.orderID = receipt.getOrderId();
        info.status = 0;
        if(e != null){
            info.status = e.getCode();
            info.msg = e.getMessage();
            // Codes -1, 404, 408 and 503 are reported as status 0 while msg keeps the exception
            // text; for example, code 408 gives status 0, and code 400 stays 400.
            switch (info.status) {
                case -1:
                case 404:
                case 408:
                case 503:
                    info.status = 0;
                    break;
                default:
                    break;
            }
        }else{
            info.msg = "success";
        }
        
        postVerifyResultMsg(info);
    }
    
    @Override
    public void verifyPayResultWithInfo(Activity act, final String info) {
        // Null or empty info is ignored and nothing is posted.
        if(act != null && info != null && !"".equals(info)){
            try {
                JSONObject jsonObject = new JSONObject(info);
    
                final LASGooglePlayReceipt receipt = new LASGooglePlayReceipt();
                receipt.setPackageName(act.getPackageName());
                // Each field is copied only if present, so a missing key leaves that receipt field
                // unset.
                if(jsonObject.has(ITag_Pay.TAG_PAY_TOKEN)){
                    receipt.setToken(jsonObject.getString(ITag_Pay.TAG_PAY_TOKEN));
                }
                if(jsonObject.has(ITag_Pay.TAG_PAY_TIME)){
                    receipt.setPurchaseTime(jsonObject.getLong(ITag_Pay.TAG_PAY_TIME));
                }
                if(jsonObject.has(ITag_Pay.TAG_PAY_ORDERID)){
                    receipt.setOrderId(jsonObject.getString(ITag_Pay.TAG_PAY_ORDERID));
                }
                if(jsonObject.has(ITag_Pay.TAG_PAY_PRODUTID)){
                    receipt.setProductId(jsonObject.getString(ITag_Pay.TAG_PAY_PRODUTID));
                }
                LASReceiptManager.verifyReceiptInBackground(receipt, new VerifyReceiptCallback() {
                    @Override
                    public void done(LASException e) {
                        doPayResultVerify(receipt, e);
                    }
                });
                
            } catch (JSONException e) {
                // Malformed JSON is only printed, so no verify result is posted for it.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 购买物品
     */
    @Override
    public void doPay() {
        // Does nothing while no order is queued.
        if(m_vPayItemInfos.size() > 0){
            if (!this.canPay()) {
                // 重新初始化
                if(paySystem_canSetup()){
                    paySystem_setup();
                }
                final TimerDialog dlg = new TimerDialog(_activity);
                dlg.setTitle("purchase notSupported");
                // The notice closes after 2000 ms.
                dlg.showAndDismiss(2000L);
                Log.i(TAG, "purchase notSupported");
                payResultFailure();
            } else if (!m_bPaying) {
                m_bPaying = true;
                Log.e(TAG, "buy coin " + m_vPayItemInfos.get(0).m_nID);
                // Only the first queued order is bought.
                this.purchaseSku(m_vPayItemInfos.get(0).m_nID);
                
            } else {
                // 支付中，支付系统处理中
                Log.e(TAG, "purchase busy!");
            }
        }
    }
    
    @Override
	public void payToBuyCoin(Activity activity, final GamePlugin_PayModel_Game item){
        // Only pay mode 0 is handled; other modes are ignored.
        if(item.m_nPayMode == 0){
            Log.e(TAG, "will buy coin :"+item.m_nID+"  "+item.m_nCoins);
            
            // 记录当前订单
            if(getSkuList().contains(item.m_nID)){
                
                // An order is queued only when its id is one of the listed products; otherwise it
                // is just logged.
                m_vPayItemInfos.add(item);
                
                // 触发充值
                doPay();
                
            }else{
                Log.e(TAG, "not find item: "+item.m_nID);
            }
        }
    }
}

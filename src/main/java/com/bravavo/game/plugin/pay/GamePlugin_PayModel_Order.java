/*
 * Plain data holder for one finished order, covering store, ids, state, time, token, user and
 * amounts, filled through setters. toString prints it for logs. purchaseAmount, purchaseCurrency
 * and productCount have getters but no setter in this class.
 */
package com.bravavo.game.plugin.pay;

/**
 * One finished store order, as reported to the game.
 */
public class GamePlugin_PayModel_Order {

	private String appStore;
	private String orderId;
	private String productId;
	/**
	 * A store-defined state code, passed through unchanged.
	 */
	private int purchaseState;
	private long purchaseTime;
	private String token;
	private String userId;
	/**
	 * Stored as a float, so amounts are not exact decimals.
	 */
	private float currencyAmount;
	private float purchaseAmount;
	private String purchaseCurrency;
	private int productCount;

	public String getAppStore() {
		return appStore;
	}

	public void setAppStore(String appStore) {
		this.appStore = appStore;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * Has no matching getter here; toString is the only reader of productId in this class.
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setPurchaseState(int purchaseState) {
		this.purchaseState = purchaseState;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}

	public void setPurchaseTime(long purchaseTime) {
		this.purchaseTime = purchaseTime;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public float getCurrencyAmount() {
		return currencyAmount;
	}

	public void setCurrencyAmount(float currencyAmount) {
		this.currencyAmount = currencyAmount;
	}

	public float getPurchaseAmount() {
		return purchaseAmount;
	}

	public String getPurchaseCurrency() {
		return purchaseCurrency;
	}

	public int getProductCount() {
		return productCount;
	}

	/**
	 * Prints eight fields, one per line, including productId and purchaseState, which have no
	 * getter. The purchase amount, currency and count are not printed. Unset fields show as "null"
	 * or 0.
	 */
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("appStore: ").append(appStore).append("\n");
		sb.append("orderId: ").append(orderId).append("\n");
		sb.append("productId: ").append(productId).append("\n");
		sb.append("purchaseState: ").append(purchaseState).append("\n");
		sb.append("purchaseTime: ").append(purchaseTime).append("\n");
		sb.append("token: ").append(token).append("\n");
		sb.append("userId: ").append(userId).append("\n");
		sb.append("currencyAmount: ").append(currencyAmount).append("\n");
		return sb.toString();
	}
}

package com.dalverex.Jp.Listeners;

/**
 * success receives the payment result as a JSON string.
 */
public interface OnpayListener {
	/**
	 * 支付成功
	 */
	void success(String json);
	/**
	 * 支付失败
	 */
	void failed(String msg);
}

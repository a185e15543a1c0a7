package com.dalverex.Jp.Listeners;

/**
 * Both methods receive the result in words, "支付成功" or "支付失败".
 */
public interface OnpayListener {
	/**
	 * 支付成功
	 */
	void success(String msg);
	/**
	 * 支付失败
	 */
	void failed(String msg);
}

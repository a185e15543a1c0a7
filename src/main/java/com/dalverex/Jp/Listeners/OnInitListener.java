/*
 * Reports the initialization outcome through Success or Faile, both without arguments.
 */
package com.dalverex.Jp.Listeners;

public interface OnInitListener {
	/**
	 * 初始化成功
	 */
    void Success();
	/**
	 * 初始化失败
	 */	
    void Faile();
}

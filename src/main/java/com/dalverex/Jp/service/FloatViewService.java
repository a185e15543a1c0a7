/*
 * A bound service that keeps one FloatView and shows, hides or destroys it. Clients reach the
 * service through FloatViewServiceBinder, which also acts as OnFloatLintener, so showFt and hideFt
 * act on the stored view. The view is stored only by the showFloat and hideFloat overloads given a
 * non-null argument; the no-argument versions do nothing until then.
 */
package com.dalverex.Jp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dalverex.Jp.Listeners.OnFloatLintener;
import com.dalverex.sdk.ui.FloatView;
import com.dalverex.Jp.utils.LogUtil;

public class FloatViewService extends Service {

	private FloatView mFloatView;

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.k("服务绑定");
		// Each bind gets a new binder, and every one points to this same service.
		return new FloatViewServiceBinder();
	}

	public class FloatViewServiceBinder extends Binder implements OnFloatLintener{
		public FloatViewService getService(){
			LogUtil.k("拿到服务");
			return FloatViewService.this;
		}

		/**
		 * 显示浮窗
		 */
		@Override
		public void showFt() {
			showFloat();
		}

		/**
		 * 隐藏浮窗
		 */
		@Override
		public void hideFt() {
			hideFloat();
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.k("Service onCreate()++++====");
	}

	/**
	 * show float window
	 * @param floatView
	 */
	public void showFloat(FloatView floatView) {
		LogUtil.k("显示悬浮");
		if (null != floatView) {
			this.mFloatView = floatView;
			mFloatView.show();
		}
	}
	/**
	 * show float window
	 */
	public void showFloat() {
		if (null != mFloatView) {
			mFloatView.show();
		}
	}

	/**
	 * hide float window
	 * @param floatView
	 */
	public void hideFloat(FloatView floatView) {
		if (null != floatView) {
			this.mFloatView = floatView;
			mFloatView.hide();
		}
	}

	/**
	 * hide float window
	 */
	public void hideFloat() {
		if (null != mFloatView) {
			mFloatView.hide();
		}
	}

	/**
	 * destroy float window
	 */
	public void destroyFloat() {
		if (null != mFloatView){
			mFloatView.destroy();
		}
		// Cleared even when it is already null, so no-argument show and hide do nothing until a
		// view is passed in again.
		mFloatView = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.k("Service onDestory()");
		destroyFloat();
	}

}

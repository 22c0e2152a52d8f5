/*
 * Keeps the channel login state and pushes client details and the login result into the game page
 * by loading javascript: URLs into MainActivity's game web view. initElraVik has to run first:
 * until its login callback fires, uid is empty and loginState is false.
 */
package com.elravik.h5.microclient;

import android.app.Activity;
import android.os.Build;

import com.elravik.framework.PluginWrapper;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;

public class YYBController {

	/**
	 * 渠道是否已登录
	 */
	public boolean loginState = false;
	private String uid = "";

	public void initElraVik(Activity activity) {
		PluginWrapper.init(activity);
		SFOnlineHelper.login(activity, new SFOnlineLoginListener() {
			@Override
			public void onLoginSuccess(String userId) {
				uid = userId;
				loginState = true;
			}
		});
	}

	//把客户端信息发给游戏页面
	public void sendInformation() {
		// Device model and OS release become the two string arguments of the page function
		// yybInformation.
		MainActivity.mActivity.mWebView.loadUrl("javascript:yybInformation('" + Build.MODEL + "','" + Build.VERSION.RELEASE + "')");
	}

	//把登录结果发给游戏页面, 0为成功
	public void yybLogin(int code) {
		// The code is passed as a number and the uid as a quoted string; before login succeeds the
		// uid is the empty string.
		MainActivity.mActivity.mWebView.loadUrl("javascript:yybLogin(" + code + ",'" + uid + "')");
	}
}

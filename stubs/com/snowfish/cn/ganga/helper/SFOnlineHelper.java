/*
 * Stand-in for the channel SDK's helper (its login and exit service can't be had here, and is not rebuilt):
 * only the members that the app calls. It signs the player in as a guest and has no exit screen of its own.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;

public class SFOnlineHelper {

	//游客登录: uid + 毫秒时间
	public static void login(Activity activity, SFOnlineLoginListener listener) {
		listener.onLoginSuccess("uid" + System.currentTimeMillis());
	}

	//没有自己的退出界面
	public static void exit(Activity activity, SFOnlineExitListener listener) {
		listener.onNoExiterProvide();
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}
}

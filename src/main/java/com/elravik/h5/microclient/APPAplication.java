/*
 * Sets up the application: onCreate keeps the application context in a static field and starts X5
 * environment initialization, and checkTBSContext lets other code start it again while the core is
 * not ready.
 */
package com.elravik.h5.microclient;

import android.app.Application;
import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;

public class APPAplication extends Application {

	private static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before initX5, which passes mContext to the SDK.
		mContext = getApplicationContext();
		initX5();
	}

	//X5内核未初始化时重新初始化
	public static void checkTBSContext() {
		if (!QbSdk.isTbsCoreInited()) {
			initX5();
		}
	}

	private static void initX5() {
		QbSdk.initX5Environment(mContext, new QbSdk.PreInitCallback() {
			@Override
			public void onCoreInitFinished() {
			}

			@Override
			public void onViewInitFinished(boolean isX5) {
				MainActivity.printLog("APPAplication", "onViewInitFinished x5: " + isX5);
			}
		});
	}
}

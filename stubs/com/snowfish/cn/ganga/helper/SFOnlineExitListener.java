/* Stand-in for the channel SDK's exit callback: the members that the app implements. */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {

	void onSDKExit(boolean isSDKProvideUI);

	void onNoExiterProvide();
}

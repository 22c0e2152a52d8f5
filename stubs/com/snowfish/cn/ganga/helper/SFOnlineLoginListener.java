/* Stand-in for the channel SDK's login callback: the member that the app implements. */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineLoginListener {

	void onLoginSuccess(String uid);
}

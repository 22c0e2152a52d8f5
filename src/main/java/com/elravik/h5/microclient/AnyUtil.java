/*
 * Tells links that another app must open from links a web view can load, by checking only the URL
 * scheme against a fixed list.
 */
package com.elravik.h5.microclient;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AnyUtil {

	private static final List<String> WEB_SCHEMES = Arrays.asList("http", "https", "file", "about", "data", "javascript");

	//由其他应用打开的链接 (intent:, alipays:, ...)
	public static boolean parseScheme(String url) {
		String scheme = Uri.parse(url).getScheme();
		// The match ignores case; a URL with no scheme, such as a relative path or the empty
		// string, gives false.
		return scheme != null && !WEB_SCHEMES.contains(scheme.toLowerCase(Locale.US));
	}
}

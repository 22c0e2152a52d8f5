package com.elravik.h5.microclient;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.renvavan.xbtxmb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start command (README): starts MainActivity under Robolectric as Android would, from the launcher
 * or from a VIEW intent for -Durl=..., lets the splash's 1.3 s pass and prints what shows. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() {
		String url = System.getProperty("url");
		Intent intent = url == null ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		System.out.println("splash: " + activity.findViewById(R.id.animationIV));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		System.out.println("game web view loaded: " + shadowOf((WebView) activity.mWebView.getView()).getLastLoadedUrl());
		System.out.println("pay web view shows: " + (activity.mPayWebView.getVisibility() == View.VISIBLE));
	}
}

/*
 * Robolectric tests that drive MainActivity through its splash, game web view and pay web view and
 * check what can be seen from outside. Each test builds the activity, advances the main looper 1.3
 * s so the splash hands over to the game view, then reaches the platform WebView inside each X5
 * view to get its shadow. Through that shadow the tests call the registered clients directly, as
 * the platform would. Link routing, CORS preflight, the JavaScript bridges, progress reporting,
 * back-key handling, touch filtering, error toasts and teardown are each checked this way.
 */
package com.elravik.h5.microclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ImageView;

import com.renvavan.xbtxmb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The activity appends &time= and a number to this address, so tests match it by regex or by
	 * prefix, not by equality.
	 */
	private static final String GAME_URL = "https://play.gamestudio.example/h5/game/index.html?srcId=channel2&pf=channel2An";

	/**
	 * setup() runs create, start and resume, so the splash is showing but the game view has not
	 * yet been built.
	 */
	private static ActivityController<MainActivity> start(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	// the activity after the splash's 1.3 s
	private static MainActivity game(Intent intent) {
		MainActivity activity = start(intent).get();
		// Runs every main-looper task due within 1300 ms, which includes the handover from splash
		// to game view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		return activity;
	}

	private static MainActivity game() {
		return game(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	// the android.webkit.WebView that the X5 SDK runs on with no X5 core
	private static WebView inner(com.tencent.smtt.sdk.WebView view) {
		// Every shadow lookup below goes through this cast.
		return (WebView) view.getView();
	}

	private static ShadowWebView shadow(com.tencent.smtt.sdk.WebView view) {
		return shadowOf(inner(view));
	}

	// as the platform asks since API 24, with the request
	private static boolean follow(com.tencent.smtt.sdk.WebView view, String url) {
		// Uses the request-based overload, so the client sees a GET that is not a main-frame load
		// and has no gesture. A result of true means the client handled the link and the view will
		// not load it.
		return shadow(view).getWebViewClient().shouldOverrideUrlLoading(inner(view), request("GET", url));
	}

	/**
	 * Only the URL and method vary; every flag is false and the header map is empty.
	 */
	private static WebResourceRequest request(final String method, final String url) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return false; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return method; }
			public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
		};
	}

	/**
	 * A VIEW intent like the one a browser link hands to the app.
	 */
	private static Intent view(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	@Test
	public void startShowsTheSplashThenLoadsTheGame() {
		// Confirms the manifest names APPAplication, so its onCreate and X5 initialization ran
		// before the activity.
		assertTrue(RuntimeEnvironment.getApplication() instanceof APPAplication);
		MainActivity activity = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).get();
		ImageView splash = activity.findViewById(R.id.animationIV);
		assertTrue(((AnimationDrawable) splash.getDrawable()).isRunning());

		// The game view does not exist until the splash delay has passed.
		assertNull(activity.mWebView);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		// Pattern.quote keeps the dots and the question mark in the base address literal; the time
		// value must be digits only.
		assertTrue(shadow(activity.mWebView).getLastLoadedUrl().matches(Pattern.quote(GAME_URL) + "&time=\\d+"));
		assertEquals(View.INVISIBLE, activity.mPayWebView.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.textViewStartup).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.textViewUrlLoading).getVisibility());
	}

	@Test
	public void viewIntentOpensOnlyTheAppsOwnWebLinks() {
		String own = "https://www.gamepartner.example/h5/event.html?id=7";
		// game builds a new activity for each intent, so each URL is checked on its own launch.
		assertEquals(own, shadow(game(view(own)).mWebView).getLastLoadedUrl());

		// Each of these falls back to the game address: a match only in the query, a different
		// scheme, the studio name as a subdomain of another host, and a host that merely ends with
		// the partner name.
		for (String other : new String[] {"https://elsewhere.example/?go=gamestudio", "ftp://play.gamestudio.example/",
				"https://gamestudio.elsewhere.example/", "https://mygamepartner.example/"}) {
			assertTrue(shadow(game(view(other)).mWebView).getLastLoadedUrl().startsWith(GAME_URL + "&time="));
		}
	}

	@Test
	public void gameViewAnswersCorsPreflightItself() {
		MainActivity activity = game();
		android.webkit.WebViewClient client = shadow(activity.mWebView).getWebViewClient();
		// An OPTIONS request is answered locally with status 200 and an allow-all origin header; a
		// GET returns null, so the web view fetches it itself.
		WebResourceResponse options = client.shouldInterceptRequest(inner(activity.mWebView), request("OPTIONS", GAME_URL));
		assertEquals(200, options.getStatusCode());
		assertEquals("*", options.getResponseHeaders().get("Access-Control-Allow-Origin"));
		assertNull(client.shouldInterceptRequest(inner(activity.mWebView), request("GET", GAME_URL)));
	}

	@Test
	public void gameViewRoutesLinks() {
		MainActivity activity = game();
		com.tencent.smtt.sdk.WebView pay = activity.mPayWebView;

		// An app-scheme pay link is consumed and handed off as a VIEW intent carrying the same
		// URL.
		assertTrue(follow(activity.mWebView, "weixin://wap/pay?prepayid=1"));
		Intent weixin = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, weixin.getAction());
		assertEquals("weixin://wap/pay?prepayid=1", weixin.getDataString());

		String tenpay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1";
		// This pay-check address opens in the pay view with a Referer of the game's http origin,
		// and true keeps the game view from navigating.
		assertTrue(follow(activity.mWebView, tenpay));
		assertEquals(tenpay, shadow(pay).getLastLoadedUrl());
		assertEquals("http://play.gamestudio.example", shadow(pay).getLastAdditionalHttpHeaders().get("Referer"));

		// Other app schemes also start an activity, and this intent carries CATEGORY_BROWSABLE.
		assertTrue(follow(activity.mWebView, "alipays://platformapi/startapp?appId=1"));
		Intent app = shadowOf(activity).getNextStartedActivity();
		assertEquals("alipays://platformapi/startapp?appId=1", app.getDataString());
		assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));

		// A plain game link returns false, so the game view loads it itself and the pay view stays
		// hidden.
		assertFalse(follow(activity.mWebView, GAME_URL + "&page=2"));
		assertEquals(View.INVISIBLE, pay.getVisibility());

		// Each of these opens in the pay view and shows it: off-host links, one whose host starts
		// with the studio name, and game links carrying payWebView=true or an aiwaya parameter.
		for (String shown : new String[] {"https://shop.example/pay", "https://gamestudio.shop.example/pay", GAME_URL + "&payWebView=true", GAME_URL + "&aiwaya=1"}) {
			// Reset on each pass so that every link has to show the pay view by itself.
			pay.setVisibility(View.INVISIBLE);
			assertTrue(follow(activity.mWebView, shown));
			assertEquals(View.VISIBLE, pay.getVisibility());
			assertEquals(shown, shadow(pay).getLastLoadedUrl());
		}

		// payWebView=false is consumed, and it both hides and disables the pay view.
		assertTrue(follow(activity.mWebView, GAME_URL + "&payWebView=false"));
		assertEquals(View.INVISIBLE, pay.getVisibility());
		assertFalse(pay.isEnabled());
	}

	@Test
	public void parseSchemeTellsAppLinksFromWebLinks() {
		// Only the part before the first colon counts, so a scheme named in the fragment of an
		// intent: URL does not matter.
		assertTrue(AnyUtil.parseScheme("intent://pay#Intent;scheme=alipays;end"));
		assertTrue(AnyUtil.parseScheme("mqqapi://forward/url"));
		// An uppercase scheme, each listed web scheme, a relative path and the empty string all
		// count as web links.
		for (String web : new String[] {"http://a.example/", "HTTPS://a.example/", "file:///sdcard/a.html", "about:blank",
				"data:text/html,hi", "javascript:void(0)", "/h5/game/index.html", ""}) {
			// The input string is the failure message, so a failing case names itself.
			assertFalse(web, AnyUtil.parseScheme(web));
		}
	}

	@Test
	public void payViewRoutesLinks() {
		MainActivity activity = game();
		com.tencent.smtt.sdk.WebView pay = activity.mPayWebView;
		// Shown first so that the later hides are observable.
		activity.payViewShowHide("show");

		// App-scheme links from the pay view are handed off just as they are from the game view.
		assertTrue(follow(pay, "weixin://wap/pay?prepayid=2"));
		assertEquals("weixin://wap/pay?prepayid=2", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(follow(pay, "alipays://platformapi/startapp?appId=2"));
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_BROWSABLE));
		// An ordinary link inside the pay flow returns false and loads in the pay view, which
		// stays visible.
		assertFalse(follow(pay, "https://shop.example/pay/step2"));
		assertEquals(View.VISIBLE, pay.getVisibility());

		// payWebView=false closes the pay view whatever the host.
		assertTrue(follow(pay, "https://shop.example/pay/done?payWebView=false"));
		assertEquals(View.INVISIBLE, pay.getVisibility());

		activity.payViewShowHide("show");
		// Sending the pay view to the game view's current URL also closes it.
		assertTrue(follow(pay, activity.mWebView.getUrl()));
		assertEquals(View.INVISIBLE, pay.getVisibility());
	}

	@Test
	public void pageBridgeShowsAndHidesThePayView() throws Exception {
		MainActivity activity = game();
		// The object registered on the pay view as gameActivity is the activity itself.
		MainActivity bridge = (MainActivity) shadow(activity.mPayWebView).getJavascriptInterface("gameActivity");
		// the page calls the bridge on a thread of its own
		ExecutorService page = Executors.newSingleThreadExecutor();
		// get() waits for the call on the page thread. Views may only change on the main thread,
		// so the looper is idled before visibility is read.
		page.submit(() -> bridge.payViewShowHide("show")).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.mPayWebView.getVisibility());
		// Showing also enables the view, and hiding disables it.
		assertTrue(activity.mPayWebView.isEnabled());
		page.submit(() -> bridge.payViewShowHide("hide")).get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, activity.mPayWebView.getVisibility());
		assertFalse(activity.mPayWebView.isEnabled());
	}

	@Test
	public void firstEntrySendsInformationAndLoginOnce() {
		MainActivity activity = game();
		// The game page reaches the controller itself as yybshell, and the channel login has
		// already finished during startup.
		assertSame(activity.yybController, shadow(activity.mWebView).getJavascriptInterface("yybshell"));
		assertTrue(activity.yybController.loginState);
		android.webkit.WebChromeClient chrome = shadow(activity.mWebView).getWebChromeClient();

		// At 50 percent only the loading tip changes: its label followed by the percentage.
		chrome.onProgressChanged(inner(activity.mWebView), 50);
		assertEquals(activity.getString(R.string.urlLoading) + "50%",
				((android.widget.TextView) activity.findViewById(R.id.textViewUrlLoading)).getText().toString());
		// At 96 percent the first-entry messages go out; with login done, the last loaded URL is
		// yybLogin with code 0 and a uid of uid followed by digits.
		chrome.onProgressChanged(inner(activity.mWebView), 96);
		assertTrue(shadow(activity.mWebView).getLastLoadedUrl().matches("javascript:yybLogin\\(0,'uid\\d+'\\)"));

		// A load made straight on the inner view marks the last URL, so a further call from the
		// activity at 100 percent would replace it.
		inner(activity.mWebView).loadUrl("about:blank");
		chrome.onProgressChanged(inner(activity.mWebView), 100);
		assertEquals("about:blank", shadow(activity.mWebView).getLastLoadedUrl());
	}

	@Test
	public void firstEntryWithoutChannelLoginSendsOnlyInformation() {
		MainActivity activity = game();
		// With loginState cleared, only the information call is made, so it is the last URL.
		activity.yybController.loginState = false;
		shadow(activity.mWebView).getWebChromeClient().onProgressChanged(inner(activity.mWebView), 96);
		assertEquals("javascript:yybInformation('" + android.os.Build.MODEL + "','" + android.os.Build.VERSION.RELEASE + "')",
				shadow(activity.mWebView).getLastLoadedUrl());
	}

	@Test
	public void pageFinishedHidesTheTips() {
		MainActivity activity = game();
		// Made visible first so the test shows that onPageFinished is what hides them.
		activity.findViewById(R.id.textViewStartup).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.textViewUrlLoading).setVisibility(View.VISIBLE);
		shadow(activity.mWebView).getWebViewClient().onPageFinished(inner(activity.mWebView), GAME_URL);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.textViewStartup).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.textViewUrlLoading).getVisibility());
	}

	@Test
	public void backKeyHidesThePayViewOrAsksBeforeExit() throws InterruptedException {
		MainActivity activity = game();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Waits 2.1 s so this press is not taken as the second of a quick pair, which would exit.
		Thread.sleep(2100);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序！", ShadowToast.getTextOfLatestToast());
		// A single press only shows the exit prompt; the activity keeps running.
		assertFalse(activity.isFinishing());

		Thread.sleep(2100);
		activity.payViewShowHide("show");
		// With the pay view up, the first press still shows the exit prompt and leaves the view
		// visible.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(View.VISIBLE, activity.mPayWebView.getVisibility());
		// A second press then hides the pay view instead of exiting, and shows no new toast.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(View.INVISIBLE, activity.mPayWebView.getVisibility());
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void fastSecondTouchIsSwallowed() throws InterruptedException {
		MainActivity activity = game();
		// A one-element array lets the anonymous listener update the count.
		final int[] downs = {0};
		activity.findViewById(android.R.id.content).setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downs[0]++;
				}
				return true;
			}
		});
		// One down event is reused, so only the real time slept between dispatches separates them.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 300, 0);
		Thread.sleep(300);
		activity.dispatchTouchEvent(down);
		// A second down with no wait is dropped before it reaches the content view.
		activity.dispatchTouchEvent(down);
		assertEquals(1, downs[0]);
		Thread.sleep(300);
		// After 300 ms a down gets through again, so the cutoff is at most 300 ms.
		activity.dispatchTouchEvent(down);
		assertEquals(2, downs[0]);
	}

	@Test
	public void loadErrorShowsToast() {
		MainActivity activity = game();
		for (com.tencent.smtt.sdk.WebView view : new com.tencent.smtt.sdk.WebView[] {activity.mWebView, activity.mPayWebView}) {
			// -2 is the platform's host-lookup error; both views toast the description and the
			// failing URL.
			shadow(view).getWebViewClient().onReceivedError(inner(view), -2, "net::ERR_NAME_NOT_RESOLVED", GAME_URL);
			assertEquals("Oh no! net::ERR_NAME_NOT_RESOLVED, url:" + GAME_URL, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void destroyTearsBothWebViewsDown() throws Exception {
		// This launch has no launcher category, and idling the splash delay still builds both
		// views.
		ActivityController<MainActivity> controller = start(new Intent(Intent.ACTION_MAIN));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		MainActivity activity = controller.get();
		// The inner views are taken before destroy, because destroy clears the activity's fields.
		WebView game = inner(activity.mWebView);
		WebView pay = inner(activity.mPayWebView);
		controller.pause().stop().destroy();
		assertNull(activity.mWebView);
		assertNull(activity.mPayWebView);
		assertTrue(shadowOf(game).wasDestroyCalled());
		assertTrue(shadowOf(pay).wasDestroyCalled());

		// Single-task launch, and the activity handles orientation, keyboard and screen-size
		// changes itself, so those changes do not recreate it along with its web views.
		ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
		int changes = ActivityInfo.CONFIG_ORIENTATION | ActivityInfo.CONFIG_KEYBOARD_HIDDEN | ActivityInfo.CONFIG_SCREEN_SIZE;
		// The mask lets the manifest declare further changes without failing the test.
		assertEquals(changes, info.configChanges & changes);
	}
}

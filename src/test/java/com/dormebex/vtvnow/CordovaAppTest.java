/*
 * Robolectric tests drive the real activity through its JavaScript prompt bridge, as the page's
 * cordova.exec would, after first fetching the bridge secret. Plugin results are then checked
 * through the bridge reply, logs, dialogs, started intents, shadow media players and the body a
 * local HTTP server received. Asynchronous work is awaited by pumping the main looper, and the
 * server is stopped after each test.
 */
package com.dormebex.vtvnow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsPromptResult;

import com.dormebex.plugins.GvPluginsController;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.apache.cordova.engine.SystemWebView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CordovaAppTest {

	static final String ALERT = "Lỗi đường truyền vui lòng tải lại sau";
	/**
	 * The download test expects the fetched apk to be saved at this path.
	 */
	final File apk = new File(Config.TmpFolder + "download.apk");
	CordovaApp app;
	SystemWebView web;
	String secret;
	HttpServer server;
	/**
	 * Volatile because the server's handler thread writes it while the test thread polls it in
	 * await.
	 */
	volatile String received;

	@Before
	public void start() {
		app = Robolectric.setupActivity(CordovaApp.class);
		web = app.findViewById(100);
		// gap_init answers with the bridge secret, and exec passes it back in each gap: prompt so
		// the bridge accepts the call.
		secret = prompt("0", "gap_init:0");
	}

	@After
	public void stop() {
		if (server != null) server.stop(0);
	}

	/** What the page's cordova.exec does: a prompt that the bridge answers with the results for the page. */
	String prompt(String message, String defaultValue) {
		// A no-op listener is enough, because the answer is read back from the result rather than
		// delivered anywhere.
		JsPromptResult result = new JsPromptResult(r -> { });
		web.getWebChromeClient().onJsPrompt(web, "file:///android_asset/www/index.html", message, defaultValue, result);
		return result.getStringResult();
	}

	String exec(String action, String args) {
		// The default value carries the secret, plugin, action and callback id cb, while the
		// message carries the JSON arguments. A reply containing S01 marks success and F09
		// failure.
		return prompt(args, "gap:[" + secret + ",\"GvPluginsController\",\"" + action + "\",\"cb\"]");
	}

	String serve(String body) throws Exception {
		// Port 0 lets the system pick a free port, which the returned URL reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			received = new String(x.getRequestBody().readAllBytes());
			x.getResponseHeaders().add("Content-Type", "application/octet-stream");
			// body.length() equals the byte count for the ASCII bodies these tests serve.
			x.sendResponseHeaders(200, body.length());
			x.getResponseBody().write(body.getBytes());
			x.close();
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about 10 seconds, idling the main looper so posted
		// callbacks run. A timeout returns silently and leaves the caller's asserts to fail.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	void download(String url, String md5) throws Exception {
		exec("downloadApp", "[{\"Url\":\"" + url + "\",\"MD5File\":\"" + md5 + "\"}]");
		// The dialog is already showing on return, so the download runs in the background, and its
		// closing marks the end.
		assertTrue(CordovaApp.pDialog.isShowing());
		await(() -> !CordovaApp.pDialog.isShowing());
	}

	@Test
	public void startsWithThePluginAndThePage() {
		assertTrue(web.getCordovaWebView().getPluginManager().getPlugin("GvPluginsController") instanceof GvPluginsController);
		assertEquals("file:///android_asset/www/index.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void logs() {
		assertTrue(exec("LOG", "[{\"LOG\":\"hi\"}]").endsWith(" S01 cb n1"));
		assertTrue(ShadowLog.getLogsForTag("vtvnow").stream().anyMatch(l -> l.msg.equals("hi")));
		assertTrue(exec("LOG", "[{}]").contains(" F09 cb s"));
	}

	@Test
	public void downloadsAndInstalls() throws Exception {
		download(serve("apk"), "44b7d352026ef7177875a6cb619d638f");
		// An accepted download shows up as a started ACTION_VIEW intent for the saved file with
		// the package-archive MIME type.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(apk), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertTrue(apk.exists());
	}

	@Test
	public void downloadAlertsOnMismatchAndUnreachableUrl() throws Exception {
		String url = serve("apk");
		download(url, "00000000000000000000000000000000");
		// With this checksum no apk may be left behind and no install may start, only the alert.
		assertFalse(apk.exists());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(ALERT, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Stopping the server makes the same URL unreachable, which must produce the same alert.
		server.stop(0);
		download(url, "");
		assertEquals(ALERT, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void playsTheFileOnce() {
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		// The create listener is the only handle on the player the plugin makes internally.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
		// This media info gives the path a 100 ms duration and no preparation delay, so prepare
		// succeeds. Idling 200 ms then runs playback to completion, and the completion listener's
		// release moves the player to END.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/ting.mp3"), new ShadowMediaPlayer.MediaInfo(100, 0));
		exec("PlayTing", "[{\"FilePath\":\"/sdcard/ting.mp3\"}]");
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
		// Without FilePath the action fails.
		assertTrue(exec("PlayTing", "[{}]").contains(" F09 cb s"));
	}

	@Test
	public void registersForPushWithTheServerAndThePage() throws Exception {
		assertTrue(exec("UrlRegister", "[{\"UrlRegister\":\"" + serve("") + "\"}]").endsWith(" S01 cb n1"));
		// Robolectric does not run started services, so the registration service is built and run
		// by hand with the intent that started it.
		Robolectric.buildService(GCMIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		await(() -> received != null);
		assertFalse(CordovaApp.regId.isEmpty());
		// The server must get exactly regId= plus the id, since the random id has only characters
		// that URL encoding leaves unchanged.
		assertEquals("regId=" + CordovaApp.regId, received);
		String page = exec("DeviceReady", "[]");
		// DeviceReady's reply must call Jsend_tokenkey with the id, and page is used as the
		// failure message.
		assertTrue(page, page.contains("Jsend_tokenkey('" + CordovaApp.regId + "');") && page.endsWith(" S01 cb n1"));
	}

	@Test
	public void refusesOtherActions() {
		assertTrue(exec("Other", "[]").endsWith(" F09 cb sInvalid action"));
	}
}

/*
 * Tests the app's start-up path under Robolectric: the launcher screen hands over to MainActivity,
 * whose gallery, bulletin line and menu grid open other screens. They also cover the push
 * broadcast receiver, the background service that refreshes the node list, and the back-key exit.
 * The field home holds the controller of whichever MainActivity a test built, so tearDown can take
 * that activity through pause, stop and destroy. nodeCache is the file where the node list is
 * cached, so tests read its presence and timestamp to tell a fresh fetch from a background
 * refresh. Asynchronous loads are awaited by polling with TestSupport.waitFor.
 */
package com.garvavia.any.phone.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.TestSupport;
import com.garvavia.any.phone.config.Urls;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.data.bean.ListTitleBean;
import com.garvavia.any.phone.data.service.LoadMainService;
import com.garvavia.any.phone.data.util.DownloadXmlTOLocal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import citystub.RouteSpy;

/** The launcher, the home screen and the push receiver, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The cache name is the URL's String.hashCode plus ".xml" under Urls.getDir, the same scheme
	 * the gallery cache uses further down.
	 */
	private final File nodeCache = new File(Urls.getDir + Urls.BASIC_URL.hashCode() + ".xml");
	/**
	 * Assigned only by home(), and a test that opens a second home screen replaces it, so tearDown
	 * only reaches the latest one.
	 */
	private ActivityController<MainActivity> home;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		TestSupport.freshStorage();
	}

	@After
	public void tearDown() {
		// Null in a test that never built MainActivity.
		if (home != null) {
			home.pause().stop().destroy();
		}
	}

	/** Opens the launcher as a user does and follows it to the activity it starts. */
	private Intent launch() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled. A second call would
		// return null, because reading the intent consumes it.
		TestSupport.waitFor("the home screen", () -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
		assertTrue(welcome.isFinishing());
		return next[0];
	}

	private MainActivity home(Intent intent) {
		home = Robolectric.buildActivity(MainActivity.class, intent).setup();
		return home.get();
	}

	private MainActivity homeShown(Intent intent) throws Exception {
		MainActivity main = home(intent);
		// Home counts as shown only when both the gallery title and the bulletin line have text,
		// since the two load separately.
		TestSupport.waitFor("gallery and bulletin", () -> text(main, R.id.ll_focus_title).length() > 0
				&& text(main, R.id.main_menu_placard).length() > 0);
		return main;
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static List<String> names(Intent intent) {
		List<String> names = new ArrayList<String>();
		// INEED holds a serialized list of ListTitleBean, hence the unchecked cast.
		for (ListTitleBean bean : (List<ListTitleBean>) intent.getSerializableExtra("INEED")) {
			names.add(bean.getName());
		}
		return names;
	}

	@Test
	public void freshStartFetchesNodeListAndShowsHome() throws Exception {
		// Fresh storage guarantees no cached node list, so its presence afterwards proves the
		// launch fetched it.
		assertFalse(nodeCache.exists());
		MainActivity main = homeShown(launch());
		assertTrue(nodeCache.exists());
		assertEquals("城市新闻", text(main, R.id.top_title));
		// the home screen hides the back button, and its word with it
		assertTrue(TestSupport.shows(main, "搜索"));
		assertFalse(TestSupport.shows(main, "返回"));
		assertEquals("城区新修三座公园开放", text(main, R.id.ll_focus_title));
		// seven gallery programs in the sample, five shown
		assertEquals(5, ((LinearLayout) main.findViewById(R.id.ll_focus_indicator_container)).getChildCount());
		assertEquals("元旦放假安排公告", text(main, R.id.main_menu_placard));

		// the gallery turns by itself every five seconds
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, ((AdapterView<?>) main.findViewById(R.id.banner_gallery)).getSelectedItemPosition());
		assertEquals("直播：迎新年文艺晚会", text(main, R.id.ll_focus_title));

		// leaving home and coming back keeps one bulletin timer: one change in 6.5 s, not two
		home.pause().stop().restart().start().resume();
		List<String> shown = new ArrayList<String>();
		((TextView) main.findViewById(R.id.main_menu_placard)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				shown.add(s.toString());
			}

			public void afterTextChanged(Editable s) {
			}
		});
		long end = System.currentTimeMillis() + 6500;
		// This waits in wall-clock time, polling through waitFor. Every text set adds an entry, so
		// a doubled timer would log two values.
		TestSupport.waitFor("6.5 s", () -> System.currentTimeMillis() > end);
		assertEquals("[停水通知]", shown.toString());
	}

	@Test
	public void cellsGalleryAndPlacardOpenTheirScreens() throws Exception {
		MainActivity main = homeShown(launch());
		AdapterView<?> grid = main.findViewById(R.id.main_menu_gridview);
		// Each row holds the grid position tapped, the screen expected, and the names of the INEED
		// beans that cell sends.
		Object[][] cells = { { 0, NewsActivity.class, "[时政, 本地, 热点, 评论, 县区, 文化]" },
				{ 1, LiveActivity.class, "[直播频道, 广播频道]" }, { 6, TravelActivity.class, "[旅游]" },
				{ 7, TravelActivity.class, "[美食]" }, { 15, AffairsActivity.class, "[影视]" } };
		for (Object[] cell : cells) {
			grid.performItemClick(null, (Integer) cell[0], 0);
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) cell[1]).getName(), intent.getComponent().getClassName());
			assertEquals(cell[2], names(intent).toString());
		}

		AdapterView<?> gallery = main.findViewById(R.id.banner_gallery);
		gallery.performItemClick(null, 0, 0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowDetialActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1001", ((ContentBean) detail.getSerializableExtra("SHOWBEAN")).getId());
		// Gallery position 1 is a live item: it opens the video player rather than the detail,
		// passing its path with the newline still in front.
		gallery.performItemClick(null, 1, 1);
		Intent video = shadowOf(main).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("\nrtmp://m.media.example/live/gala", video.getStringExtra("path"));

		main.findViewById(R.id.main_menu_placard).performClick();
		Intent bulletin = shadowOf(main).getNextStartedActivity();
		// The bulletin tap sends a bean named after the text currently on the bulletin line.
		assertEquals(text(main, R.id.main_menu_placard), ((ContentBean) bulletin.getSerializableExtra("SHOWBEAN")).getName());
	}

	private Intent push(String message, String newsId) {
		// The receiver matches on this action with the app's package as category. The article id
		// travels as JSON under news_id in the EXTRA field.
		Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").addCategory(app.getPackageName())
				.putExtra("cn.jpush.android.MESSAGE", message)
				.putExtra("cn.jpush.android.EXTRA", "{\"news_id\":\"" + newsId + "\"}");
		app.sendBroadcast(push);
		// The broadcast is delivered on the main looper, so it is idled before the started
		// activity is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
		return opened;
	}

	@Test
	public void pushOpensTheFoundArticleOrToastsFailure() throws Exception {
		// the pushed text also names other articles: the pushed id decides
		Intent opened = push("公园", "1401");
		// The receiver saves the pushed id in the "message" preferences, and MainActivity reads it
		// from there once created.
		assertEquals("1401", app.getSharedPreferences("message", Context.MODE_PRIVATE).getString("news_id", null));
		MainActivity main = home(opened);
		Intent[] next = new Intent[1];
		TestSupport.waitFor("the pushed article", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(ShowDetialActivity.class.getName(), next[0].getComponent().getClassName());
		assertEquals("评论：让公园更亲民", ((ContentBean) next[0].getSerializableExtra("SHOWBEAN")).getName());
		assertFalse(app.getSharedPreferences("JSPUSHISRIGHT", Context.MODE_PRIVATE).getBoolean("ISOK", false));
		// The first home screen is taken down before the second push, so only one MainActivity is
		// live when the failure toast is awaited.
		home.pause().stop().destroy();

		home(push("没有这篇文章", "999999"));
		TestSupport.waitFor("the failure toast", () -> "获取数据失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void secondStartRefreshesNodeListInBackground() throws Exception {
		// Fills the node cache first, with 1 as the expected return, so that launch finds an
		// existing list.
		assertEquals(1, DownloadXmlTOLocal.downloadXml(Urls.BASIC_URL));
		// A zero modification time makes the cache look old, so launch starts LoadMainService.
		assertTrue(nodeCache.setLastModified(0));
		assertNotNull(launch());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(LoadMainService.class.getName(), service.getComponent().getClassName());
		// startCommand with flags 0 and start id 1 runs the service's work as the system would.
		Robolectric.buildService(LoadMainService.class, service).create().startCommand(0, 1);
		// registerReceiver with a null receiver returns the current sticky broadcast for the
		// filter, so a non-null result means the service has sent cn.jwzt.load_over.
		TestSupport.waitFor("cn.jwzt.load_over", () -> app.registerReceiver(null, new IntentFilter("cn.jwzt.load_over")) != null);
		assertTrue(nodeCache.lastModified() > 0);
	}

	@Test
	public void galleryFollowsTheNumberOfItemsOnReload() throws Exception {
		assertEquals(1, DownloadXmlTOLocal.downloadXml(Urls.BASIC_URL));
		// a copy with two programs cached from an earlier visit; the server now has seven
		String url = "http://m.portal.example/xml/gallery.xml";
		File cache = new File(Urls.getDir + url.hashCode() + ".xml");
		String xml = new String(Files.readAllBytes(Paths.get("stubs/data/xml/gallery.xml")), StandardCharsets.UTF_8);
		// DOTALL lets a program span several lines, and the reluctant .*? stops each match at its
		// own closing tag.
		Matcher program = Pattern.compile("<program>.*?</program>", Pattern.DOTALL).matcher(xml);
		StringBuilder two = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><programs>");
		for (int i = 0; i < 2 && program.find(); i++) {
			two.append(program.group());
		}
		// The copy keeps the first two programs from the sample, so it differs in length from the
		// server's full file.
		Files.write(cache.toPath(), two.append("</programs>").toString().getBytes(StandardCharsets.UTF_8));
		// The finally block calls remove so this install does not outlast the test.
		RouteSpy slow = RouteSpy.install("/xml/gallery.xml", 300);
		try {
			MainActivity main = home(new Intent());
			LinearLayout dotRow = main.findViewById(R.id.ll_focus_indicator_container);
			// Two dots appear first, built from the cached copy, before the fresh download is
			// used.
			TestSupport.waitFor("two dots", () -> dotRow.getChildCount() == 2);
			// The cache has been replaced once its length equals the full sample's byte length.
			TestSupport.waitFor("the fresh copy", () -> cache.length() == xml.getBytes(StandardCharsets.UTF_8).length);

			// the next start finds no cached copy and loads the server's seven, of which five show
			assertTrue(cache.delete());
			home.pause().stop().restart().start().resume();
			AdapterView<?> gallery = main.findViewById(R.id.banner_gallery);
			// five dots, and the gallery turns round after five programs
			TestSupport.waitFor("five dots", () -> dotRow.getChildCount() == 5
					&& gallery.getAdapter().getItem(5) == gallery.getAdapter().getItem(0));
			gallery.setSelection(4);
			shadowOf(Looper.getMainLooper()).idle();
			// Selecting position 4 and idling must update the title to that item's name.
			assertEquals(((ContentBean) gallery.getAdapter().getItem(4)).getName(), text(main, R.id.ll_focus_title));
		} finally {
			slow.remove();
		}
	}

	@Test
	public void backOnceWarnsBackTwiceExits() throws Exception {
		MainActivity main = home(new Intent());
		// no bulletin has loaded (no node list here): a tap on the empty bulletin line opens nothing
		main.findViewById(R.id.main_menu_placard).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed (true) and only shows a toast.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// A second press straight after the first finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
	}
}

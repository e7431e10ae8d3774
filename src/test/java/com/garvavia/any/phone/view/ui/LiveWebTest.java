/*
 * Opens LiveActivity, WEGWebView, BusActivity, WebForumActivity, WebChoremActivity and
 * ExpectActivity with the extras their callers send. Each check reads the title, the URL a WebView
 * last loaded, or whether webView1 or the except view is shown. Live channel expectations come
 * from the sample XML files through tags(), so they follow the data rather than fixed strings.
 * Every test starts with fresh storage.
 */
package com.garvavia.any.phone.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.TestSupport;
import com.garvavia.any.phone.config.Urls;
import com.garvavia.any.phone.data.bean.ListTitleBean;
import com.garvavia.any.phone.data.util.FirstXmlParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Live channels, the WEG pages, bus, forum and the "expect" screens. */
@RunWith(RobolectricTestRunner.class)
public class LiveWebTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		TestSupport.freshStorage();
	}

	/** Values of one tag in a sample data file, in order. */
	static List<String> tags(String file, String tag) throws Exception {
		// Resolved against the working directory, under stubs/data.
		String xml = new String(Files.readAllBytes(Paths.get("stubs/data", file)), StandardCharsets.UTF_8);
		List<String> out = new ArrayList<String>();
		// Without DOTALL a value must sit on one line, and the reluctant group keeps two tags on
		// one line apart. The tag is inserted into the pattern unquoted.
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">").matcher(xml);
		while (m.find()) {
			out.add(m.group(1));
		}
		return out;
	}

	private static String lastUrl(View webView) {
		return shadowOf((WebView) webView).getLastLoadedUrl();
	}

	/** A page's channel list: rows show the channel names; a row opens the player with its wifi url. */
	private void checkPage(LiveActivity a, int page, String file) throws Exception {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so the
		// page has to exist already for this lookup to succeed.
		final ListView lv = (ListView) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.live_vPager + ":" + page).getView()
				.findViewById(R.id.lv_directory_list);
		final List<String> names = tags(file, "name");
		// The channel list fills asynchronously, so this waits until the row count equals the
		// number of names in the file.
		TestSupport.waitFor(file, () -> lv.getAdapter().getCount() == names.size());
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < names.size(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			shown.add(((TextView) row.findViewById(R.id.tv_tv_info)).getText().toString());
		}
		assertEquals(names, shown);
		// Tapping row 1 must send the second android_play_wifi URL and the second name, so each
		// file needs at least two channels.
		lv.performItemClick(null, 1, 0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(tags(file, "android_play_wifi").get(1), play.getStringExtra("path"));
		assertEquals(names.get(1), play.getStringExtra("title"));
	}

	@Test
	public void liveAndBroadcastTabs() throws Exception {
		// INEED as MainActivity sends it: the node list's column 121
		ArrayList<ListTitleBean> ineed = new ArrayList<ListTitleBean>();
		for (ListTitleBean b : new FirstXmlParser().parserXml("stubs/data/nodeXml/2.xml")) {
			// Only beans of column 121 are kept; the comment above says MainActivity sends the
			// same set.
			if ("121".equals(b.getAttr())) {
				ineed.add(b);
			}
		}
		Intent intent = new Intent().putExtra("INEED", ineed);
		LiveActivity a = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
		assertEquals("直播", ((TextView) a.findViewById(R.id.top_title)).getText().toString());
		checkPage(a, 0, "manualXml/liveChannel/live.xml");
		checkPage(a, 1, "manualXml/liveChannel/livefm.xml");

		ViewPager pager = (ViewPager) a.findViewById(R.id.live_vPager);
		a.findViewById(R.id.live_broadcast).performClick();
		// The radio buttons and the pager are tied both ways: the broadcast button moves the pager
		// to page 1, and paging back to 0 checks the first button.
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertTrue(((RadioButton) a.findViewById(R.id.live_liveon)).isChecked());
	}

	private static Activity web(Class<? extends Activity> c, String... extras) {
		Intent intent = new Intent();
		// The extras are read as key/value pairs, so an odd count would throw on the missing
		// value.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.top_title)).getText().toString();
	}

	/** The web view is hidden and the "敬请期待" view shown. */
	private static void showsExpect(Activity a) {
		assertEquals(View.GONE, a.findViewById(R.id.webView1).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.except).getVisibility());
	}

	@Test
	public void wegPages() {
		// Each row holds the tag extra, the title it must give and a fragment of the URL loaded.
		String[][] cases = { { "water", "水务", "/fw/shui/" }, { "electricty", "电力", "/fw/dian/" },
				{ "gas", "燃气", "/fw/qi/" }, { "hospital", "导医台", "/daoyitai/" } };
		for (String[] c : cases) {
			Activity a = web(WEGWebView.class, "tag", c[0]);
			assertEquals(c[1], title(a));
			assertTrue(lastUrl(a.findViewById(R.id.webView1)).contains(c[2]));
		}
		Activity expect = web(WEGWebView.class, "tag", "expect");
		showsExpect(expect);
		// The expect tag loads nothing, so the WebView has no last URL.
		assertEquals(null, lastUrl(expect.findViewById(R.id.webView1)));
	}

	@Test
	public void busForumAndExpectScreens() {
		BusActivity bus = (BusActivity) web(BusActivity.class);
		ViewGroup pager = (ViewGroup) bus.findViewById(R.id.bus_vPager);
		HashSet<String> urls = new HashSet<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			urls.add(lastUrl(pager.getChildAt(i).findViewById(R.id.mywebview)));
		}
		// Comparing sets checks that each bus page loaded one of the two bus URLs, whatever the
		// page order.
		assertEquals(new HashSet<String>(Arrays.asList(Urls.CITYBUS, Urls.LONGBUS)), urls);
		bus.findViewById(R.id.bus_broadcast).performClick();
		assertEquals(1, ((ViewPager) pager).getCurrentItem());
		((ViewPager) pager).setCurrentItem(0);
		assertTrue(((RadioButton) bus.findViewById(R.id.bus_liveon)).isChecked());

		// home cells 4 and 18
		Activity forum = web(WebForumActivity.class, "flag", "train", "url", "http://forum.portal.example/");
		assertEquals("政风投诉", title(forum));
		assertEquals("http://forum.portal.example/", lastUrl(forum.findViewById(R.id.webView1)));
		Activity train = web(WebForumActivity.class, "flag", "traininfo", "url", "http://m.portal.example/train.shtml");
		assertEquals("列车", title(train));
		assertEquals("http://m.portal.example/train.shtml", lastUrl(train.findViewById(R.id.webView1)));

		Activity chorem = web(WebChoremActivity.class);
		assertEquals("违章查询", title(chorem));
		// WebChoremActivity opens on the expect view rather than a web page.
		showsExpect(chorem);
		assertEquals("天气", title(web(ExpectActivity.class)));
	}
}

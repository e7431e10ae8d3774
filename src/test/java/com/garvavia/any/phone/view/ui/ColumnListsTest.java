/*
 * Checks the column screens against the sample files in stubs/data. Each screen gets its columns
 * as the "INEED" extra, cut from the sample node list the way the home screen groups them.
 * Expected rows come straight from the sample XML files by regex, and actual rows come from the
 * adapters. checkList runs the shared list cycle: first page, a dropped load-more, a second page,
 * past the end, pull to refresh, and opening the first row. RouteSpy can delay or cut one server
 * path during a test, and is removed in finally so the route is restored.
 */
package com.garvavia.any.phone.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.TestSupport;
import com.garvavia.any.phone.config.Urls;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.data.bean.ListTitleBean;
import com.garvavia.any.phone.data.util.DownloadXmlTOLocal;
import com.garvavia.any.phone.data.util.FirstXmlParser;
import com.garvavia.any.phone.view.widget.XListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import citystub.RouteSpy;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Column lists: news tabs, movie, twice, reports, phone, travel/food, demand, special topics. */
@RunWith(RobolectricTestRunner.class)
public class ColumnListsTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		TestSupport.freshStorage();
	}

	/** The node list's entries of one column, as MainActivity groups them for INEED. */
	static ArrayList<ListTitleBean> column(String attr) throws Exception {
		ArrayList<ListTitleBean> out = new ArrayList<ListTitleBean>();
		// Reads the node list from the sample file on disk, not through the server.
		for (ListTitleBean b : new FirstXmlParser().parserXml("stubs/data/nodeXml/2.xml")) {
			if (attr.equals(b.getAttr())) {
				out.add(b);
			}
		}
		return out;
	}

	/** Values of one tag in a sample file of stubs/data/xml. */
	static List<String> tags(String file, String tag) throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("stubs/data/xml", file)), StandardCharsets.UTF_8);
		List<String> out = new ArrayList<String>();
		// The pattern is non-greedy and "." does not match a line break, so each match is one
		// element on one line, and values are trimmed: "<name> A </name>" gives "A". An element
		// split over lines is not found.
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">").matcher(xml);
		while (m.find()) {
			out.add(m.group(1).trim());
		}
		return out;
	}

	/** The texts the rows of an adapter show in one view. */
	static List<String> rows(AdapterView<?> parent, Adapter adapter, int textId) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build each row anew, so the texts are current.
			out.add(((TextView) adapter.getView(i, null, parent).findViewById(textId)).getText().toString());
		}
		return out;
	}

	static List<String> rows(ListView lv, int textId) {
		// Unwraps the XListView's header and footer, so only data rows are compared.
		return rows(lv, ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter(), textId);
	}

	static void tapFooter(ListView lv) {
		HeaderViewListAdapter a = (HeaderViewListAdapter) lv.getAdapter();
		// The last position of the wrapping adapter is the footer; clicking its content view is
		// how a user asks for more.
		a.getView(a.getCount() - 1, null, lv).findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** A finger pulls the list down from its top and lets go. */
	static void pullDown(ListView lv) {
		// One gesture: down at y = 5, moves to y = 100, 200, 300 and 400 at 20 ms steps, then up
		// at y = 400 at 200 ms, a 395-pixel drag down from the top.
		long t = SystemClock.uptimeMillis();
		float[] ys = { 5, 100, 200, 300, 400 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 20, ys[i], 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 20, 400, 0));
	}

	static String toast() {
		CharSequence text = ShadowToast.getTextOfLatestToast();
		// Gives "" when no toast has been shown, so the equality waits never meet a null.
		return text == null ? "" : text.toString();
	}

	/**
	 * The list shows the first page; load-more appends the second, past it toasts; a pull reloads
	 * page one, and load-more appends the second again; the first row opens the detail screen with
	 * that program (PhoneActivity: dials it).
	 */
	static void checkList(Activity host, ListView lv, int textId, String page1, String page2) throws Exception {
		List<String> first = tags(page1, "name");
		List<String> both = new ArrayList<String>(first);
		both.addAll(tags(page2, "name"));
		TestSupport.waitFor(page1, () -> rows(lv, textId).equals(first));
		// the connection drops: load-more fails; the next pull brings that same page
		RouteSpy cut = RouteSpy.cut("/xml/" + page2);
		try {
			tapFooter(lv);
			// The toast texts differ, so a stale toast from an earlier step cannot satisfy this
			// wait or the "no more" wait below.
			TestSupport.waitFor("the failure toast", () -> "很抱歉,没加载到最新信息!".equals(toast()));
		} finally {
			cut.remove();
		}
		// A failed load-more must leave the rows as they were, and the retry below must still
		// fetch page two, so the failure did not advance the page.
		assertEquals(first, rows(lv, textId));
		tapFooter(lv);
		TestSupport.waitFor(page2, () -> rows(lv, textId).equals(both));
		tapFooter(lv);
		TestSupport.waitFor("no more toast", () -> "没有更多的信息可以加载了".equals(toast()));
		assertEquals(both, rows(lv, textId));
		pullDown(lv);
		TestSupport.waitFor("refresh of " + page1, () -> rows(lv, textId).equals(first));
		// after the refresh, load-more starts again at page two
		tapFooter(lv);
		TestSupport.waitFor(page2 + " after the refresh", () -> rows(lv, textId).equals(both));

		// The first data row sits after the header views, so its position equals the header count.
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent next = shadowOf(host).getNextStartedActivity();
		if (host instanceof PhoneActivity) {
			assertEquals(Intent.ACTION_DIAL, next.getAction());
			assertEquals("tel:" + tags(page1, "preTitle").get(0), next.getData().toString());
		} else {
			assertEquals(ShowDetialActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(tags(page1, "id").get(0), ((ContentBean) next.getSerializableExtra("SHOWBEAN")).getId());
		}
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.top_title)).getText().toString();
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		// setup() takes the activity through create, start and resume, so its first loads are
		// under way when this returns.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	static Intent ineed(String attr) throws Exception {
		return new Intent().putExtra("INEED", column(attr));
	}

	static final int[] NEWS_TABS = { R.id.news_muen_affair, R.id.news_muen_anyang, R.id.news_muen_hotspot,
			R.id.news_muen_commentary, R.id.news_muen_counties, R.id.news_muen_liter };

	@Test
	public void newsTabsAndPages() throws Exception {
		NewsActivity a = open(NewsActivity.class, ineed("111"));
		assertEquals("新闻", title(a));
		ViewPager pager = (ViewPager) a.findViewById(R.id.news_vPager);
		int[] tabs = NEWS_TABS;
		String[] files = { "news_affair", "news_local", "news_hotspot", "news_comment", "news_counties", "news_liter" };
		for (int i = 0; i < tabs.length; i++) {
			a.findViewById(tabs[i]).performClick();
			assertEquals(i, pager.getCurrentItem());
			// A condition that is always true just idles the main looper once, letting the new
			// page build its fragment before it is looked up.
			TestSupport.waitFor("page " + i, () -> true);
			// This is the tag under which the pager's adapter adds page i.
			Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.news_vPager + ":" + i);
			ListView lv = (ListView) f.getView().findViewById(R.id.content_listview);
			checkList(a, lv, R.id.tv_content_title_list, files[i] + ".xml", files[i] + "_2.xml");
		}
		// Turning the pager must check the matching tab, the reverse of the tab-to-page check in
		// the loop.
		pager.setCurrentItem(2);
		assertTrue(((RadioButton) a.findViewById(R.id.news_muen_hotspot)).isChecked());
	}

	@Test
	public void newsPagesComeBackWhenTheScreenIsRebuilt() throws Exception {
		// the system rebuilds the screen from its saved state (after the process was ended)
		ActivityController<NewsActivity> c = Robolectric.buildActivity(NewsActivity.class, ineed("111")).setup();
		// recreate() rebuilds the screen from its saved state, and every page must still load its
		// first file afterwards.
		c.recreate();
		String[] files = { "news_affair", "news_local", "news_hotspot", "news_comment", "news_counties", "news_liter" };
		for (int i = 0; i < files.length; i++) {
			c.get().findViewById(NEWS_TABS[i]).performClick();
			TestSupport.waitFor("page " + i, () -> true);
			Fragment f = c.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.news_vPager + ":" + i);
			ListView lv = (ListView) f.getView().findViewById(R.id.content_listview);
			List<String> names = tags(files[i] + ".xml", "name");
			TestSupport.waitFor(files[i], () -> rows(lv, R.id.tv_content_title_list).equals(names));
		}
	}

	@Test
	public void movieTwiceReportsAndPhoneLists() throws Exception {
		Intent movie = ineed("196").putExtra("statu", "movie");
		AffairsActivity m = open(AffairsActivity.class, movie);
		assertEquals("电影", title(m));
		checkList(m, (ListView) m.findViewById(R.id.content_listview), R.id.tv_content_title_list, "movie.xml", "movie_2.xml");

		TwiceActivity t = open(TwiceActivity.class, ineed("160").putExtra("flag", "twice"));
		assertEquals("商讯", title(t));
		checkList(t, (ListView) t.findViewById(R.id.content_listview), R.id.tv_content_title_list, "twice.xml", "twice_2.xml");

		LatestRevelationsActivity r = open(LatestRevelationsActivity.class, ineed("180"));
		assertEquals("最新爆料", title(r));
		checkList(r, (ListView) r.findViewById(R.id.content_listview), R.id.tv_content_title_list, "broke.xml", "broke_2.xml");

		// started from the settings screen with the column it was given (194)
		PhoneActivity p = open(PhoneActivity.class, ineed("194"));
		assertEquals("便民电话", title(p));
		checkList(p, (ListView) p.findViewById(R.id.content_listview), R.id.phone_name, "phone.xml", "phone_2.xml");
	}

	@Test
	public void twoQuickPullsAppendBothPages() throws Exception {
		// a column of three pages; the second page comes slowly, so the second pull comes first
		ListTitleBean movie = column("196").get(0);
		// Three addresses, with twice_2.xml serving as the third page. The expected rows are the
		// three files in address order.
		movie.setAddress(new ArrayList<String>(List.of("/xml/movie.xml", "/xml/movie_2.xml", "/xml/twice_2.xml")));
		ArrayList<ListTitleBean> ineed = new ArrayList<ListTitleBean>(List.of(movie));
		AffairsActivity a = open(AffairsActivity.class, new Intent().putExtra("INEED", ineed).putExtra("statu", "movie"));
		ListView lv = (ListView) a.findViewById(R.id.content_listview);
		List<String> all = tags("movie.xml", "name");
		TestSupport.waitFor("movie.xml", () -> rows(lv, R.id.tv_content_title_list).equals(all));
		all.addAll(tags("movie_2.xml", "name"));
		all.addAll(tags("twice_2.xml", "name"));
		// Page two comes 500 ms late, so the second tap's request answers first. The rows must
		// still end in page order, with neither page lost.
		RouteSpy slow = RouteSpy.install("/xml/movie_2.xml", 500);
		try {
			tapFooter(lv);
			tapFooter(lv);
			TestSupport.waitFor("all three pages", () -> rows(lv, R.id.tv_content_title_list).equals(all));
		} finally {
			slow.remove();
		}
	}

	@Test
	public void travelAndFoodGrids() throws Exception {
		// Each case holds the column attr, the flag extra, the expected title and the sample file.
		String[][] cases = { { "150", "travel", "旅游", "travel.xml" }, { "142", "food", "美食", "food.xml" } };
		for (String[] c : cases) {
			TravelActivity a = open(TravelActivity.class, ineed(c[0]).putExtra("flag", c[1]));
			assertEquals(c[2], title(a));
			GridView grid = (GridView) a.findViewById(R.id.travel_gridview);
			List<String> names = tags(c[3], "name");
			TestSupport.waitFor(c[3], () -> rows(grid, grid.getAdapter(), R.id.tv_gridview_list).equals(names));
			// Position 1 must open the second entry of the file, by id.
			grid.performItemClick(null, 1, 0);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(tags(c[3], "id").get(1), ((ContentBean) next.getSerializableExtra("SHOWBEAN")).getId());
		}
	}

	@Test
	public void demandGridOpensItsColumn() throws Exception {
		// The grid shows the column's node names taken from the node list, and a cell opens the
		// pages of its own node.
		ArrayList<ListTitleBean> demand = column("131");
		DemandActivity a = open(DemandActivity.class, ineed("131"));
		assertEquals("点播", title(a));
		GridView grid = (GridView) a.findViewById(R.id.demand_gridview);
		List<String> names = new ArrayList<String>();
		for (ListTitleBean b : demand) {
			names.add(b.getName());
		}
		assertEquals(names, rows(grid, grid.getAdapter(), R.id.tv_gridview_list));
		grid.performItemClick(null, 1, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(DemandPagesActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(demand.get(1).getName(), ((ListTitleBean) next.getSerializableExtra("INEED")).getName());

		DemandPagesActivity page = open(DemandPagesActivity.class, next);
		checkList(page, (ListView) page.findViewById(R.id.demand_page_listview), R.id.tv_content_title_list,
				"demand_doc.xml", "demand_doc_2.xml");
	}

	@Test
	public void specialTopicsOpenTheirPages() throws Exception {
		// from the home grid's last cell, as a user opens them
		assertEquals(1, DownloadXmlTOLocal.downloadXml(Urls.BASIC_URL));
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = home.get();
		TestSupport.waitFor("home columns", () -> ((TextView) main.findViewById(R.id.ll_focus_title)).length() > 0);
		GridView cells = (GridView) main.findViewById(R.id.main_menu_gridview);
		// Cell 28 of the home grid must be the special-topics cell.
		assertEquals("专题", rows(cells, cells.getAdapter(), R.id.main_grid_title).get(28));
		cells.performItemClick(null, 28, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The home screen is stopped and destroyed before the topic screen is built.
		home.pause().stop().destroy();
		SpecialTopicActivity a = open(SpecialTopicActivity.class, intent);
		assertEquals("专题", title(a));
		AdapterView<?> gallery = (AdapterView<?>) a.findViewById(R.id.banner_gallery);
		android.view.ViewGroup dots = (android.view.ViewGroup) a.findViewById(R.id.ll_focus_indicator_container);
		int count = tags("special_gallery.xml", "id").size();
		// The gallery counts as loaded when it has one indicator dot per entry in
		// special_gallery.xml.
		TestSupport.waitFor("gallery", () -> dots.getChildCount() == count);
		gallery.performItemClick(null, 1, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(tags("special_gallery.xml", "id").get(1), ((ContentBean) detail.getSerializableExtra("SHOWBEAN")).getId());

		ListView topics = (ListView) a.findViewById(R.id.content_listview);
		List<String> names = new ArrayList<String>();
		for (ListTitleBean b : column("172")) {
			names.add(b.getName());
		}
		assertEquals(names, rows(topics, topics.getAdapter(), R.id.tv_content_title_list));
		topics.performItemClick(null, 0, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SpecialTopicPageActivity.class.getName(), next.getComponent().getClassName());

		SpecialTopicPageActivity page = open(SpecialTopicPageActivity.class, next);
		XListView lv = (XListView) page.findViewById(R.id.content_listview);
		// The summary header lives inside the list, so it is found through the list view itself.
		TextView sum = (TextView) lv.findViewById(R.id.specialtop_page_sumTv);
		// The expected text goes through the same Html.fromHtml, so markup or entities in prop1
		// compare as displayed text.
		assertEquals(Html.fromHtml("摘要:" + column("172").get(0).getProp1()).toString(), sum.getText().toString());
		checkList(page, lv, R.id.tv_content_title_list, "special_newyear.xml", "special_newyear_2.xml");
	}

	@Test
	public void failedDownloadKeepsTheListAndToasts() throws Exception {
		// a column whose file the server does not have (404), with a copy cached from an earlier visit
		ListTitleBean gone = column("150").get(0);
		List<String> address = new ArrayList<String>();
		address.add("/xml/gone.xml");
		gone.setAddress(address);
		String path = "http://m.city-portal.example/xml/gone.xml";
		// The cache folder may not exist on fresh storage, and the copy below would fail without
		// it.
		new File(Urls.getDir).mkdirs();
		// The cached copy is named by the URL's hashCode, as downloads are stored, so the screen
		// finds the travel.xml rows when the server answers 404.
		Files.copy(Paths.get("stubs/data/xml/travel.xml"), Paths.get(Urls.getDir + path.hashCode() + ".xml"));
		ArrayList<ListTitleBean> ineed = new ArrayList<ListTitleBean>();
		ineed.add(gone);

		TravelActivity a = open(TravelActivity.class, new Intent().putExtra("INEED", ineed).putExtra("flag", "travel"));
		TestSupport.waitFor("failure toast", () -> "更新失败".equals(toast()));
		GridView grid = (GridView) a.findViewById(R.id.travel_gridview);
		// After the failure toast, the grid must still show the cached rows.
		assertEquals(tags("travel.xml", "name"), rows(grid, grid.getAdapter(), R.id.tv_gridview_list));
	}
}

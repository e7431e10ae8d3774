package com.garvavia.any.phone.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.TestSupport;
import com.garvavia.any.phone.config.Urls;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.data.util.DownloadXmlTOLocal;

import citystub.RouteSpy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Search: hot words, a search and its results, the empty box and cancel. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private SearchActivity search;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		TestSupport.freshStorage();
		// the node list as the start screen caches it
		assertEquals(1, DownloadXmlTOLocal.downloadXml(Urls.BASIC_URL));
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
	}

	@Test
	public void hotWordsAreColumn200() throws Exception {
		final GridView grid = (GridView) search.findViewById(R.id.search_gridview);
		List<String> words = LiveWebTest.tags("xml/hotword.xml", "name");
		TestSupport.waitFor("hot words", () -> grid.getAdapter().getCount() == words.size());
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < words.size(); i++) {
			shown.add(((TextView) grid.getAdapter().getView(i, null, grid)
					.findViewById(R.id.tv_gridview_show_list)).getText().toString());
		}
		assertEquals(words, shown);

		// a tap on a hot word searches it
		grid.performItemClick(null, 1, 1);
		results(words.get(1));
	}

	/** Ids of the sample programs whose name or content holds the word. */
	private static TreeSet<String> matches(String word) throws Exception {
		TreeSet<String> ids = new TreeSet<String>();
		Pattern p = Pattern.compile("<program>.*?<id>(.*?)</id>.*?</program>", Pattern.DOTALL);
		for (File f : new File("stubs/data/xml").listFiles()) {
			Matcher m = p.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			while (m.find()) {
				String name = m.group().replaceAll("(?s).*<name>(.*?)</name>.*", "$1");
				String content = m.group().replaceAll("(?s).*<content>(.*?)</content>.*", "$1");
				if (name.contains(word) || m.group().contains("<content>") && content.contains(word)) {
					ids.add(m.group(1));
				}
			}
		}
		return ids;
	}

	@SuppressWarnings("unchecked")
	private ShowSearchActivity searchFor(String word) throws Exception {
		((EditText) search.findViewById(R.id.et_search_for)).setText(word);
		search.findViewById(R.id.top_search).performClick();
		return results(word);
	}

	/** The results screen the search started, with the sample programs that hold the word. */
	@SuppressWarnings("unchecked")
	private ShowSearchActivity results(String word) throws Exception {
		TestSupport.waitFor("the results of " + word, () -> shadowOf(search).peekNextStartedActivity() != null);
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(ShowSearchActivity.class.getName(), intent.getComponent().getClassName());
		TreeSet<String> ids = new TreeSet<String>();
		for (ContentBean b : (List<ContentBean>) intent.getSerializableExtra("RESULT")) {
			ids.add(b.getId());
		}
		assertEquals(matches(word), ids);
		return Robolectric.buildActivity(ShowSearchActivity.class, intent).setup().get();
	}

	@Test
	public void searchOpensResultsAndDetail() throws Exception {
		// a slow server does not hold up the screen: the search runs off the UI thread
		RouteSpy slow = RouteSpy.install("/searcher/search", 1500);
		ShowSearchActivity hits;
		try {
			((EditText) search.findViewById(R.id.et_search_for)).setText("公园");
			long start = System.currentTimeMillis();
			search.findViewById(R.id.top_search).performClick();
			assertTrue(System.currentTimeMillis() - start < 1000);
			assertNull(shadowOf(search).peekNextStartedActivity());
			hits = results("公园");
		} finally {
			slow.remove();
		}
		assertFalse("the results screen has no search button", TestSupport.shows(hits, "搜索"));
		ListView list = (ListView) hits.findViewById(R.id.content_listview);
		assertEquals(matches("公园").size(), list.getAdapter().getCount() - list.getHeaderViewsCount()
				- list.getFooterViewsCount());
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(hits).getNextStartedActivity();
		assertEquals(ShowDetialActivity.class.getName(), detail.getComponent().getClassName());
		ContentBean first = (ContentBean) ((List<?>) hits.getIntent().getSerializableExtra("RESULT")).get(0);
		assertEquals(first.getId(), ((ContentBean) detail.getSerializableExtra("SHOWBEAN")).getId());

		ShowSearchActivity none = searchFor("不存在的词");
		ListView empty = (ListView) none.findViewById(R.id.content_listview);
		assertEquals(0, empty.getAdapter().getCount() - empty.getHeaderViewsCount() - empty.getFooterViewsCount());
	}

	@Test
	public void emptyBoxWarnsAndCancelClears() {
		EditText box = (EditText) search.findViewById(R.id.et_search_for);
		search.findViewById(R.id.ib_search_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("搜索内容不能为空", shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(search).getNextStartedActivity());

		box.setText("公园");
		search.findViewById(R.id.ed_search_canbtn).performClick();
		assertEquals("", box.getText().toString());
	}
}

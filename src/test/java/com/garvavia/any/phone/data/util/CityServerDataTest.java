package com.garvavia.any.phone.data.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvavia.any.phone.TestSupport;
import com.garvavia.any.phone.config.Urls;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.data.bean.ListTitleBean;
import com.garvavia.any.phone.receiver.JPushParser;
import com.garvavia.any.phone.view.util.HttpUntils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The stand-in city server, read through the app's own download, parsers and search calls. */
@RunWith(RobolectricTestRunner.class)
public class CityServerDataTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		TestSupport.freshStorage();
	}

	private static List<ContentBean> fetch(String url) throws Exception {
		assertEquals(url, 1, DownloadXmlTOLocal.downloadXml(url));
		return new ContentParser().parserXml(Urls.getDir + url.hashCode() + ".xml");
	}

	@Test
	public void nodeListAndColumnPagesComeByTheColumnsHostName() throws Exception {
		assertEquals(1, DownloadXmlTOLocal.downloadXml(Urls.BASIC_URL));
		List<ListTitleBean> nodes = new FirstXmlParser().parserXml(Urls.getDir + Urls.BASIC_URL.hashCode() + ".xml");
		ListTitleBean affairs = null;
		for (ListTitleBean node : nodes) {
			if ("140".equals(node.getAttr())) {
				affairs = node;
			}
		}
		// AffairsActivity's host; address 0 is the first page, address 1 the page load-more adds
		List<ContentBean> page1 = fetch("http://mobile.example" + affairs.getAddress().get(0).trim());
		List<ContentBean> page2 = fetch("http://mobile.example" + affairs.getAddress().get(1).trim());
		assertTrue(page1.size() >= 2);
		ContentBean first = page1.get(0);
		assertFalse(first.getName().isEmpty());
		assertTrue(first.getComment_url().contains("?"));
		assertFalse(page1.get(0).getId().equals(page2.get(0).getId()));
		assertEquals(1, DownloadXmlTOLocal.downloadXml("http://m.media.example" + first.getImageurl().get(0)));
		assertEquals(3, DownloadXmlTOLocal.downloadXml("http://m.media.example/xml/none.xml"));
	}

	@Test
	public void searchAnswersOnlyTheMatchingPrograms() throws Exception {
		String url = "http://m.portal.example:8282/searcher/search";
		List<ContentBean> found = new SearchParser().parserXml(new HttpClientToServer().doPost("公园", "20", "1", url));
		assertTrue(found.size() >= 2);
		for (ContentBean bean : found) {
			assertTrue(bean.getName(), (bean.getName() + bean.getContent()).contains("公园"));
		}
		assertEquals(1, new SearchParser().parserXml(new HttpClientToServer().doPost("公园", "1", "2", url)).size());
		assertEquals(0, new SearchParser().parserXml(new HttpClientToServer().doPost("没有这个词", "20", "1", url)).size());
		// MainActivity's push lookup: a form POST naming the article
		Map<String, String> form = new HashMap<String, String>();
		form.put("Keyword", null);
		form.put("articleId", found.get(0).getId());
		List<ContentBean> pushed = new JPushParser().parserXml(HttpUntils.getInputStreamByPost(url + "?", form, "UTF-8"));
		assertEquals(1, pushed.size());
		assertEquals(found.get(0).getName(), pushed.get(0).getName());
	}
}

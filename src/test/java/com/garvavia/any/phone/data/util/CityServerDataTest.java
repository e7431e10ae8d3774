/*
 * Reads the test server's data through the app's own DownloadXmlTOLocal and parsers. downloadXml
 * returns a result code (1 for a stored file, 3 for the missing file checked here) and saves the
 * body under Urls.getDir, named by the URL's hashCode plus ".xml", which is where the parsers and
 * the byte comparisons read it from. One test follows the node list to a column's first two pages.
 * The other has four threads start their downloads together, ten rounds over, and checks that each
 * saved copy matches its source file.
 */
package com.garvavia.any.phone.data.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garvavia.any.phone.TestSupport;
import com.garvavia.any.phone.config.Urls;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.data.bean.ListTitleBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;

/** The stand-in city server, read through the app's own download and parsers (search: SearchTest, HomeTest). */
@RunWith(RobolectricTestRunner.class)
public class CityServerDataTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		TestSupport.freshStorage();
	}

	private static List<ContentBean> fetch(String url) throws Exception {
		// The URL doubles as the assertion message, so a failure names the page that did not come.
		assertEquals(url, 1, DownloadXmlTOLocal.downloadXml(url));
		return new ContentParser().parserXml(Urls.getDir + url.hashCode() + ".xml");
	}

	@Test
	public void nodeListAndColumnPagesComeByTheColumnsHostName() throws Exception {
		assertEquals(1, DownloadXmlTOLocal.downloadXml(Urls.BASIC_URL));
		List<ListTitleBean> nodes = new FirstXmlParser().parserXml(Urls.getDir + Urls.BASIC_URL.hashCode() + ".xml");
		ListTitleBean affairs = null;
		// When several nodes have attr "140", the last one wins.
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
		// The two addresses must give different pages, checked by the id of the first entry.
		assertFalse(page1.get(0).getId().equals(page2.get(0).getId()));
		assertEquals(1, DownloadXmlTOLocal.downloadXml("http://m.media.example" + first.getImageurl().get(0)));
		// A file the server lacks gives code 3, not 1.
		assertEquals(3, DownloadXmlTOLocal.downloadXml("http://m.media.example/xml/none.xml"));
	}

	@Test
	public void filesOfDifferentSizesDownloadAtOnce() throws Exception {
		// home downloads its gallery and bulletin on several threads at the same time
		String[] files = { "hotword.xml", "bulletin.xml", "travel.xml", "gallery.xml" };
		for (int round = 0; round < 10; round++) {
			// The barrier lets all four threads start their downloads at the same moment, and ten
			// rounds give overlapping transfers more chances to interfere.
			CyclicBarrier together = new CyclicBarrier(files.length);
			List<Thread> threads = new ArrayList<Thread>();
			int[] results = new int[files.length];
			for (int i = 0; i < files.length; i++) {
				int n = i;
				threads.add(new Thread(() -> {
					try {
						together.await();
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					results[n] = DownloadXmlTOLocal.downloadXml("http://m.citysite.example/xml/" + files[n]);
				}));
			}
			threads.forEach(Thread::start);
			for (Thread t : threads) {
				t.join();
			}
			for (int i = 0; i < files.length; i++) {
				String url = "http://m.citysite.example/xml/" + files[i];
				assertEquals(files[i], 1, results[i]);
				// Byte equality with the file in stubs/data/xml shows that no download got mixed
				// with another.
				assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/xml", files[i])),
						Files.readAllBytes(Paths.get(Urls.getDir + url.hashCode() + ".xml")));
			}
		}
	}
}

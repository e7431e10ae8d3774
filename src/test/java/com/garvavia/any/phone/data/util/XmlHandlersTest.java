/*
 * Checks two SAX handlers on indented XML, where whitespace text nodes sit between elements and an
 * entity such as &amp; can split one text value into several pieces. A draft file read by
 * CommonActivity.getCaoGaoMsg must give back whole title, content and paths. RealBackHandler must
 * report the DistributionPoint value of a breakpoint answer.
 */
package com.garvavia.any.phone.data.util;

import static org.junit.Assert.assertEquals;

import com.garvavia.any.phone.data.bean.RSSBean;
import com.garvavia.any.phone.view.ui.CommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The SAX handlers on indented XML, whose text also comes in several pieces around an entity. */
@RunWith(RobolectricTestRunner.class)
public class XmlHandlersTest {

	@Test
	public void indentedDraftReadsBackWhole() throws Exception {
		// Written to the app's files folder, so the test needs neither storage nor server.
		File draft = new File(RuntimeEnvironment.getApplication().getFilesDir(), "draft.xml");
		Files.write(draft.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss>\n"
				+ "  <title>积水&amp;塌陷</title>\n  <content>东风路口</content>\n  <files>\n"
				+ "    <path>/sdcard/JWZT/a&amp;b.jpg</path>\n    <path>/sdcard/JWZT/c.mp4</path>\n"
				+ "  </files>\n</rss>\n").getBytes(StandardCharsets.UTF_8));
		RSSBean bean = CommonActivity.getCaoGaoMsg(draft);
		assertEquals("积水&塌陷", bean.getTitle());
		assertEquals("东风路口", bean.getContent());
		assertEquals(List.of("/sdcard/JWZT/a&b.jpg", "/sdcard/JWZT/c.mp4"), bean.getList());
	}

	@Test
	public void indentedBreakpointAnswer() throws Exception {
		RealBackHandler handler = new RealBackHandler();
		SendRequestManager.parse(new ByteArrayInputStream(("<root>\n  <Success>YES</Success>\n"
				+ "  <DistributionPoint>1024</DistributionPoint>\n</root>\n").getBytes(StandardCharsets.UTF_8)), handler);
		// The value must be "1024" exactly, with none of the surrounding indentation.
		assertEquals("1024", handler.getValue());
	}
}

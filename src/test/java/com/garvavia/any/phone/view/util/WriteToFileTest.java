package com.garvavia.any.phone.view.util;

import static org.junit.Assert.assertEquals;

import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.data.util.ContentParser;

import citystub.CityServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The collect file round trip: WriteToFile.writeXML written, ContentParser.parserXml read back. */
@RunWith(RobolectricTestRunner.class)
public class WriteToFileTest {
	private static List<String> fields(List<ContentBean> list) {
		List<String> out = new ArrayList<String>();
		for (ContentBean b : list) {
			out.add(String.join("|", b.getId(), b.getName(), b.getPreTitle(), b.getImageurl().toString(),
					b.getPlayurls(), b.getPubtime(), b.getComment_url(), b.getContent(), b.getDirector(),
					b.getDescription(), b.getClick_url(), b.getPiclist().toString(), b.getNews_arg5(), b.getEditor()));
		}
		return out;
	}

	@Test
	public void writtenProgramsReadBackTheSame() throws Exception {
		List<ContentBean> programs = new ArrayList<ContentBean>();
		for (String column : new String[] { "xml/news_local.xml", "xml/gallery.xml" }) {
			programs.addAll(new ContentParser().parserXml(new File(CityServer.DATA, column).getPath()));
		}
		ContentBean b = programs.get(0);
		b.setName("\n老街 & <夜市>");
		b.setContent("<p style=\"a\">正文 &amp; 图</p>");
		b.setPreTitle("引题");
		b.setDirector("导演");
		b.setDescription("简介");
		b.setClick_url("http://m.media.example/c?id=1&x=2");
		b.setNews_arg5("5");
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "collect.xml");
		WriteToFile.writeXML(programs, new FileOutputStream(file));
		assertEquals(fields(programs), fields(new ContentParser().parserXml(file.getPath())));
	}
}

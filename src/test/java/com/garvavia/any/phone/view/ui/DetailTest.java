/*
 * Drives ShowDetialActivity under Robolectric with programs parsed from a sample news XML, then
 * follows each screen it starts: history, collection, comment, share and the two video players.
 * Each test begins from fresh storage, so history.xml and collect.xml start absent, and the tests
 * read them back by parsing them again with ContentParser. The helpers chain together: detail()
 * builds the screen from a bean, click() taps a view and returns the intent it started, and open()
 * checks that intent's target before building it. Comment and share results are read from static
 * lists kept by CommentHandler and OnekeyShare.
 */
package com.garvavia.any.phone.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.TestSupport;
import com.garvavia.any.phone.data.bean.ContentBean;
import com.garvavia.any.phone.data.util.ContentParser;

import cn.sharesdk.onekeyshare.OnekeyShare;
import citystub.CityServer;
import citystub.CommentHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** ShowDetialActivity and where it leads: history, collect, comment, share, play. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {
	/**
	 * Parsed again before every test, because tests change entries in place (comment url,
	 * playurls) and those changes must not reach other tests.
	 */
	private List<ContentBean> programs;

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// The collection test relies on this. It expects no collect.xml on its first screen, and
		// every file assertion expects only what the same test wrote.
		TestSupport.freshStorage();
		// the column a news list shows: 1201 and 1202
		programs = new ContentParser().parserXml(new File(CityServer.DATA, "xml/news_local.xml").getPath());
	}

	/** Opens the detail as every list does: the program under "SHOWBEAN". */
	private static ShowDetialActivity detail(ContentBean bean) {
		Intent intent = new Intent().putExtra("SHOWBEAN", bean);
		// setup() takes the activity through create, start and resume, so views and any loading
		// started in those steps exist when it returns.
		return Robolectric.buildActivity(ShowDetialActivity.class, intent).setup().get();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// Fails at once if the tap started a different screen. An intent without an explicit
		// component would throw here instead.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		// getNextStartedActivity removes the intent it returns and gives null if nothing was
		// started, so each tap's intent can be read only once.
		return shadowOf(a).getNextStartedActivity();
	}

	private static List<String> ids(String file) throws Exception {
		List<String> ids = new ArrayList<String>();
		// The path is plain string concatenation onto the storage root, so file must begin with
		// "/".
		for (ContentBean b : new ContentParser().parserXml(Environment.getExternalStorageDirectory() + file)) {
			ids.add(b.getId());
		}
		return ids;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsProgramAndHistoryReopensIt() throws Exception {
		ContentBean p = programs.get(0);
		ShowDetialActivity d = detail(p);
		assertEquals("老街夜市重新开张", text(d, R.id.tv_show_title_detial));
		// the detail hides the search button, and its word with it
		assertTrue(TestSupport.shows(d, "返回") && TestSupport.shows(d, "播放"));
		assertFalse(TestSupport.shows(d, "搜索"));
		assertEquals("2026-12-12 08:30", text(d, R.id.tv_show_title_time));
		assertTrue(text(d, R.id.tv_zebian).contains("王编辑"));
		WebView html = d.findViewById(R.id.wv_show_html);
		assertEquals(p.getContent(), shadowOf(html).getLastLoadDataWithBaseURL().data);
		ImageView pic = d.findViewById(R.id.iv_show_image_detial);
		// The image arrives asynchronously, so this polls until the view holds a drawable.
		TestSupport.waitFor("the picture from the server", () -> pic.getDrawable() != null);

		detail(programs.get(1));
		detail(p);
		// Visiting 1202 and then 1201 again still gives [1201, 1202]: reopening a program neither
		// adds a second entry nor moves it.
		assertEquals(List.of("1201", "1202"), ids("/Anyang/History1/history.xml"));
		ShowHistoryActivity h = Robolectric.buildActivity(ShowHistoryActivity.class).setup().get();
		ListView list = h.findViewById(R.id.lv_history_list);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second history row, the program with id 1202.
		TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_content_title_list_history);
		assertEquals("公交新增两条线路", row.getText().toString());
		// Item position 1 with id 1. The started intent is checked and opened on the next line.
		list.performItemClick(null, 1, 1);
		ShowDetialActivity again = open(ShowDetialActivity.class, shadowOf(h).getNextStartedActivity());
		assertEquals("公交新增两条线路", text(again, R.id.tv_show_title_detial));
	}

	@Test
	public void collectUncheckAndClear() throws Exception {
		// a fresh install has no collect.xml: an empty collection, and clearing it harms nothing
		ShowCollectionActivity none = Robolectric.buildActivity(ShowCollectionActivity.class).setup().get();
		// The empty state is reported as a toast while the screen is created.
		assertEquals("暂无收藏记录", ShadowToast.getTextOfLatestToast());
		none.findViewById(R.id.ib_delete_all).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the dialog's button before the adapter is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((ListView) none.findViewById(R.id.lv_collection_list)).getAdapter().getCount());

		click(detail(programs.get(0)), R.id.iv_collect_content);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("1201"), ids("/Anyang/Collect1/collect.xml"));

		ShowCollectionActivity c = Robolectric.buildActivity(ShowCollectionActivity.class).setup().get();
		ListView list = c.findViewById(R.id.lv_collection_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("老街夜市重新开张", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.tv_content_title_list2)).getText().toString());
		// On this list the row's image acts as the remove control, and a tap rewrites collect.xml
		// without that program.
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_list_image).performClick();
		assertEquals(List.of(), ids("/Anyang/Collect1/collect.xml"));

		click(detail(programs.get(0)), R.id.iv_collect_content);
		click(detail(programs.get(1)), R.id.iv_collect_content);
		c = Robolectric.buildActivity(ShowCollectionActivity.class).setup().get();
		assertEquals(2, ((ListView) c.findViewById(R.id.lv_collection_list)).getAdapter().getCount());
		c.findViewById(R.id.ib_delete_all).performClick();
		// Tapping clear only raises the confirm dialog, so the file still holds both ids until the
		// positive button is pressed.
		assertEquals(List.of("1201", "1202"), ids("/Anyang/Collect1/collect.xml"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(), ids("/Anyang/Collect1/collect.xml"));
	}

	private ShowMyComment comment(ContentBean p, String words) {
		// The comment field on the detail screen works as a button that starts ShowMyComment.
		// top_search then sends the typed text.
		ShowMyComment m = open(ShowMyComment.class, click(detail(p), R.id.et_show_detial_ms));
		((EditText) m.findViewById(R.id.et_show_my_comment)).setText(words);
		m.findViewById(R.id.top_search).performClick();
		return m;
	}

	@Test
	public void commentStoredEmptyOrRefused() throws Exception {
		// COMMENTS is static and grows across tests, so new entries are found by index from this
		// starting size.
		int before = CommentHandler.COMMENTS.size();
		ShowMyComment m = comment(programs.get(1), "线路很方便");
		// The screen finishes itself once the server has answered, so finishing marks the end of
		// the round trip.
		TestSupport.waitFor("the answer", () -> m.isFinishing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> stored = CommentHandler.COMMENTS.get(before);
		assertEquals("1202", stored.get("newsId"));
		assertEquals("线路很方便", stored.get("content"));

		ShowMyComment empty = comment(programs.get(1), "");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("评论内容不能为空", shadowOf(dialog).getMessage().toString());
		// An empty comment stops at the dialog: the screen stays open and the count stays at
		// before + 1.
		assertTrue(!empty.isFinishing());
		assertEquals(before + 1, CommentHandler.COMMENTS.size());

		ContentBean unknown = programs.get(1);
		// Swapping 1202 for 9999 in the comment URL points the request at a news id the server
		// does not know, so it refuses the comment.
		unknown.setComment_url(unknown.getComment_url().replace("1202", "9999"));
		ShowMyComment refused = comment(unknown, "没有这条新闻");
		TestSupport.waitFor("the answer", () -> refused.isFinishing());
		assertEquals("评论失败", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, CommentHandler.COMMENTS.size());
	}

	@Test
	public void shareToBothPlatforms() {
		int[] buttons = { R.id.btn_share_xinlang, R.id.btn_share_tencent };
		String[] platforms = { "SinaWeibo", "TencentWeibo" };
		// Each pass opens a new detail and share screen, because the share screen finishes after
		// one tap.
		for (int i = 0; i < 2; i++) {
			ShareActivity s = open(ShareActivity.class, click(detail(programs.get(0)), R.id.shiyanshare));
			s.findViewById(buttons[i]).performClick();
			// Only the newest entry of the static SHARED list belongs to this tap.
			Map<String, Object> shared = OnekeyShare.SHARED.get(OnekeyShare.SHARED.size() - 1);
			assertEquals(platforms[i], shared.get("platform"));
			assertTrue((String) shared.get("text"), ((String) shared.get("text")).contains("《老街夜市重新开张》"));
			assertTrue(s.isFinishing());
		}
	}

	@Test
	public void playBothPlayers() {
		ContentBean p = programs.get(0);
		// Wrapping the URL in a newline and CRLF checks that the whitespace never reaches the
		// player: the URI asserted below has none.
		p.setPlayurls("\n" + p.getPlayurls() + "\r\n");
		RtspActivity r = open(RtspActivity.class, click(detail(p), R.id.iv_show_bf));
		ShadowVideoView rv = shadowOf((VideoView) r.findViewById(R.id.rtsp_player));
		assertEquals("rtsp://m.media.example/vod/1201.mp4", rv.getVideoURIString());
		assertEquals(ShadowVideoView.START, rv.getPrevVideoState()); // started, then resumed in onResume

		// as the home gallery and the live lists send it
		Intent intent = new Intent().putExtra("path", "\nrtmp://m.media.example/live/tv1").putExtra("title", "新闻综合频道");
		VideoPlayerActivity v = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
		ShadowVideoView vv = shadowOf((VideoView) v.findViewById(R.id.surface_view));
		assertEquals("rtmp://m.media.example/live/tv1", vv.getVideoURIString());
		assertEquals(ShadowVideoView.START, vv.getCurrentVideoState());
		assertEquals("新闻综合频道", text(v, R.id.mediacontroller_file_name));
		assertEquals("暂停", text(v, android.R.id.text1));
		// The play/pause control toggles both the video state and the text1 label, so both are
		// checked after one tap.
		v.findViewById(R.id.mediacontroller_play_pause).performClick();
		assertEquals(ShadowVideoView.PAUSE, vv.getCurrentVideoState());
		assertEquals("播放", text(v, android.R.id.text1));
	}
}

/*
 * Drives the reporter side of the app under Robolectric against the test CityServer: login,
 * registration, filing a report with a picture, pausing and resuming its upload, and recording a
 * video. Each test works the screens through their views, then polls with TestSupport.waitFor,
 * which idles the main looper between checks so that background replies can reach the UI. setUp
 * mounts storage, starts the server and empties MainService.allTask, a static task list that the
 * tests share. Results are read back from the "JWZT_Configuration" preferences, the latest alert
 * dialog and the intents the screens start.
 */
package com.garvavia.any.phone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvavia.any.phone.data.bean.RSSBean;
import com.garvavia.any.phone.data.bean.TaskInfo;
import com.garvavia.any.phone.data.service.EnrollAccService;
import com.garvavia.any.phone.data.service.MainService;
import com.garvavia.any.phone.view.ui.CameraTranscribeTest;
import com.garvavia.any.phone.view.ui.CommonActivity;
import com.garvavia.any.phone.view.ui.DroksActivity;
import com.garvavia.any.phone.view.ui.EditorBrokeActivity;
import com.garvavia.any.phone.view.ui.EnrollAccActivity;
import com.garvavia.any.phone.view.ui.LatestRevelationsActivity;
import com.garvavia.any.phone.view.ui.RingUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import citystub.CityServer;
import citystub.ReporterHandler;
import citystub.StalledUpload;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReporterTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.setUp();
		// report asserts that a submit leaves exactly one task in this static list, so a task left
		// over from an earlier test would break that count.
		MainService.allTask.clear();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Gives null when no dialog has been shown yet. String.valueOf turns a null message into the
	 * text "null" instead of throwing.
	 */
	private static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/**
	 * Polls rather than asserting at once, because dialogs that depend on the server appear only
	 * after background work posts back to the main looper.
	 */
	private static void waitDialog(String message) throws Exception {
		TestSupport.waitFor(message, () -> message.equals(dialog()));
	}

	/**
	 * A missing key reads as "", so "not saved" can be asserted as equality with the empty string.
	 */
	private static String pref(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("JWZT_Configuration", Context.MODE_PRIVATE).getString(key, "");
	}

	/**
	 * Builds a fresh login screen on each call, fills both fields and taps login. The caller
	 * checks the outcome, either at once or by waiting.
	 */
	private static RingUpActivity login(String name, String pwd) {
		RingUpActivity a = Robolectric.buildActivity(RingUpActivity.class, new Intent()).setup().get();
		type(a, R.id.login_edit_account, name);
		type(a, R.id.login_edit_pwd, pwd);
		a.findViewById(R.id.login_btn_login).performClick();
		return a;
	}

	@Test
	public void login() throws Exception {
		// An empty name is refused with no server round trip: the dialog is asserted immediately,
		// without a wait.
		login("", "x");
		assertEquals("对不起，请输入用户名！", dialog());

		// A wrong password is refused by the server, so the test waits for it, and no user name
		// may be stored afterwards.
		login("reporter", "wrong");
		waitDialog("您输入的用户名或密码不正确，请重新输入.");
		assertEquals("", pref("user_name"));

		// With the server down, the login fails to connect. The finally restarts the server so
		// that the later steps and later tests still have one, even if the wait times out.
		CityServer.stop();
		try {
			login("reporter", "123456");
			waitDialog("服务器连接失败,请检查您的网络.");
		} finally {
			CityServer.start();
		}

		// A correct login finishes the screen, stores both name and password, and starts the
		// report editor.
		RingUpActivity a = login("reporter", "123456");
		TestSupport.waitFor("login", a::isFinishing);
		assertEquals("reporter", pref("user_name"));
		assertEquals("123456", pref("password"));
		assertEquals(EditorBrokeActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Reaches the registration screen the way a user does, through the login screen's register
	 * button, and builds it from the intent that button started.
	 */
	private static EnrollAccActivity register(String name, String pwd, String pwd2, String email) {
		RingUpActivity ring = Robolectric.buildActivity(RingUpActivity.class, new Intent()).setup().get();
		ring.findViewById(R.id.login_btn_reg).performClick();
		Intent intent = shadowOf(ring).getNextStartedActivity();
		EnrollAccActivity a = Robolectric.buildActivity(EnrollAccActivity.class, intent).setup().get();
		type(a, R.id.bankAcc, name);
		type(a, R.id.passW, pwd);
		type(a, R.id.passWr, pwd2);
		type(a, R.id.mailBox, email);
		a.findViewById(R.id.submit).performClick();
		return a;
	}

	@Test
	public void register() throws Exception {
		// The name is "u" followed by the clock's nanoseconds modulo 10^9, so reruns against the
		// same server do not collide. For example, nanoTime 12345678901234 gives "u678901234".
		String name = "u" + System.nanoTime() % 1000000000L;
		EnrollAccActivity a = register(name, "pw1", "pw1", name + "@mail.cn");
		TestSupport.waitFor("register", a::isFinishing);
		assertEquals(name, pref("user_name"));

		// The same name with a different email is refused by the server as already taken.
		register(name, "pw1", "pw1", "other" + name + "@mail.cn");
		waitDialog("用户已经存在。换个用户名吧！");

		// These three cases are refused locally, since each dialog is asserted without waiting:
		// the passwords differ, the email is malformed, and a two-character name is too short.
		register("abc", "pw1", "pw2", "a@mail.cn");
		assertEquals("两次输入密码不同!", dialog());
		register("abc", "pw1", "pw1", "not-an-email");
		assertEquals("邮箱格式不正确!", dialog());
		register("ab", "pw1", "pw1", "a@mail.cn");
		assertEquals("账号只能由3到15个字符组成", dialog());
		assertTrue("nothing sent", EnrollAccService.allActivity.isEmpty());
	}

	private static EditorBrokeActivity editor(Intent intent) throws Exception {
		// The editor reads the user and the server address when it is created, so they must be in
		// the preferences before it is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("JWZT_Configuration", Context.MODE_PRIVATE).edit()
				.putString("user_name", "reporter").putString("mobileServerIpAddress", "m.portal.example:8282").commit();
		EditorBrokeActivity e = Robolectric.buildActivity(EditorBrokeActivity.class, intent).setup().get();
		Spinner type = (Spinner) e.findViewById(R.id.type);
		// Blocks until the program-type spinner holds its four entries from the server; the
		// editor's callers depend on that list being loaded.
		TestSupport.waitFor("program list", () -> type.getAdapter() != null && type.getAdapter().getCount() == 4);
		// a name the server sends with an entity in it arrives whole
		assertEquals("吃喝&玩乐", type.getAdapter().getItem(3));
		return e;
	}

	private static String state(ListView lv) {
		// Builds row 0 afresh through the adapter, so the label shows the task's current state
		// rather than a cached view.
		return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.stateTv)).getText().toString();
	}

	@Test
	public void report() throws Exception {
		// the report button of the latest-reports list opens DroksActivity
		LatestRevelationsActivity latest = Robolectric.buildActivity(LatestRevelationsActivity.class, new Intent()).setup().get();
		latest.findViewById(R.id.top_search).performClick();
		Intent toDroks = shadowOf(latest).getNextStartedActivity();
		assertEquals(DroksActivity.class.getName(), toDroks.getComponent().getClassName());

		EditorBrokeActivity e = editor(new Intent());
		assertEquals("reporter", ((TextView) e.findViewById(R.id.author)).getText().toString());
		// The '&' in the file name must survive being written into the draft XML and read back;
		// the draft's path list is compared with this exact path further down.
		File pic = new File(Environment.getExternalStorageDirectory(), "pic&1.jpg");
		// larger than what the sockets can buffer, so a stalled upload stays part way
		byte[] picBytes = new byte[16 << 20];
		// The fixed seed 1 makes the 16 MiB (16 << 20 = 16,777,216 bytes) of content the same on
		// every run.
		new java.util.Random(1).nextBytes(picBytes);
		Files.write(pic.toPath(), picBytes);
		e.findViewById(R.id.selectpic).performClick();
		// Answers the picker activity started by the select-picture button as if this file had
		// been chosen.
		shadowOf(e).receiveResult(shadowOf(e).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(pic)));
		type(e, R.id.Name, "路口积水");
		type(e, R.id.count, "东风路口积水严重");
		((Spinner) e.findViewById(R.id.type)).setSelection(1);
		e.findViewById(R.id.submit).performClick();

		// The submit queues one task and writes its draft XML, which is read back here with the
		// app's own parser. The upload service is only requested; it does not run until the test
		// builds it.
		assertEquals(1, MainService.allTask.size());
		TaskInfo task = MainService.allTask.get(0);
		RSSBean draft = CommonActivity.getCaoGaoMsg(new File(task.getDataXmlPath()));
		assertEquals("路口积水", draft.getTitle());
		assertEquals("东风路口积水严重", draft.getContent());
		assertEquals("102", draft.getType());
		assertEquals("reporter", draft.getAuthor());
		assertEquals(List.of(pic.getPath()), draft.getList());
		Intent start = shadowOf(e).getNextStartedService();
		assertEquals(MainService.class.getName(), start.getComponent().getClassName());

		DroksActivity droks = Robolectric.buildActivity(DroksActivity.class, toDroks).setup().get();
		List<Integer> whats = new ArrayList<Integer>();
		// Collects the "what" code of each broadcast on DroksActivity.ACTION, with -1 if a
		// broadcast carries none.
		droks.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				whats.add(i.getIntExtra("what", -1));
			}
		}, new IntentFilter(DroksActivity.ACTION));
		ListView lv = (ListView) droks.findViewById(R.id.lv);

		// the network stalls part way: a tap on the row pauses the upload there
		StalledUpload stalled = StalledUpload.install();
		try {
			// Runs the service with the intent the editor started. Since the server reads nothing,
			// the upload advances only as far as the socket buffers take it, which shows as an
			// upload size above 0 and the uploading label.
			Robolectric.buildService(MainService.class, start).create().startCommand(0, 1);
			TestSupport.waitFor("upload under way", () -> "正在上传...".equals(state(lv))
					&& task.getTask_upsize() != null && Long.parseLong(task.getTask_upsize()) > 0);
			// Tapping the row while it uploads pauses the task.
			lv.performItemClick(null, 0, 0);
			assertEquals("暂停", state(lv));
		} finally {
			// Released in finally so that the server's reading thread is never left blocked. From
			// here the server reads the bytes that arrived before the pause.
			stalled.release();
		}
		TestSupport.waitFor("the paused upload to stop", MainService.allTask::isEmpty);
		File zip = new File(task.getTask_path());
		File server = ReporterHandler.upload(zip.getName());
		long held = server.length();
		// The server must hold some but not all of the zip, which proves the upload stopped part
		// way.
		assertTrue(held + " of " + zip.length(), held > 0 && held < zip.length());
		assertEquals("暂停", state(lv));

		// a second tap goes on from the bytes the server holds
		lv.performItemClick(null, 0, 0);
		Intent resume = shadowOf(droks).getNextStartedService();
		assertEquals(MainService.class.getName(), resume.getComponent().getClassName());
		// Runs the service requested by the second tap, with a new start id. It must go on from
		// the server's byte count.
		Robolectric.buildService(MainService.class, resume).create().startCommand(0, 2);
		TestSupport.waitFor("upload", () -> whats.contains(4));
		// Every code 1 is dropped, so the comparison covers only the other codes, which must come
		// in the exact order 0, 0, 4.
		whats.removeIf(w -> w == 1);
		assertEquals(List.of(0, 0, 4), whats);
		// A correct resume leaves the server's copy byte for byte equal to the local zip.
		assertArrayEquals(Files.readAllBytes(zip.toPath()), Files.readAllBytes(server.toPath()));
		assertEquals("上传完成", state(lv));

		// a task whose draft and files are gone
		TaskInfo gone = new TaskInfo();
		gone.setTask_name("gone");
		gone.setDataXmlPath(new File(Environment.getExternalStorageDirectory(), "JWZT/CaoGao/gone.xml").getPath());
		whats.clear();
		MainService.allTask.add(gone);
		// The draft path of this task does not exist, so the service must broadcast code 3 and
		// drop the task from the list.
		Robolectric.buildService(MainService.class, start).create().startCommand(0, 3);
		TestSupport.waitFor("missing files", () -> whats.contains(3));
		assertTrue(MainService.allTask.isEmpty());
	}

	@Test
	public void recording() throws Exception {
		EditorBrokeActivity e = editor(new Intent());
		type(e, R.id.Name, "现场");
		e.findViewById(R.id.selectvid).performClick();
		// the rate chosen in the recording settings (BrokeSetupActivity)
		e.getSharedPreferences("JWZT_SetUpConfiguration", Context.MODE_PRIVATE).edit().putString("videoCode", "500 K").commit();
		CameraTranscribeTest cam = Robolectric.buildActivity(CameraTranscribeTest.class,
				shadowOf(e).getNextStartedActivity()).setup().get();
		SurfaceView surface = (SurfaceView) cam.findViewById(R.id.surface);
		// Each registered surface callback is called by hand, so the camera screen treats its
		// surface as ready before start is tapped.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
		}
		// The same button toggles: the first tap starts recording, and the second stops it and
		// returns to the editor.
		cam.findViewById(R.id.start).performClick();
		// The recorder is a private field of the camera screen, so it is read by reflection.
		MediaRecorder recorder = ReflectionHelpers.getField(cam, "mediaRecorder");
		assertEquals(500 * 1000, shadowOf(recorder).getVideoEncodingBitRate());
		cam.findViewById(R.id.start).performClick();
		Intent back = shadowOf(cam).getNextStartedActivity();
		assertEquals(EditorBrokeActivity.class.getName(), back.getComponent().getClassName());
		RSSBean bean = (RSSBean) back.getSerializableExtra("bean");
		assertEquals("现场", bean.getTitle());
		assertEquals(1, bean.getList().size());
		File video = new File(bean.getList().get(0));
		// The clip must be a single existing .mp4 file directly in JWZT/Video on external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "JWZT/Video"), video.getParentFile());
		assertTrue(video.getName().endsWith(".mp4") && video.exists());
		// Reopening the editor with the returned intent must restore the title and show the clip's
		// file name.
		EditorBrokeActivity again = editor(back);
		assertEquals("现场", ((TextView) again.findViewById(R.id.Name)).getText().toString());
		assertEquals(video.getName(), ((TextView) again.findViewById(R.id.text)).getText().toString());
	}
}
